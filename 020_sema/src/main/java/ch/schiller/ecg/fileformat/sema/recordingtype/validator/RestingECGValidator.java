/*
 * Validates resting ECG recording data and reports it as recording type RestingECG, version 2,
 * with one check method for each of two passes. executeWeak throws NoSuchElementException with a
 * message naming the first missing part: recording, start time, lead configuration, displayed
 * powerline filter, rhythm samples or average samples. It then runs event rules that also accept
 * UNKNOWN events, and measurement rules with the unsupported flag set to false. executeStrong runs
 * the same event rules without the UNKNOWN allowance, the measurement rules with the flag set to
 * true, and passes every sample list to the inherited validateSampleList. The event and
 * measurement rule sets are rebuilt by private factories on every call.
 */
package ch.schiller.ecg.fileformat.sema.recordingtype.validator;

import ch.schiller.ecg.ELeadConfiguration;
import ch.schiller.ecg.ELeadMeasurement;
import ch.schiller.ecg.data.ECalculatedSignal;
import ch.schiller.ecg.data.ENumericSignal;
import ch.schiller.ecg.data.event.EEventType;
import ch.schiller.ecg.fileformat.sema.recordingtype.validator.helper.EMultiplicity;
import ch.schiller.ecg.fileformat.sema.recordingtype.validator.helper.EventValidator;
import ch.schiller.ecg.fileformat.sema.recordingtype.validator.helper.LeadSpecificSignalValidator;
import ch.schiller.ecg.fileformat.sema.recordingtype.validator.helper.MeasurementValidator;
import ch.schiller.ecg.fileformat.spi.model.RestingEcgData;
import ch.schiller.ecg.pdms.model.ERecordingType;

import java.util.NoSuchElementException;

public final class RestingECGValidator extends AbstractValidator<RestingEcgData> {
    @Override
    public ERecordingType getRecordingType() {
        return ERecordingType.RestingECG;
    }

    @Override
    public int getRecordingTypeVersion() {
        // Returned as a constant; RestingRhythmValidator in the same package returns 1 for its own
        // type.
        return 2;
    }

    @Override
    protected void executeWeak(RestingEcgData recordingData) {
        // The checks run in this order and the first failure throws. A recording with neither a
        // Recording nor a lead configuration therefore reports only "Recording is not set".
        if (recordingData.getRecording() == null)
            throw new NoSuchElementException("Recording is not set");
        // Start time is read through getRecording(), so the Recording null check must come first.
        // If the two checks were swapped, a missing Recording would throw NullPointerException
        // instead of this message.
        if (recordingData.getRecording().getStartTime() == null)
            throw new NoSuchElementException("Recording->Starttime is not set");

        // Only null is rejected here. Unlike RestingRhythmValidator, an
        // ELeadConfiguration.UNDEFINED value passes this check.
        if (recordingData.getLeadConfig() == null)
            throw new NoSuchElementException("LeadConfiguration is not set");

        if (recordingData.getDisplayedPowerlineFilter() == null)
            throw new NoSuchElementException("Display PowerlineFilter not set");

        // The rhythm and average lists are only checked for presence in this pass; their contents
        // are checked in executeStrong through validateSamples.
        if (recordingData.getRhythmSampleList() == null)
            throw new NoSuchElementException("Rhythm sample list not set");
        if (recordingData.getAverageSampleList() == null)
            throw new NoSuchElementException("Average sample list not set");

        validateEventsWeak(recordingData);

        // false becomes MeasurementValidator's second constructor argument; executeStrong passes
        // true for the same measurement list.
        validateMeasurements(recordingData, false);
    }

    @Override
    protected void executeStrong(RestingEcgData recordingData) {
        // This pass repeats none of the presence checks above. It reads the rhythm list, the
        // average list and the reinterpretation map without null guards, so it expects them to be
        // set.
        validateEventsStrong(recordingData);

        validateMeasurements(recordingData, true);

        validateSamples(recordingData);
    }


    /**
     * Adds EEventType.UNKNOWN as Multi_Optional on top of the shared rules. Each call builds a new
     * EventValidator, so this extra rule never reaches validateEventsStrong.
     */
    private void validateEventsWeak(RestingEcgData recordingData) {
        final EventValidator eventValidator = generateEventValidator(recordingData);

        eventValidator.addEvent(EEventType.UNKNOWN, EMultiplicity.Multi_Optional);

        eventValidator.execute();
    }

    /**
     * Uses only the shared rules from generateEventValidator, so UNKNOWN is not in the accepted
     * set for this pass.
     */
    private void validateEventsStrong(RestingEcgData recordingData) {
        final EventValidator eventValidator = generateEventValidator(recordingData);

        eventValidator.execute();
    }


