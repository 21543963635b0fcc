/*
 * Data holder for the numeric results of a recording whose type is fixed as RestingECG: a
 * heart-rate value, interval values including four QTc variants, lvh values, three axis values and
 * an NIBP pair. Every value is a nullable Integer with a plain getter and setter and no
 * validation, and clone returns the inherited copy typed as this class.
 */
package ch.schiller.ecg.pdms.model.measurement;

import ch.schiller.ecg.pdms.model.ERecordingType;

@SuppressWarnings("squid:S1192")
public class MeasurementRestingECG extends AbstractMeasurement { //NOSONAR
    /**
     * Every field is null until set; a null means the value was not supplied, so readers must
     * check for null before unboxing.
     */
    private Integer measHR;
    /**
     * The intv fields are separate values; nothing in this class derives one interval from
     * another.
     */
    private Integer intvP;
    private Integer intvPQ;
    private Integer intvQRS;
    private Integer intvQT;
    /**
     * The four QTc fields are stored independently; setting one does not update or check the
     * others.
     */
    private Integer intvQTcBazett;
    private Integer intvQTcFramingham;
    private Integer intvQTcFridericia;
    private Integer intvQTcHodges;
    private Integer intvRR;
    /**
     * The lvh values hold whatever integer is set, with no range or sign checks.
     */
    private Integer lvhSokolow;
    private Integer lvhCornell;
    private Integer lvhLewis;
    private Integer lvhRomhilt;
    /**
     * The axis values accept negative numbers too, because the setters do no checks.
     */
    private Integer axisP;
    private Integer axisQRS;
    private Integer axisT;
    /**
     * The two NIBP values are independent; the code does not compare the Dia value with the Sys
     * value.
     */
    private Integer measNIBPDia;
    private Integer measNIBPSys;

    @Override
    public ERecordingType getRecordingType() {
        // A fixed constant lets callers pick the concrete measurement class from its recording
        // type.
        return ERecordingType.RestingECG;
    }

    public Integer getMeasHR() {
        return measHR;
    }

    public void setMeasHR(Integer measHR) {
        this.measHR = measHR;
    }

    public Integer getIntvP() {
        return intvP;
    }

    public void setIntvP(Integer intvP) {
        this.intvP = intvP;
    }

    public Integer getIntvPQ() {
        return intvPQ;
    }

    public void setIntvPQ(Integer intvPQ) {
        this.intvPQ = intvPQ;
    }

    public Integer getIntvQRS() {
        return intvQRS;
    }

    public void setIntvQRS(Integer intvQRS) {
        this.intvQRS = intvQRS;
    }

    public Integer getIntvQT() {
        return intvQT;
    }

    public void setIntvQT(Integer intvQT) {
        this.intvQT = intvQT;
    }

    public Integer getIntvQTcBazett() {
        return intvQTcBazett;
    }

    public void setIntvQTcBazett(Integer intvQTcBazett) {
        this.intvQTcBazett = intvQTcBazett;
    }

    public Integer getIntvQTcFramingham() {
        return intvQTcFramingham;
    }

    public void setIntvQTcFramingham(Integer intvQTcFramingham) {
        this.intvQTcFramingham = intvQTcFramingham;
    }

    public Integer getIntvQTcFridericia() {
        return intvQTcFridericia;
    }

    public void setIntvQTcFridericia(Integer intvQTcFridericia) {
        this.intvQTcFridericia = intvQTcFridericia;
    }

    public Integer getIntvQTcHodges() {
        return intvQTcHodges;
    }

    public void setIntvQTcHodges(Integer intvQTcHodges) {
        this.intvQTcHodges = intvQTcHodges;
    }

    public Integer getIntvRR() {
        return intvRR;
    }

    public void setIntvRR(Integer intvRR) {
        this.intvRR = intvRR;
    }

    public Integer getLvhSokolow() {
        return lvhSokolow;
    }

    public void setLvhSokolow(Integer lvhSokolow) {
        this.lvhSokolow = lvhSokolow;
    }

    public Integer getLvhCornell() {
        return lvhCornell;
    }

    public void setLvhCornell(Integer lvhCornell) {
        this.lvhCornell = lvhCornell;
    }

    public Integer getLvhLewis() {
        return lvhLewis;
    }

    public void setLvhLewis(Integer lvhLewis) {
        this.lvhLewis = lvhLewis;
    }

    public Integer getLvhRomhilt() {
        return lvhRomhilt;
    }

    public void setLvhRomhilt(Integer lvhRomhilt) {
        this.lvhRomhilt = lvhRomhilt;
    }

    public Integer getAxisP() {
        return axisP;
    }

    public void setAxisP(Integer axisP) {
        this.axisP = axisP;
    }

    public Integer getAxisQRS() {
        return axisQRS;
    }

    public void setAxisQRS(Integer axisQRS) {
        this.axisQRS = axisQRS;
    }

    public Integer getAxisT() {
        return axisT;
    }

    public void setAxisT(Integer axisT) {
        this.axisT = axisT;
    }

    public Integer getMeasNIBPDia() {
        return measNIBPDia;
    }

    public void setMeasNIBPDia(Integer measNIBPDia) {
        this.measNIBPDia = measNIBPDia;
    }

    public Integer getMeasNIBPSys() {
        return measNIBPSys;
    }

    public void setMeasNIBPSys(Integer measNIBPSys) {
        this.measNIBPSys = measNIBPSys;
    }

    /**
     * The narrowed return type spares callers a cast. The cast relies on the inherited clone
     * returning an object of this runtime class.
     */
    @Override
    public MeasurementRestingECG clone() {
        return (MeasurementRestingECG)super.clone(); //NOSONAR
    }
}
