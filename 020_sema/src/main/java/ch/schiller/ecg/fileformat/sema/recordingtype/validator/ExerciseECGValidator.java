/*
 * Checks that exercise ECG recording data is complete and contains only known content, in a weak
 * pass and a strong pass. executeWeak first throws NoSuchElementException for any missing core
 * field. Both passes then run the same helper validators for events, global measurements, trends,
 * per-step measurements and reference measurements. Each helper is set up by registering allowed
 * signals or events with an EMultiplicity and is then run with execute(). The weak pass passes
 * false as the validateUnsupported flag and the strong pass passes true. Only the strong pass also
 * checks every sample list.
 */
package ch.schiller.ecg.fileformat.sema.recordingtype.validator;

import ch.schiller.ecg.ELeadConfiguration;
import ch.schiller.ecg.ELeadMeasurement;
import ch.schiller.ecg.data.ECalculatedSignal;
import ch.schiller.ecg.data.ENumericSignal;
import ch.schiller.ecg.data.event.EEventType;
import ch.schiller.ecg.data.event.Event;
import ch.schiller.ecg.data.measurement.IImmutableMeasurementSet;
import ch.schiller.ecg.data.sample.IImmutableSampleList2D;
import ch.schiller.ecg.fileformat.sema.recordingtype.validator.helper.EMultiplicity;
import ch.schiller.ecg.fileformat.sema.recordingtype.validator.helper.EventValidator;
import ch.schiller.ecg.fileformat.sema.recordingtype.validator.helper.LeadSpecificSignalValidator;
import ch.schiller.ecg.fileformat.sema.recordingtype.validator.helper.MeasurementValidator;
import ch.schiller.ecg.fileformat.sema.recordingtype.validator.helper.TrendValidator;
import ch.schiller.ecg.fileformat.spi.model.ExerciseEcgData;
import ch.schiller.ecg.fileformat.spi.model.ExerciseReference;
import ch.schiller.ecg.fileformat.spi.model.ExerciseStep;
import ch.schiller.ecg.pdms.model.ERecordingType;
import ch.schiller.ecg.pdms.model.event.ReferenceEvent;

import java.util.HashSet;
import java.util.NoSuchElementException;
import java.util.Set;

/**
 * Validator for {@link ERecordingType#ExerciseECG}.
 */
public final class ExerciseECGValidator extends AbstractValidator<ExerciseEcgData> {

    @Override
    public ERecordingType getRecordingType() {
        return ERecordingType.ExerciseECG;
    }

    /**
     * Reports the fixed version 2 for the recording type returned by getRecordingType; it is a
     * constant and does not depend on the data.
     */
    @Override
    public int getRecordingTypeVersion() {
        return 2;
    }

    @Override
    protected void executeWeak(ExerciseEcgData recordingData) {
        if (recordingData.getRecording() == null) {
            throw new NoSuchElementException("Recording is not set");
        }
        // This check depends on the one above having proven the recording non-null.
        if (recordingData.getRecording().getStartTime() == null) {
            throw new NoSuchElementException("Recording->Starttime is not set");
        }
        if (recordingData.getLeadConfig() == null) {
            throw new NoSuchElementException("LeadConfiguration is not set");
        }
        if (recordingData.getDisplayedPowerlineFilter() == null) {
            throw new NoSuchElementException("Display PowerlineFilter not set");
        }
        if (recordingData.getRhythmSampleList() == null) {
            throw new NoSuchElementException("Rhythm sample list not set");
        }

        // The helpers run in sequence and any exception stops the remaining ones. Passing false
        // here, against true in executeStrong, is the only difference for the measurement, trend,
        // step and reference checks.
        validateEventsWeak(recordingData);
        validateGlobalMeasurements(recordingData, false);
        validateTrends(recordingData, false);
        validateStepMeasurements(recordingData, false);
        validateReferenceMeasurements(recordingData, false);
    }