    /**
     * Builds one MeasurementValidator over getLatestMeasurementSet(), attaches per-lead checks
     * derived from the lead configuration, registers the accepted measurement types and then runs
     * execute. validateUnsupported is passed through unchanged: false from executeWeak and true
     * from executeStrong.
     */
    private void validateMeasurements(RestingEcgData recordingData, boolean validateUnsupported) {
        final MeasurementValidator measurementValidator = new MeasurementValidator(recordingData.getLatestMeasurementSet(), validateUnsupported);
        // The lead-specific validator is attached before execute so that the same run covers
        // per-lead values. It is rebuilt from getLeadConfig() on each call rather than shared
        // between passes.
        measurementValidator.activateLeadSpecificSignalValidation(createLeadSpecificSignalValidator(recordingData.getLeadConfig()));

        // Every entry from here to CCAA_CHESTPAIN_INTV is Single_Optional, and ENumericSignal and
        // ECalculatedSignal keys are mixed in one list. No measurement type is Single_Required, so
        // a new type is accepted only by adding a line here.
        measurementValidator.addMeasurement(ENumericSignal.HR, EMultiplicity.Single_Optional);
        measurementValidator.addMeasurement(ECalculatedSignal.ETM_HR, EMultiplicity.Single_Optional);
        measurementValidator.addMeasurement(ECalculatedSignal.ETM_RR, EMultiplicity.Single_Optional);
        measurementValidator.addMeasurement(ECalculatedSignal.P_DUR, EMultiplicity.Single_Optional);
        measurementValidator.addMeasurement(ECalculatedSignal.PQ, EMultiplicity.Single_Optional);
        measurementValidator.addMeasurement(ECalculatedSignal.QRS, EMultiplicity.Single_Optional);
        measurementValidator.addMeasurement(ECalculatedSignal.QT, EMultiplicity.Single_Optional);
        measurementValidator.addMeasurement(ECalculatedSignal.QTC, EMultiplicity.Single_Optional);
        measurementValidator.addMeasurement(ECalculatedSignal.QTC_FRIDERICIA, EMultiplicity.Single_Optional);
        measurementValidator.addMeasurement(ECalculatedSignal.QTC_FRAMINGHAM, EMultiplicity.Single_Optional);
        measurementValidator.addMeasurement(ECalculatedSignal.QTC_HODGES, EMultiplicity.Single_Optional);
        measurementValidator.addMeasurement(ECalculatedSignal.SOKOLOW_LYON_IDX, EMultiplicity.Single_Optional);
        measurementValidator.addMeasurement(ECalculatedSignal.CORNELL_VOLTAGE, EMultiplicity.Single_Optional);
        measurementValidator.addMeasurement(ECalculatedSignal.LEWIS_IDX, EMultiplicity.Single_Optional);
        measurementValidator.addMeasurement(ECalculatedSignal.ROMHILT_SCORE, EMultiplicity.Single_Optional);
        measurementValidator.addMeasurement(ECalculatedSignal.AXIS_P, EMultiplicity.Single_Optional);
        measurementValidator.addMeasurement(ECalculatedSignal.AXIS_QRS, EMultiplicity.Single_Optional);
        measurementValidator.addMeasurement(ECalculatedSignal.AXIS_T, EMultiplicity.Single_Optional);
        measurementValidator.addMeasurement(ECalculatedSignal.ETM_AR, EMultiplicity.Single_Optional);
        measurementValidator.addMeasurement(ECalculatedSignal.ETM_AFL, EMultiplicity.Single_Optional);
        measurementValidator.addMeasurement(ENumericSignal.PM_FREQUENCY, EMultiplicity.Single_Optional);
        measurementValidator.addMeasurement(ENumericSignal.PM_VV_INTERVAL, EMultiplicity.Single_Optional);
        measurementValidator.addMeasurement(ENumericSignal.PM_AV_INTERVAL, EMultiplicity.Single_Optional);
        measurementValidator.addMeasurement(ENumericSignal.PM_V_DURATION, EMultiplicity.Single_Optional);
        measurementValidator.addMeasurement(ENumericSignal.PM_A_DURATION, EMultiplicity.Single_Optional);
        measurementValidator.addMeasurement(ENumericSignal.NIBP_SYS, EMultiplicity.Single_Optional);
        measurementValidator.addMeasurement(ENumericSignal.NIBP_MEAN, EMultiplicity.Single_Optional);
        measurementValidator.addMeasurement(ENumericSignal.NIBP_DIA, EMultiplicity.Single_Optional);
        measurementValidator.addMeasurement(ENumericSignal.T1, EMultiplicity.Single_Optional);
        measurementValidator.addMeasurement(ENumericSignal.T2, EMultiplicity.Single_Optional);
        measurementValidator.addMeasurement(ENumericSignal.P1S, EMultiplicity.Single_Optional);
        measurementValidator.addMeasurement(ENumericSignal.P1M, EMultiplicity.Single_Optional);
        measurementValidator.addMeasurement(ENumericSignal.P1D, EMultiplicity.Single_Optional);
        measurementValidator.addMeasurement(ENumericSignal.P2S, EMultiplicity.Single_Optional);
        measurementValidator.addMeasurement(ENumericSignal.P2M, EMultiplicity.Single_Optional);
        measurementValidator.addMeasurement(ENumericSignal.P2D, EMultiplicity.Single_Optional);
        measurementValidator.addMeasurement(ENumericSignal.PP_1, EMultiplicity.Single_Optional);
        measurementValidator.addMeasurement(ENumericSignal.RR_C, EMultiplicity.Single_Optional);
        measurementValidator.addMeasurement(ENumericSignal.CO2_E_MMHG, EMultiplicity.Single_Optional);
        measurementValidator.addMeasurement(ENumericSignal.CO2_PRESS, EMultiplicity.Single_Optional);
        measurementValidator.addMeasurement(ENumericSignal.SPO2_1, EMultiplicity.Single_Optional);
        measurementValidator.addMeasurement(ENumericSignal.SPO2_CO, EMultiplicity.Single_Optional);
        measurementValidator.addMeasurement(ENumericSignal.SPO2_MET, EMultiplicity.Single_Optional);
        measurementValidator.addMeasurement(ENumericSignal.SPO2_HB, EMultiplicity.Single_Optional);
        measurementValidator.addMeasurement(ECalculatedSignal.P_ON, EMultiplicity.Single_Optional);
        measurementValidator.addMeasurement(ECalculatedSignal.P_OFF, EMultiplicity.Single_Optional);
        measurementValidator.addMeasurement(ECalculatedSignal.QRS_ON, EMultiplicity.Single_Optional);
        measurementValidator.addMeasurement(ECalculatedSignal.QRS_OFF, EMultiplicity.Single_Optional);
        measurementValidator.addMeasurement(ECalculatedSignal.T_OFF, EMultiplicity.Single_Optional);
        measurementValidator.addMeasurement(ECalculatedSignal.CCAA_ST_SCORE, EMultiplicity.Single_Optional);
        measurementValidator.addMeasurement(ECalculatedSignal.CCAA_PMI_CAB_STENTING, EMultiplicity.Single_Optional);
        measurementValidator.addMeasurement(ECalculatedSignal.CCAA_CHESTPAIN_INTV, EMultiplicity.Single_Optional);


        // Runs only after all measurement types above are registered.
        measurementValidator.execute();
    }

