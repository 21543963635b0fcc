/*
 * Copies rescue measurement values field by field in both directions between the MeasurementRescue
 * model and an XML "measurementRescue" element. Every value is an Integer, so an absent value
 * stays null through both conversions. Only the uid is skipped on the way back when it is null.
 * Nothing is computed here: ratios, counts and times pass through exactly as the model holds them.
 */
package ch.schiller.ecg.pdms.measurement.dto.v1;

import ch.schiller.ecg.pdms.model.measurement.MeasurementRescue;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "measurementRescue")
@XmlAccessorType(XmlAccessType.FIELD)
public class MeasurementRescueDTO extends AbstractMeasurementDTO {

    /**
     * The intervention and AED analysis durations are carried as whole numbers with no unit
     * conversion.
     */
    private Integer durationIntervention;
    private Integer durationAedAnalysis;

    /**
     * Counts of AED analyses, advised shocks, delivered shocks and interrupted analyses are copied
     * independently. No relation between them, such as delivered shocks not exceeding advised
     * shocks, is checked.
     */
    private Integer numberOfAedAnalyses;
    private Integer numberOfAdvisedShocks;
    private Integer numberOfDeliveredShocks;
    private Integer numberOfInterruptedAnalyses;

    /**
     * Each time is paired with a ratio. The ratio is stored as given rather than derived from the
     * time, so the two can disagree if the model is inconsistent.
     */
    private Integer overallChestCompressionTime;
    private Integer ratioChestCompressionTime;
    private Integer overallHandsOffTime;
    private Integer ratioHandsOffTime;

    /**
     * Held as an Integer rather than a date type, so unlike WorkItemDTO's start time it needs no
     * XML adapter.
     */
    private Integer aedStartTime;

    /**
     * JAXB uses this constructor and leaves every value null, uid included, until unmarshalling
     * fills it.
     */
    public MeasurementRescueDTO() {
        super();
    }

    /**
     * The model must not be null. Its id becomes uid through the superclass constructor before the
     * values are copied.
     */
    public MeasurementRescueDTO(MeasurementRescue measurementRescue) {
        super(measurementRescue);

        this.durationIntervention = measurementRescue.getDurationIntervention();
        this.durationAedAnalysis = measurementRescue.getDurationAedAnalysis();

        this.numberOfAedAnalyses = measurementRescue.getNumberOfAedAnalyses();
        this.numberOfAdvisedShocks = measurementRescue.getNumberOfAdvisedShocks();
        this.numberOfDeliveredShocks = measurementRescue.getNumberOfDeliveredShocks();
        this.numberOfInterruptedAnalyses = measurementRescue.getNumberOfInterruptedAnalyses();

        this.overallChestCompressionTime = measurementRescue.getOverallChestCompressionTime();
        this.ratioChestCompressionTime = measurementRescue.getRatioChestCompressionTime();
        this.overallHandsOffTime = measurementRescue.getOverallHandsOffTime();
        this.ratioHandsOffTime = measurementRescue.getRatioHandsOffTime();

        this.aedStartTime = measurementRescue.getAedStartTime();
    }

    /**
     * Builds a new model on each call. Null values are passed to the setters unchanged, unlike
     * uid, which is set only when present.
     */
    public MeasurementRescue getMeasurementRescue() {
        MeasurementRescue measurementRescue = new MeasurementRescue();

        if (this.uid != null) {
            measurementRescue.setId(this.uid);
        }

        measurementRescue.setDurationIntervention(this.durationIntervention);
        measurementRescue.setDurationAedAnalysis(this.durationAedAnalysis);

        measurementRescue.setNumberOfAedAnalyses(this.numberOfAedAnalyses);
        measurementRescue.setNumberOfAdvisedShocks(this.numberOfAdvisedShocks);
        measurementRescue.setNumberOfDeliveredShocks(this.numberOfDeliveredShocks);
        measurementRescue.setNumberOfInterruptedAnalyses(this.numberOfInterruptedAnalyses);

        measurementRescue.setOverallChestCompressionTime(this.overallChestCompressionTime);
        measurementRescue.setRatioChestCompressionTime(this.ratioChestCompressionTime);
        measurementRescue.setOverallHandsOffTime(this.overallHandsOffTime);
        measurementRescue.setRatioHandsOffTime(this.ratioHandsOffTime);

        measurementRescue.setAedStartTime(this.aedStartTime);

        return measurementRescue;
    }

}