    @Override
    protected void executeStrong(ExerciseEcgData recordingData) {
        // Unlike executeWeak, this method does no null checks of its own, and its event set leaves
        // out UNKNOWN. It is the only path that calls validateSamples.
        validateEventsStrong(recordingData);
        validateGlobalMeasurements(recordingData, true);
        validateTrends(recordingData, true);
        validateStepMeasurements(recordingData, true);
        validateReferenceMeasurements(recordingData, true);
        validateSamples(recordingData);
    }

    /**
     * The weak event check adds UNKNOWN as Multi_Optional on top of the shared set. Data with
     * unknown event types can therefore pass here but not in validateEventsStrong.
     */
    private void validateEventsWeak(ExerciseEcgData recordingData) {
        final EventValidator eventValidator = generateEventValidator(recordingData);
        eventValidator.addEvent(EEventType.UNKNOWN, EMultiplicity.Multi_Optional);
        eventValidator.execute();
    }

    private void validateEventsStrong(ExerciseEcgData recordingData) {
        // Runs the shared event set unchanged, so any event type not registered in
        // generateEventValidator is left to EventValidator's own handling of unlisted types.
        final EventValidator eventValidator = generateEventValidator(recordingData);
        eventValidator.execute();
    }

    /**
     * Checks the recording-wide measurement map. Every allowed signal is Single_Optional, so each
     * may be absent or appear once. How signals not on the list are treated depends on
     * validateUnsupported inside MeasurementValidator.
     */
    private void validateGlobalMeasurements(ExerciseEcgData recordingData, boolean validateUnsupported) {
        final MeasurementValidator measurementValidator = new MeasurementValidator(recordingData.getMeasurementMap(), validateUnsupported);
        measurementValidator.addMeasurement(ENumericSignal.ERGO_LOAD_MAX_INT, EMultiplicity.Single_Optional);
        measurementValidator.addMeasurement(ENumericSignal.ERGO_METS_MAX_INT, EMultiplicity.Single_Optional);
        measurementValidator.addMeasurement(ENumericSignal.ERGO_LOAD_MAX, EMultiplicity.Single_Optional);
        measurementValidator.addMeasurement(ENumericSignal.ERGO_LOAD_MAX_PRESET, EMultiplicity.Single_Optional);
        measurementValidator.addMeasurement(ENumericSignal.ERGO_LOAD_MAX_REL, EMultiplicity.Single_Optional);
        measurementValidator.addMeasurement(ENumericSignal.ERGO_METS_PRESET, EMultiplicity.Single_Optional);
        measurementValidator.addMeasurement(ENumericSignal.ERGO_METS_REL, EMultiplicity.Single_Optional);
        measurementValidator.addMeasurement(ENumericSignal.ERGO_DURATION_PREPHASE, EMultiplicity.Single_Optional);
        measurementValidator.addMeasurement(ENumericSignal.ERGO_DURATION_WARMUP, EMultiplicity.Single_Optional);
        measurementValidator.addMeasurement(ENumericSignal.ERGO_DURATION_EXER, EMultiplicity.Single_Optional);
        measurementValidator.addMeasurement(ENumericSignal.ERGO_DURATION_RECOVER, EMultiplicity.Single_Optional);
        measurementValidator.addMeasurement(ENumericSignal.ERGO_DURATION_RECORDING, EMultiplicity.Single_Optional);
        measurementValidator.addMeasurement(ENumericSignal.ERGO_SPEED_MAX, EMultiplicity.Single_Optional);
        measurementValidator.addMeasurement(ENumericSignal.ERGO_ELEVATION_MAX, EMultiplicity.Single_Optional);
        measurementValidator.addMeasurement(ENumericSignal.ERGO_BIKESPEED_MAX, EMultiplicity.Single_Optional);
        measurementValidator.addMeasurement(ENumericSignal.EXER_HR_REST, EMultiplicity.Single_Optional);
        measurementValidator.addMeasurement(ENumericSignal.EXER_HR_MAX, EMultiplicity.Single_Optional);
        measurementValidator.addMeasurement(ENumericSignal.EXER_HR_PRESET, EMultiplicity.Single_Optional);
        measurementValidator.addMeasurement(ENumericSignal.EXER_HR_REL, EMultiplicity.Single_Optional);
        measurementValidator.addMeasurement(ENumericSignal.EXER_BPSYS_REST, EMultiplicity.Single_Optional);
        measurementValidator.addMeasurement(ENumericSignal.EXER_BPDIA_REST, EMultiplicity.Single_Optional);
        measurementValidator.addMeasurement(ENumericSignal.EXER_BPSYS_MAX, EMultiplicity.Single_Optional);
        measurementValidator.addMeasurement(ENumericSignal.EXER_BPDIA_MAX, EMultiplicity.Single_Optional);
        measurementValidator.addMeasurement(ENumericSignal.EXER_HRXBP_REST, EMultiplicity.Single_Optional);
        measurementValidator.addMeasurement(ENumericSignal.EXER_HRXBP_MAX, EMultiplicity.Single_Optional);
        measurementValidator.addMeasurement(ENumericSignal.ERGO_PWC130, EMultiplicity.Single_Optional);
        measurementValidator.addMeasurement(ENumericSignal.ERGO_PWC150, EMultiplicity.Single_Optional);
        measurementValidator.addMeasurement(ENumericSignal.ERGO_PWC170, EMultiplicity.Single_Optional);
        measurementValidator.addMeasurement(ENumericSignal.ERGO_PWCREL130, EMultiplicity.Single_Optional);
        measurementValidator.addMeasurement(ENumericSignal.ERGO_PWCREL150, EMultiplicity.Single_Optional);
        measurementValidator.addMeasurement(ENumericSignal.ERGO_PWCREL170, EMultiplicity.Single_Optional);
        measurementValidator.addMeasurement(ENumericSignal.EXER_DOUBLE_PROD_RATIO, EMultiplicity.Single_Optional);
        // ERGO_METS is allowed at this recording-wide level and is also registered as a trend and
        // as a per-step or per-reference measurement.
        measurementValidator.addMeasurement(ENumericSignal.ERGO_METS, EMultiplicity.Single_Optional);
        measurementValidator.execute();
    }

