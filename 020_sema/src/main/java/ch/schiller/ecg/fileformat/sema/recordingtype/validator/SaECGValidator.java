/*
 * Checks an SaEcgData recording in two passes that the base validator invokes. executeWeak rejects
 * missing core parts with NoSuchElementException, then checks events and measurements leniently.
 * executeStrong checks events and measurements strictly, then checks the sample lists. Both passes
 * take their event rules from generateEventValidator and their measurements from the same list of
 * 21 required signals. They differ only in whether UNKNOWN events and unlisted measurements are
 * tolerated. Each helper validator is created fresh per call, so no state carries over between
 * recordings.
 */
package ch.schiller.ecg.fileformat.sema.recordingtype.validator;

import ch.schiller.ecg.data.ENumericSignal;
import ch.schiller.ecg.data.event.EEventType;
import ch.schiller.ecg.fileformat.sema.recordingtype.validator.helper.EMultiplicity;
import ch.schiller.ecg.fileformat.sema.recordingtype.validator.helper.EventValidator;
import ch.schiller.ecg.fileformat.sema.recordingtype.validator.helper.MeasurementValidator;
import ch.schiller.ecg.fileformat.spi.model.SaEcgData;
import ch.schiller.ecg.pdms.model.ERecordingType;

import java.util.NoSuchElementException;

/**
 * Validation utility for {@link SaEcgData}.
 *
 * @see EEventType
 */
public final class SaECGValidator extends AbstractValidator<SaEcgData> {

    @Override
    public ERecordingType getRecordingType() {
        // ValidatorProvider picks this validator by comparing its recording type with this value.
        return ERecordingType.SaECG;
    }

    @Override
    public int getRecordingTypeVersion() {
        // Version of the SaECG recording type that this set of rules reports to its callers.
        return 2;
    }

    /**
     * The checks run top to bottom and stop at the first null, so a recording lacking both lead
     * configuration and samples reports only the lead configuration.
     */
    @Override
    protected void executeWeak(SaEcgData recordingData) {

        //recording
        if (recordingData.getRecording() == null) {
            throw new NoSuchElementException("Recording is not set");
        }

        //starttime
        if (recordingData.getRecording().getStartTime() == null) {
            throw new NoSuchElementException("Recording->Starttime is not set");
        }

        //odLeadConfig
        if (recordingData.getLeadConfig() == null) {
            throw new NoSuchElementException("LeadConfiguration is not set");
        }

        //odDisplPowerlineFilter
        if (recordingData.getDisplayedPowerlineFilter() == null) {
            throw new NoSuchElementException("Display PowerlineFilter not set");
        }

        //filtered
        if (recordingData.getFilteredSampleList() == null) {
            throw new NoSuchElementException("Filtered sample list not set");
        }

        //reference
        if (recordingData.getReferenceSampleList() == null) {
            throw new NoSuchElementException("Reference sample list not set");
        }

        //average
        if (recordingData.getAverageSampleList() == null) {
            throw new NoSuchElementException("Average sample list not set");
        }

        //Events
        validateEventsWeak(recordingData);
        //Measurements
        validateMeasurements(recordingData, false);
    }

    @Override
    protected void executeStrong(SaEcgData recordingData) {

        //Event-List
        validateEventsStrong(recordingData);

        //Measurements
        validateMeasurements(recordingData, true);

        //Samples
        validateSamples(recordingData);
    }

    /**
     * Adds UNKNOWN as Multi_Optional to the shared list, so the weak pass accepts any number of
     * UNKNOWN events, including none.
     */
    private void validateEventsWeak(SaEcgData recordingData) {
        EventValidator eventValidator = generateEventValidator(recordingData);
        eventValidator.addEvent(EEventType.UNKNOWN, EMultiplicity.Multi_Optional);
        eventValidator.execute();
    }

    /**
     * Uses only the shared list, so an UNKNOWN event, or any type not among the five registered,
     * makes execute throw IllegalArgumentException.
     */
    private void validateEventsStrong(SaEcgData recordingData) {
        EventValidator eventValidator = generateEventValidator(recordingData);
        eventValidator.execute();
    }