    /**
     * Creates the per-lead rule set for the given configuration, with true as the constructor's
     * second argument. Every entry is added through addOptionalLeadMeasurement. The wave, ST and
     * J-point entries use the one-argument overload, while the CCAA entries pass an extra false.
     */
    private LeadSpecificSignalValidator createLeadSpecificSignalValidator(ELeadConfiguration leadConfiguration) {
        final LeadSpecificSignalValidator validator = new LeadSpecificSignalValidator(leadConfiguration, true);

        validator.addOptionalLeadMeasurement(ELeadMeasurement.PPOS_AMPL);
        validator.addOptionalLeadMeasurement(ELeadMeasurement.Q_AMPL);
        validator.addOptionalLeadMeasurement(ELeadMeasurement.Q_DUR);
        validator.addOptionalLeadMeasurement(ELeadMeasurement.QT_INTV);
        validator.addOptionalLeadMeasurement(ELeadMeasurement.R_AMPL);
        validator.addOptionalLeadMeasurement(ELeadMeasurement.R_DUR);
        validator.addOptionalLeadMeasurement(ELeadMeasurement.S_AMPL);
        validator.addOptionalLeadMeasurement(ELeadMeasurement.S_DUR);
        validator.addOptionalLeadMeasurement(ELeadMeasurement.RPR_AMPL);
        validator.addOptionalLeadMeasurement(ELeadMeasurement.RPR_DUR);
        validator.addOptionalLeadMeasurement(ELeadMeasurement.SPR_AMPL);
        validator.addOptionalLeadMeasurement(ELeadMeasurement.SPR_DUR);
        validator.addOptionalLeadMeasurement(ELeadMeasurement.TPOS_AMPL);
        validator.addOptionalLeadMeasurement(ELeadMeasurement.TNEG_AMPL);
        validator.addOptionalLeadMeasurement(ELeadMeasurement.J_AMPL);
        validator.addOptionalLeadMeasurement(ELeadMeasurement.ST_SLP);
        validator.addOptionalLeadMeasurement(ELeadMeasurement.PNEG_AMPL);
        validator.addOptionalLeadMeasurement(ELeadMeasurement.ST_INTEG);
        validator.addOptionalLeadMeasurement(ELeadMeasurement.J10_AMPL);
        validator.addOptionalLeadMeasurement(ELeadMeasurement.J20_AMPL);
        validator.addOptionalLeadMeasurement(ELeadMeasurement.J30_AMPL);
        validator.addOptionalLeadMeasurement(ELeadMeasurement.J40_AMPL);
        validator.addOptionalLeadMeasurement(ELeadMeasurement.J50_AMPL);
        validator.addOptionalLeadMeasurement(ELeadMeasurement.J60_AMPL);
        validator.addOptionalLeadMeasurement(ELeadMeasurement.J70_AMPL);
        validator.addOptionalLeadMeasurement(ELeadMeasurement.J80_AMPL);
        validator.addOptionalLeadMeasurement(ELeadMeasurement.J90_AMPL);
        validator.addOptionalLeadMeasurement(ELeadMeasurement.J100_AMPL);
        // The slope entries repeat the J10 to J100 steps of the amplitude entries above, one for
        // one.
        validator.addOptionalLeadMeasurement(ELeadMeasurement.J10_SLP);
        validator.addOptionalLeadMeasurement(ELeadMeasurement.J20_SLP);
        validator.addOptionalLeadMeasurement(ELeadMeasurement.J30_SLP);
        validator.addOptionalLeadMeasurement(ELeadMeasurement.J40_SLP);
        validator.addOptionalLeadMeasurement(ELeadMeasurement.J50_SLP);
        validator.addOptionalLeadMeasurement(ELeadMeasurement.J60_SLP);
        validator.addOptionalLeadMeasurement(ELeadMeasurement.J70_SLP);
        validator.addOptionalLeadMeasurement(ELeadMeasurement.J80_SLP);
        validator.addOptionalLeadMeasurement(ELeadMeasurement.J90_SLP);
        validator.addOptionalLeadMeasurement(ELeadMeasurement.J100_SLP);
        // From here to the end of the list, the CCAA lead measurements are the only entries
        // registered with false as the second argument.
        validator.addOptionalLeadMeasurement(ELeadMeasurement.CCAA_LEFT_MAIN, false);
        validator.addOptionalLeadMeasurement(ELeadMeasurement.CCAA_LAD_PROX, false);
        validator.addOptionalLeadMeasurement(ELeadMeasurement.CCAA_LAD_DIST, false);
        validator.addOptionalLeadMeasurement(ELeadMeasurement.CCAA_RCA_PROX, false);
        validator.addOptionalLeadMeasurement(ELeadMeasurement.CCAA_RCA_DIST, false);
        validator.addOptionalLeadMeasurement(ELeadMeasurement.CCAA_LCX, false);
        validator.addOptionalLeadMeasurement(ELeadMeasurement.CCAA_S3V_NAR, false);

        return validator;
    }