    /**
     * Validates all trend sample lists against the allowed trend signals, each Single_Optional.
     * The lead-specific validator is activated before the trends are registered.
     */
    private void validateTrends(ExerciseEcgData recordingData, boolean validateUnsupported) {
        final TrendValidator trendValidator = new TrendValidator(recordingData.getTrendSampleLists(), validateUnsupported);
        // Trend lead-specific checks accept only the J-point ST amplitudes and slopes, not the
        // wider amplitude and duration set used for step and reference measurements.
        trendValidator.activateLeadSpecificSignalValidation(createLeadSpecificTrendValidator(recordingData.getLeadConfig()));
        trendValidator.addTrend(ENumericSignal.HR, EMultiplicity.Single_Optional);
        trendValidator.addTrend(ENumericSignal.ECG_RAOS, EMultiplicity.Single_Optional);
        trendValidator.addTrend(ENumericSignal.ECG_LAOS, EMultiplicity.Single_Optional);
        trendValidator.addTrend(ENumericSignal.ECG_C1OS, EMultiplicity.Single_Optional);
        trendValidator.addTrend(ENumericSignal.ECG_C2OS, EMultiplicity.Single_Optional);
        trendValidator.addTrend(ENumericSignal.ECG_C3OS, EMultiplicity.Single_Optional);
        trendValidator.addTrend(ENumericSignal.ECG_C4OS, EMultiplicity.Single_Optional);
        trendValidator.addTrend(ENumericSignal.ECG_C5OS, EMultiplicity.Single_Optional);
        trendValidator.addTrend(ENumericSignal.ECG_C6OS, EMultiplicity.Single_Optional);
        trendValidator.addTrend(ENumericSignal.ST_NEG_MAX, EMultiplicity.Single_Optional);
        trendValidator.addTrend(ENumericSignal.ECG_C7OS, EMultiplicity.Single_Optional);
        trendValidator.addTrend(ENumericSignal.ECG_C8OS, EMultiplicity.Single_Optional);
        trendValidator.addTrend(ENumericSignal.ECG_C9OS, EMultiplicity.Single_Optional);
        trendValidator.addTrend(ENumericSignal.ECG_C10OS, EMultiplicity.Single_Optional);
        trendValidator.addTrend(ENumericSignal.ECG_EDI0NOS, EMultiplicity.Single_Optional);
        trendValidator.addTrend(ENumericSignal.ECG_EDI0POS, EMultiplicity.Single_Optional);
        trendValidator.addTrend(ENumericSignal.ECG_EDI1NOS, EMultiplicity.Single_Optional);
        trendValidator.addTrend(ENumericSignal.ECG_EDI1POS, EMultiplicity.Single_Optional);
        trendValidator.addTrend(ENumericSignal.ECG_LLOS, EMultiplicity.Single_Optional);
        trendValidator.addTrend(ENumericSignal.ECG_RLOS, EMultiplicity.Single_Optional);
        trendValidator.addTrend(ENumericSignal.ERGO_SPEED, EMultiplicity.Single_Optional);
        trendValidator.addTrend(ENumericSignal.ERGO_ELEVATION, EMultiplicity.Single_Optional);
        trendValidator.addTrend(ENumericSignal.ERGO_LOAD, EMultiplicity.Single_Optional);
        trendValidator.addTrend(ENumericSignal.ERGO_BIKESPEED, EMultiplicity.Single_Optional);
        trendValidator.addTrend(ENumericSignal.ERGO_METS, EMultiplicity.Single_Optional);
        trendValidator.addTrend(ENumericSignal.ERGO_METS_INT, EMultiplicity.Single_Optional);
        trendValidator.addTrend(ENumericSignal.ARRH_VTACHY, EMultiplicity.Single_Optional);
        trendValidator.addTrend(ENumericSignal.ARRH_BIGEM, EMultiplicity.Single_Optional);
        trendValidator.addTrend(ENumericSignal.ARRH_TRIGEM, EMultiplicity.Single_Optional);
        trendValidator.addTrend(ENumericSignal.ARRH_SVTACHY, EMultiplicity.Single_Optional);
        trendValidator.addTrend(ENumericSignal.ARRH_VFVTWAVE, EMultiplicity.Single_Optional);
        trendValidator.addTrend(ENumericSignal.ARRH_VES_RATE, EMultiplicity.Single_Optional);
        trendValidator.addTrend(ENumericSignal.PM_FREQUENCY, EMultiplicity.Single_Optional);
        trendValidator.addTrend(ENumericSignal.PM_AV_INTERVAL, EMultiplicity.Single_Optional);
        trendValidator.addTrend(ENumericSignal.PM_VV_INTERVAL, EMultiplicity.Single_Optional);
        trendValidator.addTrend(ENumericSignal.PM_A_DURATION, EMultiplicity.Single_Optional);
        trendValidator.addTrend(ENumericSignal.PM_V_DURATION, EMultiplicity.Single_Optional);
        trendValidator.addTrend(ENumericSignal.SPO2_1, EMultiplicity.Single_Optional);
        trendValidator.addTrend(ENumericSignal.NIBP_PULS, EMultiplicity.Single_Optional);
        trendValidator.execute();
    }