    /**
     * All 21 signals are Single_Required, so each must be present in either pass.
     * validateUnsupported only decides whether measurements outside this list are rejected: true
     * in the strong pass, false in the weak pass.
     */
    private void validateMeasurements(SaEcgData recordingData, boolean validateUnsupported) {
        // No LeadSpecificSignalValidator is activated, so signal-group-specific measurements pass
        // without any check.
        MeasurementValidator measurementValidator = new MeasurementValidator(recordingData.getMeasurementMap(), validateUnsupported);
        measurementValidator.addMeasurement(ENumericSignal.SAECG_HR, EMultiplicity.Single_Required);
        measurementValidator.addMeasurement(ENumericSignal.SAECG_MASTER_THRESHOLD, EMultiplicity.Single_Required);
        measurementValidator.addMeasurement(ENumericSignal.SAECG_ACCEPTED_BEATS, EMultiplicity.Single_Required);
        measurementValidator.addMeasurement(ENumericSignal.SAECG_REJECTED_BEATS, EMultiplicity.Single_Required);
        measurementValidator.addMeasurement(ENumericSignal.SAECG_QRS_ON_AVG, EMultiplicity.Single_Required);
        measurementValidator.addMeasurement(ENumericSignal.SAECG_QRS_ON_RES, EMultiplicity.Single_Required);
        measurementValidator.addMeasurement(ENumericSignal.SAECG_QRS_ON_MAN, EMultiplicity.Single_Required);
        measurementValidator.addMeasurement(ENumericSignal.SAECG_QRS_REF_RES, EMultiplicity.Single_Required);
        measurementValidator.addMeasurement(ENumericSignal.SAECG_QRS_OFF_AVG, EMultiplicity.Single_Required);
        measurementValidator.addMeasurement(ENumericSignal.SAECG_QRS_OFF_RES, EMultiplicity.Single_Required);
        measurementValidator.addMeasurement(ENumericSignal.SAECG_QRS_OFF_MAN, EMultiplicity.Single_Required);
        measurementValidator.addMeasurement(ENumericSignal.SAECG_QRS_DURATION_AVG, EMultiplicity.Single_Required);
        measurementValidator.addMeasurement(ENumericSignal.SAECG_QRS_DURATION_RES, EMultiplicity.Single_Required);
        measurementValidator.addMeasurement(ENumericSignal.SAECG_LAS_DURATION_FLT, EMultiplicity.Single_Required);
        measurementValidator.addMeasurement(ENumericSignal.SAECG_LAS_DURATION_RES, EMultiplicity.Single_Required);
        measurementValidator.addMeasurement(ENumericSignal.SAECG_RMS40MS_FLT, EMultiplicity.Single_Required);
        measurementValidator.addMeasurement(ENumericSignal.SAECG_RMS40MS_RES, EMultiplicity.Single_Required);
        measurementValidator.addMeasurement(ENumericSignal.SAECG_ESTIMATED_NOISE_FLT, EMultiplicity.Single_Required);
        measurementValidator.addMeasurement(ENumericSignal.SAECG_ESTIMATED_NOISE_RES, EMultiplicity.Single_Required);
        measurementValidator.addMeasurement(ENumericSignal.SAECG_PATHOLOG_FLT, EMultiplicity.Single_Required);
        measurementValidator.addMeasurement(ENumericSignal.SAECG_PATHOLOG_RES, EMultiplicity.Single_Required);
        measurementValidator.execute();
    }

    /**
     * CALCULATE_MEASUREMENTS, START_RECORD, END_RECORD and SA_RECORD_CONFIG must each appear
     * exactly once, and DISPLAYED_LEADORDER may appear at most once.
     */
    private EventValidator generateEventValidator(SaEcgData recordingData) {
        EventValidator eventValidator = new EventValidator(recordingData.getEventList());
        eventValidator.addEvent(EEventType.CALCULATE_MEASUREMENTS, EMultiplicity.Single_Required);
        eventValidator.addEvent(EEventType.START_RECORD, EMultiplicity.Single_Required);
        eventValidator.addEvent(EEventType.END_RECORD, EMultiplicity.Single_Required);
        eventValidator.addEvent(EEventType.DISPLAYED_LEADORDER, EMultiplicity.Single_Optional);
        eventValidator.addEvent(EEventType.SA_RECORD_CONFIG, EMultiplicity.Single_Required);
        return eventValidator;
    }

    /**
     * Hands each of the four sample lists, with a label, to the inherited validateSampleList. The
     * deviation list is null-checked only through this strong pass.
     */
    private void validateSamples(SaEcgData saEcgData) {
        validateSampleList("Averages", saEcgData.getAverageSampleList());
        validateSampleList("Deviation", saEcgData.getDeviationSampleList());
        validateSampleList("Filtered", saEcgData.getFilteredSampleList());
        validateSampleList("Reference", saEcgData.getReferenceSampleList());
    }
}
