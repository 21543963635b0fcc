/*
 * Data holder for the summary values of a recording whose type is fixed as Rescue. Each value is a
 * nullable Integer with a plain getter and setter and no checks, and clone returns the inherited
 * copy typed as this class.
 */
package ch.schiller.ecg.pdms.model.measurement;

import ch.schiller.ecg.pdms.model.ERecordingType;

public class MeasurementRescue extends AbstractMeasurement { //NOSONAR
    /**
     * Every field stays null until set, and each setter accepts any value, including null and
     * negatives.
     */
    private Integer durationIntervention;
    private Integer durationAedAnalysis;
    /**
     * The shown code keeps these counts independent and does not check one against another.
     */
    private Integer numberOfAedAnalyses;
    private Integer numberOfAdvisedShocks;
    private Integer numberOfDeliveredShocks;
    private Integer numberOfInterruptedAnalyses;
    /**
     * The overall and ratio values are stored as separate fields; nothing here computes one from
     * the other.
     */
    private Integer overallChestCompressionTime;
    private Integer ratioChestCompressionTime;
    private Integer overallHandsOffTime;
    private Integer ratioHandsOffTime;
    /**
     * Stored like the other fields; no unit or range is enforced here.
     */
    private Integer aedStartTime;

    @Override
    public ERecordingType getRecordingType() {
        // A constant type lets callers tell this subclass apart without instanceof.
        return ERecordingType.Rescue;
    }

    public Integer getDurationIntervention() {
        return durationIntervention;
    }

    public void setDurationIntervention(Integer durationIntervention) {
        this.durationIntervention = durationIntervention;
    }

    public Integer getDurationAedAnalysis() {
        return durationAedAnalysis;
    }

    public void setDurationAedAnalysis(Integer durationAedAnalysis) {
        this.durationAedAnalysis = durationAedAnalysis;
    }

    public Integer getNumberOfAedAnalyses() {
        return numberOfAedAnalyses;
    }

    public void setNumberOfAedAnalyses(Integer numberOfAedAnalyses) {
        this.numberOfAedAnalyses = numberOfAedAnalyses;
    }

    public Integer getNumberOfAdvisedShocks() {
        return numberOfAdvisedShocks;
    }

    public void setNumberOfAdvisedShocks(Integer numberOfAdvisedShocks) {
        this.numberOfAdvisedShocks = numberOfAdvisedShocks;
    }

    public Integer getNumberOfDeliveredShocks() {
        return numberOfDeliveredShocks;
    }

    public void setNumberOfDeliveredShocks(Integer numberOfDeliveredShocks) {
        this.numberOfDeliveredShocks = numberOfDeliveredShocks;
    }

    public Integer getNumberOfInterruptedAnalyses() {
        return numberOfInterruptedAnalyses;
    }

    public void setNumberOfInterruptedAnalyses(Integer numberOfInterruptedAnalyses) {
        this.numberOfInterruptedAnalyses = numberOfInterruptedAnalyses;
    }

    public Integer getOverallChestCompressionTime() {
        return overallChestCompressionTime;
    }

    public void setOverallChestCompressionTime(Integer overallChestCompressionTime) {
        this.overallChestCompressionTime = overallChestCompressionTime;
    }

    public Integer getRatioChestCompressionTime() {
        return ratioChestCompressionTime;
    }

    public void setRatioChestCompressionTime(Integer ratioChestCompressionTime) {
        this.ratioChestCompressionTime = ratioChestCompressionTime;
    }

    public Integer getOverallHandsOffTime() {
        return overallHandsOffTime;
    }

    public void setOverallHandsOffTime(Integer overallHandsOffTime) {
        this.overallHandsOffTime = overallHandsOffTime;
    }

    public Integer getRatioHandsOffTime() {
        return ratioHandsOffTime;
    }

    public void setRatioHandsOffTime(Integer ratioHandsOffTime) {
        this.ratioHandsOffTime = ratioHandsOffTime;
    }

    public Integer getAedStartTime() {
        return aedStartTime;
    }

    public void setAedStartTime(Integer aedStartTime) {
        this.aedStartTime = aedStartTime;
    }

    /**
     * The narrowed return type spares callers a cast. The cast relies on the inherited clone
     * returning an object of this runtime class.
     */
    @Override
    public MeasurementRescue clone() {
        return (MeasurementRescue)super.clone(); //NOSONAR
    }
}