    /**
     * Builds the lead-specific validator for trends from the recording's lead configuration. It
     * passes false as the second constructor argument, whereas
     * createLeadSpecificMeasurementValidator passes true.
     */
    private LeadSpecificSignalValidator createLeadSpecificTrendValidator(ELeadConfiguration leadConfiguration) {
        final LeadSpecificSignalValidator validator = new LeadSpecificSignalValidator(leadConfiguration, false);
        addOptionalStLeadMeasurements(validator);
        return validator;
    }

    /**
     * A fresh validator is built for each step's measurement map, using the recording's lead
     * configuration. An empty step map means no step measurements are checked.
     */
    private void validateStepMeasurements(ExerciseEcgData recordingData, boolean validateUnsupported) {
        for (ExerciseStep stepData : recordingData.getStepMap().values()) {
            // The same allowed set is used here and in validateReferenceMeasurements, so changing
            // createStepAndReferenceMeasurementValidator affects both.
            final MeasurementValidator measurementValidator = createStepAndReferenceMeasurementValidator(stepData.getMeasurementMap(), recordingData.getLeadConfig(), validateUnsupported);
            measurementValidator.execute();
        }
    }

    /**
     * Creates the shared validator for step and reference measurement sets. It allows both numeric
     * and calculated signals, each Single_Optional, and attaches a new lead-specific validator on
     * every call. It returns the validator without executing it, so the caller decides when
     * execute() runs.
     */
    private MeasurementValidator createStepAndReferenceMeasurementValidator(IImmutableMeasurementSet immutableMeasurementSet, ELeadConfiguration leadConfiguration, boolean validateUnsupported) {
        final MeasurementValidator measurementValidator = new MeasurementValidator(immutableMeasurementSet, validateUnsupported);
        measurementValidator.activateLeadSpecificSignalValidation(createLeadSpecificMeasurementValidator(leadConfiguration));
        measurementValidator.addMeasurement(ENumericSignal.HR, EMultiplicity.Single_Optional);
        measurementValidator.addMeasurement(ECalculatedSignal.QRS_ON, EMultiplicity.Single_Optional);
        measurementValidator.addMeasurement(ECalculatedSignal.QRS_OFF, EMultiplicity.Single_Optional);
        measurementValidator.addMeasurement(ECalculatedSignal.ETM_RR, EMultiplicity.Single_Optional);
        measurementValidator.addMeasurement(ECalculatedSignal.P_DUR, EMultiplicity.Single_Optional);
        measurementValidator.addMeasurement(ECalculatedSignal.PQ, EMultiplicity.Single_Optional);
        measurementValidator.addMeasurement(ECalculatedSignal.QRS, EMultiplicity.Single_Optional);
        measurementValidator.addMeasurement(ECalculatedSignal.QT, EMultiplicity.Single_Optional);
        measurementValidator.addMeasurement(ECalculatedSignal.QTC, EMultiplicity.Single_Optional);
        measurementValidator.addMeasurement(ECalculatedSignal.AXIS_P, EMultiplicity.Single_Optional);
        measurementValidator.addMeasurement(ECalculatedSignal.AXIS_QRS, EMultiplicity.Single_Optional);
        measurementValidator.addMeasurement(ECalculatedSignal.AXIS_T, EMultiplicity.Single_Optional);
        measurementValidator.addMeasurement(ECalculatedSignal.ETM_AR, EMultiplicity.Single_Optional);
        measurementValidator.addMeasurement(ECalculatedSignal.ETM_AFL, EMultiplicity.Single_Optional);
        // The ergometer and exercise values below sit in the same set as the calculated interval
        // and axis values, so a step or reference may carry both kinds.
        measurementValidator.addMeasurement(ENumericSignal.ERGO_SPEED, EMultiplicity.Single_Optional);
        measurementValidator.addMeasurement(ENumericSignal.ERGO_ELEVATION, EMultiplicity.Single_Optional);
        measurementValidator.addMeasurement(ENumericSignal.ERGO_LOAD, EMultiplicity.Single_Optional);
        measurementValidator.addMeasurement(ENumericSignal.ERGO_BIKESPEED, EMultiplicity.Single_Optional);
        measurementValidator.addMeasurement(ENumericSignal.ERGO_METS, EMultiplicity.Single_Optional);
        measurementValidator.addMeasurement(ENumericSignal.ERGO_METS_INT, EMultiplicity.Single_Optional);
        measurementValidator.addMeasurement(ENumericSignal.EXER_VES_COUNT, EMultiplicity.Single_Optional);
        measurementValidator.addMeasurement(ENumericSignal.SPO2_1, EMultiplicity.Single_Optional);
        measurementValidator.addMeasurement(ENumericSignal.ST_NEG_MAX, EMultiplicity.Single_Optional);
        measurementValidator.addMeasurement(ECalculatedSignal.ETM_HR, EMultiplicity.Single_Optional);
        return measurementValidator;
    }

