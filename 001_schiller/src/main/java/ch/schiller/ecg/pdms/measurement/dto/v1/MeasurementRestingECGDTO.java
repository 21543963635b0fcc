/*
 * Copies resting ECG measurements between the MeasurementRestingECG model and an XML
 * "measurementRestingECG" element: heart rate, intervals, QTc variants, LVH indices, axes and
 * non-invasive blood pressure. Field names serve as element names, except where @XmlElement gives
 * an underscore spelling. Both directions copy each value as an Integer with no conversion or
 * validation. The uid goes back to the model only when it is set.
 */
package ch.schiller.ecg.pdms.measurement.dto.v1;

import ch.schiller.ecg.pdms.model.measurement.MeasurementRestingECG;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "measurementRestingECG")
@XmlAccessorType(XmlAccessType.FIELD)
public class MeasurementRestingECGDTO extends AbstractMeasurementDTO {

    /**
     * Heart rate is copied as given and is not cross-checked against intvRR.
     */
    private Integer measHR;

    /**
     * Wave and segment intervals are carried as whole numbers. Their units are whatever the model
     * uses.
     */
    private Integer intvP;
    private Integer intvPQ;
    private Integer intvQRS;
    private Integer intvQT;

    /**
     * The element names here, such as intvQTC_Bazett, differ from the Java field names. Renaming
     * either side alters the XML that readers of this format expect.
     */
    @XmlElement(name = "intvQTC_Bazett")
    private Integer intvQTcBazett;
    @XmlElement(name = "intvQTC_Framingham")
    private Integer intvQTcFramingham;
    @XmlElement(name = "intvQTC_Fridericia")
    private Integer intvQTcFridericia;
    @XmlElement(name = "intvQTC_Hodges")
    private Integer intvQTcHodges;
    /**
     * The RR interval is copied independently of measHR, so the DTO does not keep the two
     * consistent.
     */
    private Integer intvRR;

    /**
     * Four LVH indices are copied one to one, with no combining or threshold logic here.
     */
    private Integer lvhSokolow;
    private Integer lvhCornell;
    private Integer lvhLewis;
    private Integer lvhRomhilt;

    /**
     * The P, QRS and T axes are carried as Integer values, and null passes through unchanged.
     */
    private Integer axisP;
    private Integer axisQRS;
    private Integer axisT;

    /**
     * The diastolic and systolic values use underscore element names (measNIBP_DIA, measNIBP_SYS).
     * This lets the XML spelling vary while the Java names stay camel case.
     */
    @XmlElement(name = "measNIBP_DIA")
    private Integer measNIBPDia;
    @XmlElement(name = "measNIBP_SYS")
    private Integer measNIBPSys;

    /**
     * JAXB uses this constructor and leaves every value null until unmarshalling fills it.
     */
    public MeasurementRestingECGDTO() {
        super();
    }

    /**
     * Reads every value from the model, which must not be null. The id arrives as uid through the
     * superclass constructor.
     */
    public MeasurementRestingECGDTO(MeasurementRestingECG measurementRestingECG) {
        super(measurementRestingECG);

        this.measHR = measurementRestingECG.getMeasHR();

        this.intvP = measurementRestingECG.getIntvP();
        this.intvPQ = measurementRestingECG.getIntvPQ();
        this.intvQRS = measurementRestingECG.getIntvQRS();
        this.intvQT = measurementRestingECG.getIntvQT();
        this.intvQTcBazett = measurementRestingECG.getIntvQTcBazett();
        this.intvQTcFramingham = measurementRestingECG.getIntvQTcFramingham();
        this.intvQTcFridericia = measurementRestingECG.getIntvQTcFridericia();
        this.intvQTcHodges = measurementRestingECG.getIntvQTcHodges();
        this.intvRR = measurementRestingECG.getIntvRR();

        this.lvhSokolow = measurementRestingECG.getLvhSokolow();
        this.lvhCornell = measurementRestingECG.getLvhCornell();
        this.lvhLewis = measurementRestingECG.getLvhLewis();
        this.lvhRomhilt = measurementRestingECG.getLvhRomhilt();

        this.axisP = measurementRestingECG.getAxisP();
        this.axisQRS = measurementRestingECG.getAxisQRS();
        this.axisT = measurementRestingECG.getAxisT();

        this.measNIBPDia = measurementRestingECG.getMeasNIBPDia();
        this.measNIBPSys = measurementRestingECG.getMeasNIBPSys();
    }

    /**
     * Builds a new model on each call. Null values reach the setters unchanged, and only a null
     * uid is skipped.
     */
    public MeasurementRestingECG getMeasurementRestingECG() {
        MeasurementRestingECG measurementRestingECG = new MeasurementRestingECG();

        if (this.uid != null) {
            measurementRestingECG.setId(this.uid);
        }
        measurementRestingECG.setMeasHR(this.measHR);
        measurementRestingECG.setIntvP(this.intvP);
        measurementRestingECG.setIntvPQ(this.intvPQ);
        measurementRestingECG.setIntvQRS(this.intvQRS);
        measurementRestingECG.setIntvQT(this.intvQT);
        measurementRestingECG.setIntvQTcBazett(this.intvQTcBazett);
        measurementRestingECG.setIntvQTcFramingham(this.intvQTcFramingham);
        measurementRestingECG.setIntvQTcFridericia(this.intvQTcFridericia);
        measurementRestingECG.setIntvQTcHodges(this.intvQTcHodges);
        measurementRestingECG.setIntvRR(this.intvRR);
        measurementRestingECG.setIntvP(this.intvP);
        measurementRestingECG.setLvhSokolow(this.lvhSokolow);
        measurementRestingECG.setLvhCornell(this.lvhCornell);
        measurementRestingECG.setLvhLewis(this.lvhLewis);
        measurementRestingECG.setLvhRomhilt(this.lvhRomhilt);
        measurementRestingECG.setAxisP(this.axisP);
        measurementRestingECG.setAxisQRS(this.axisQRS);
        measurementRestingECG.setAxisT(this.axisT);
        measurementRestingECG.setMeasNIBPDia(this.measNIBPDia);
        measurementRestingECG.setMeasNIBPSys(this.measNIBPSys);

        return measurementRestingECG;
    }

}