    /**
     * Runs the inherited validateSampleList on the rhythm list, the average list and each
     * remeasurement's average samples. Each call gets a text label that identifies which list it
     * is.
     */
    private void validateSamples(RestingEcgData recordingData) {
        validateSampleList("Rhythm", recordingData.getRhythmSampleList());
        validateSampleList("Average", recordingData.getAverageSampleList());

        // Only the map values are visited; the keys are ignored. An empty map adds no checks
        // beyond the rhythm and average lists.
        for (RestingEcgData.RestingRemeasure remeasurement : recordingData.getReinterpretationMap().values()) {
            // The label is the fixed prefix followed by the string form of the remeasurement's
            // getDateTime(). This gives each remeasurement its own label, unlike the fixed
            // "Rhythm" and "Average" labels.
            validateSampleList(String.format("Remeasure-Average@%s", remeasurement.getDateTime()), remeasurement.getAverageSamples());
        }
    }

    /**
     * Builds the event rules shared by both passes over getEventList(). START_RECORD and
     * END_RECORD are the only types marked Single_Required, REINTERPRETATION is Multi_Optional,
     * and the rest are Single_Optional. Callers may add more rules before calling execute.
     */
    private EventValidator generateEventValidator(RestingEcgData recordingData) {
        final EventValidator eventValidator = new EventValidator(recordingData.getEventList());

        eventValidator.addEvent(EEventType.CALCULATE_MEASUREMENTS, EMultiplicity.Single_Optional);
        eventValidator.addEvent(EEventType.START_RECORD, EMultiplicity.Single_Required);
        eventValidator.addEvent(EEventType.END_RECORD, EMultiplicity.Single_Required);
        eventValidator.addEvent(EEventType.REINTERPRETATION, EMultiplicity.Multi_Optional);
        eventValidator.addEvent(EEventType.DISPLAYED_LEADORDER, EMultiplicity.Single_Optional);
        eventValidator.addEvent(EEventType.DISPLAYED_FILTER, EMultiplicity.Single_Optional);
        eventValidator.addEvent(EEventType.PACEMAKER_CONFIG, EMultiplicity.Single_Optional);

        return eventValidator;
    }
}