    /**
     * Creates the per-lead validator for step and reference measurements. It registers waveform
     * amplitudes, durations, intervals and ST measures as optional for the leads of the given
     * configuration, then appends the J-point set shared with trends.
     */
    private LeadSpecificSignalValidator createLeadSpecificMeasurementValidator(ELeadConfiguration leadConfiguration) {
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
        addOptionalStLeadMeasurements(validator);
        return validator;
    }

    /**
     * Appends the twenty J-point entries, amplitudes and slopes from J10 to J100, to the given
     * validator as optional lead measurements. Both lead-specific validators call this method, so
     * a change here affects trends as well as step and reference measurements.
     */
    private void addOptionalStLeadMeasurements(LeadSpecificSignalValidator validator) {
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
    }

    /**
     * First enforces that REFERENCE events carry distinct file numbers. It then validates each
     * entry of the reference map with the same rules used for steps. The duplicate check runs in
     * both passes, whatever validateUnsupported is.
     */
    private void validateReferenceMeasurements(ExerciseEcgData recordingData, boolean validateUnsupported) {
        final Set<Short> referenceEventTypes = new HashSet<>();
        for (Event event : recordingData.getEventList().getEvents(EEventType.REFERENCE)) {
            // The cast requires every REFERENCE event in the list to be a ReferenceEvent. Any
            // other Event subclass would throw ClassCastException here.
            ReferenceEvent referenceEvent = (ReferenceEvent) event;
            // The file number of each event goes into a set, so the first repeated value is
            // caught. For example, file numbers 1, 2, 1 pass the first two events and throw on the
            // third, naming 1 in the message.
            if (referenceEventTypes.contains(referenceEvent.getFileNumber())) {
                throw new IllegalArgumentException(String.format("Only one reference of each type allowed per recording. Duplicate reference type: %s", referenceEvent.getFileNumber()));
            }
            referenceEventTypes.add(referenceEvent.getFileNumber());
        }

        // Reference measurements are checked only after every REFERENCE event has passed the
        // duplicate check, so a duplicate stops validation before any reference map entry is
        // examined.
        for (ExerciseReference reference : recordingData.getReferenceMap().values()) {
            final MeasurementValidator measurementValidator = createStepAndReferenceMeasurementValidator(reference.getMeasurementMap(), recordingData.getLeadConfig(), validateUnsupported);
            measurementValidator.execute();
        }
    }

    /**
     * Runs validateSampleList on every sample list, passing a label that names the list's role.
     * The order is the recording rhythm list, then each trend list, then two lists per step.
     */
    private void validateSamples(ExerciseEcgData recordingData) {
        validateSampleList("Rhythm", recordingData.getRhythmSampleList());
        for (IImmutableSampleList2D trendSampleList : recordingData.getTrendSampleLists()) {
            validateSampleList("Trend", trendSampleList);
        }
        // Each step contributes its rhythm and average sample lists, so a recording with three
        // steps produces six step-level calls.
        for (ExerciseStep step : recordingData.getStepMap().values()) {
            validateSampleList("Step-Rhythm", step.getRhythmSampleList());
            validateSampleList("Step-Average", step.getAverageSampleList());
        }
    }

    /**
     * Builds the event rules shared by both passes. START_RECORD and END_RECORD are Multi_Required
     * and EXERCISE_RECORD_CONFIG is Single_Required; all other listed types are optional. The
     * validator is returned unexecuted so that validateEventsWeak can add UNKNOWN before
     * execute().
     */
    private EventValidator generateEventValidator(ExerciseEcgData recordingData) {
        final EventValidator eventValidator = new EventValidator(recordingData.getEventList());
        eventValidator.addEvent(EEventType.CALCULATE_MEASUREMENTS, EMultiplicity.Single_Optional);
        eventValidator.addEvent(EEventType.EXTERNAL_DEVICETYPE, EMultiplicity.Multi_Optional);
        // START_RECORD and END_RECORD are required but may repeat, while START_SUBRECORD and
        // END_SUBRECORD may be missing.
        eventValidator.addEvent(EEventType.START_RECORD, EMultiplicity.Multi_Required);
        eventValidator.addEvent(EEventType.END_RECORD, EMultiplicity.Multi_Required);
        eventValidator.addEvent(EEventType.START_SUBRECORD, EMultiplicity.Multi_Optional);
        eventValidator.addEvent(EEventType.END_SUBRECORD, EMultiplicity.Multi_Optional);
        eventValidator.addEvent(EEventType.DISPLAYED_LEADORDER, EMultiplicity.Single_Optional);
        eventValidator.addEvent(EEventType.DISPLAYED_FILTER, EMultiplicity.Single_Optional);
        // REFERENCE may occur many times here. validateReferenceMeasurements further rejects two
        // REFERENCE events with the same file number.
        eventValidator.addEvent(EEventType.REFERENCE, EMultiplicity.Multi_Optional);
        // Exactly one exercise record configuration event is required, whereas
        // CALCULATE_MEASUREMENTS, DISPLAYED_LEADORDER and DISPLAYED_FILTER are Single_Optional.
        eventValidator.addEvent(EEventType.EXERCISE_RECORD_CONFIG, EMultiplicity.Single_Required);
        eventValidator.addEvent(EEventType.MANUAL, EMultiplicity.Multi_Optional);
        eventValidator.addEvent(EEventType.MANUAL_NIBP, EMultiplicity.Multi_Optional);
        eventValidator.addEvent(EEventType.DEVICE_NIBP, EMultiplicity.Multi_Optional);
        eventValidator.addEvent(EEventType.VITAL_ALARM_LOW_TRIP_ON, EMultiplicity.Multi_Optional);
        // Each deprecated alarm type is accepted next to its current counterpart, so data using
        // either form passes the event check.
        eventValidator.addEvent(EEventType.VITAL_ALARM_LOW_TRIP_ON_DEPRECATED, EMultiplicity.Multi_Optional);
        eventValidator.addEvent(EEventType.VITAL_ALARM_HIGH_TRIP_ON, EMultiplicity.Multi_Optional);
        eventValidator.addEvent(EEventType.VITAL_ALARM_HIGH_TRIP_ON_DEPRECATED, EMultiplicity.Multi_Optional);
        eventValidator.addEvent(EEventType.TECHNICAL_ALARM, EMultiplicity.Multi_Optional);
        eventValidator.addEvent(EEventType.TECHNICAL_ALARM_DEPRECATED, EMultiplicity.Multi_Optional);
        eventValidator.addEvent(EEventType.ARRHYTHMIA, EMultiplicity.Multi_Optional);
        eventValidator.addEvent(EEventType.SYMPTOM, EMultiplicity.Multi_Optional);
        eventValidator.addEvent(EEventType.BORG, EMultiplicity.Multi_Optional);
        eventValidator.addEvent(EEventType.ABORT_CRITERIA, EMultiplicity.Multi_Optional);
        eventValidator.addEvent(EEventType.LACTATE, EMultiplicity.Multi_Optional);
        eventValidator.addEvent(EEventType.REINTERPRETATION, EMultiplicity.Multi_Optional);
        return eventValidator;
    }
}
