/*
 * Checks rescue recordings whose manifest version is 3, in the two levels that the base class
 * execute drives. The weak level requires a recording with a start time, a lead configuration
 * other than null or UNDEFINED, and a wave list. It then runs the event check with UNKNOWN added
 * as Multi_Optional. The strong level always runs after the weak one. It repeats the event check
 * without that UNKNOWN entry, checks event consistency, then checks the wave and trend lists
 * against fixed tables of signals. Each table check builds a fresh helper, fills its table and
 * calls execute on it.
 */
package ch.schiller.ecg.fileformat.sema.recordingtype.validator;

import ch.schiller.ecg.ELeadConfiguration;
import ch.schiller.ecg.data.EECGSignal;
import ch.schiller.ecg.data.ENumericSignal;
import ch.schiller.ecg.data.event.EEventType;
import ch.schiller.ecg.fileformat.sema.recordingtype.validator.helper.EMultiplicity;
import ch.schiller.ecg.fileformat.sema.recordingtype.validator.helper.EventValidator;
import ch.schiller.ecg.fileformat.sema.recordingtype.validator.helper.TrendValidator;
import ch.schiller.ecg.fileformat.sema.recordingtype.validator.helper.WaveValidator;
import ch.schiller.ecg.fileformat.spi.model.RescueData;
import ch.schiller.ecg.fileformat.spi.model.RescueEventListValidator;
import ch.schiller.ecg.pdms.model.ERecordingType;

import java.util.NoSuchElementException;

/**
 * A {@link IValidator} is used to validate a {@link RescueData}.
 */
public final class RescueValidator extends AbstractValidator<RescueData> {

    /**
     * A single instance per validator, reused by every strong run. It is reached only after the
     * table-based event check has returned without throwing.
     */
    private final RescueEventListValidator eventListValidator = new RescueEventListValidator();

    /**
     * {@inheritDoc}
     */
    @Override
    public ERecordingType getRecordingType() {
        // Only the version below is compared inside execute. This value is not part of that gate.
        return ERecordingType.Rescue;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getRecordingTypeVersion() {
        // execute compares this with the manifest version. A rescue recording of version 2 or 4
        // passes through with no weak or strong check at all.
        return 3;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void executeWeak(RescueData recordingData) {
        // At least recording, Recording.StartTime, mLeadConfig and ECG must be set
        if (recordingData.getRecording() == null) {
            // Checked first because the start-time check below dereferences the recording.
            throw new NoSuchElementException("Recording is not set");
        }
        if (recordingData.getRecording().getStartTime() == null) {
            // The message names the missing field; the exception carries nothing else to tell the
            // failures in this method apart.
            throw new NoSuchElementException("Recording->Starttime is not set");
        }
        // UNDEFINED counts as missing. A recording whose field holds that value fails here even
        // though the field is not null.
        if (recordingData.getLeadConfig() == null || recordingData.getLeadConfig() == ELeadConfiguration.UNDEFINED) {
            throw new NoSuchElementException("LeadConfiguration is not set");
        }
        if (recordingData.getWaveDataLists() == null) {
            // Only the presence of the list is required at this level, so an empty list passes.
            // Its contents are checked only by validateWaves in the strong run.
            throw new NoSuchElementException("Rhythm sample list not set");
        }

        // Runs last in the weak level, so a recording that lacks any field above fails before its
        // event list is inspected.
        validateEventsWeak(recordingData);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void executeStrong(RescueData recordingData) {
        // By now executeWeak has passed, so the fields checked there are set. Event table errors
        // come first, then consistency, then waves, then trends. A step that throws stops the
        // later ones.
        validateEventsStrong(recordingData);
        eventListValidator.validateEventsConsistency(recordingData.getEventList());
        validateWaves(recordingData);
        // true is passed for the parameter that controls whether unsupported trends are validated.
        // This is the only call site.
        validateTrends(recordingData, true);
    }

    /**
     * Validates the requirements for a {@link EventList}.
     *
     * @param recordingData
     *            data to validate
     */
    private void validateEventsWeak(RescueData recordingData) {
        // Starts from the shared table, so the weak and strong event checks differ only by the
        // UNKNOWN entry added below.
        EventValidator eventValidator = generateEventValidator(recordingData);

        // Unknown events are tolerated by the weak validation
        eventValidator.addEvent(EEventType.UNKNOWN, EMultiplicity.Multi_Optional);

        // The UNKNOWN entry must be added before execute so that it is part of the table being
        // checked.
        eventValidator.execute();
    }

    /**
     * Validates the requirements for a {@link EventList}.
     *
     * @param recordingData
     *            data to validate
     */
    private void validateEventsStrong(RescueData recordingData) {
        EventValidator eventValidator = generateEventValidator(recordingData);
        // Runs the shared table unchanged. Leaving out the UNKNOWN entry is the only difference
        // from the weak event check.
        eventValidator.execute();
    }

    /**
     * Validates the requirements for the {@link ISampleList2D} of type wave.
     *
     * @param recordingData
     *            recording to validate
     */
    private void validateWaves(RescueData recordingData) {
        // Gets the wave list that executeWeak already required to be non-null.
        WaveValidator waveValidator = new WaveValidator(recordingData.getWaveDataLists());

        // All eighteen wave entries use Single_Optional. Adding a signal takes one more addWave
        // call before execute, and a change of multiplicity touches only that one entry.
        waveValidator.addWave(EECGSignal.ECG_I, EMultiplicity.Single_Optional);
        waveValidator.addWave(EECGSignal.ECG_II, EMultiplicity.Single_Optional);
        waveValidator.addWave(EECGSignal.ECG_III, EMultiplicity.Single_Optional);
        waveValidator.addWave(EECGSignal.ECG_aVL, EMultiplicity.Single_Optional);
        waveValidator.addWave(EECGSignal.ECG_aVF, EMultiplicity.Single_Optional);
        waveValidator.addWave(EECGSignal.ECG_aVR, EMultiplicity.Single_Optional);
        waveValidator.addWave(EECGSignal.ECG_NaVR, EMultiplicity.Single_Optional);
        waveValidator.addWave(EECGSignal.ECG_V1, EMultiplicity.Single_Optional);
        waveValidator.addWave(EECGSignal.ECG_V2, EMultiplicity.Single_Optional);
        waveValidator.addWave(EECGSignal.ECG_V3, EMultiplicity.Single_Optional);
        waveValidator.addWave(EECGSignal.ECG_V4, EMultiplicity.Single_Optional);
        waveValidator.addWave(EECGSignal.ECG_V5, EMultiplicity.Single_Optional);
        waveValidator.addWave(EECGSignal.ECG_V6, EMultiplicity.Single_Optional);
        // Besides the ECG leads, the table lists the DEFI curve, CO2, SPO2 and the two
        // DEFI_DELTA_Z signals.
        waveValidator.addWave(EECGSignal.ECG_DEFI, EMultiplicity.Single_Optional);
        waveValidator.addWave(EECGSignal.CO2, EMultiplicity.Single_Optional);
        waveValidator.addWave(EECGSignal.SPO2, EMultiplicity.Single_Optional);
        waveValidator.addWave(EECGSignal.DEFI_DELTA_Z1, EMultiplicity.Single_Optional);
        waveValidator.addWave(EECGSignal.DEFI_DELTA_Z2, EMultiplicity.Single_Optional);

        // The helper is local and discarded after this call, so the wave table is rebuilt on every
        // strong run.
        waveValidator.execute();
    }

    /**
     * Validates the requirements for the {@link ISampleList2D} of type trend.
     *
     * @param recordingData
     *            recording to validate
     * @param validateUnsupported
     *            whether the unsupported trends should be validated
     */
    private void validateTrends(RescueData recordingData, boolean validateUnsupported) {
        // The trend list is passed as the recording returns it. Unlike the wave list, executeWeak
        // does not check it.
        TrendValidator trendValidator = new TrendValidator(recordingData.getTrendDataLists(), validateUnsupported);

        // Heart rate
        trendValidator.addTrend(ENumericSignal.HR, EMultiplicity.Single_Optional); // heart rate

        // Every entry in this trend table, from HR to LONGITUDE, is Single_Optional.
        trendValidator.addTrend(ENumericSignal.ASYS, EMultiplicity.Single_Optional); // asystole

        trendValidator.addTrend(ENumericSignal.ST_I, EMultiplicity.Single_Optional);
        trendValidator.addTrend(ENumericSignal.ST_II, EMultiplicity.Single_Optional);
        trendValidator.addTrend(ENumericSignal.ST_III, EMultiplicity.Single_Optional);
        trendValidator.addTrend(ENumericSignal.ST_aVL, EMultiplicity.Single_Optional);
        trendValidator.addTrend(ENumericSignal.ST_aVF, EMultiplicity.Single_Optional);
        trendValidator.addTrend(ENumericSignal.ST_aVR, EMultiplicity.Single_Optional);
        trendValidator.addTrend(ENumericSignal.ST_V1, EMultiplicity.Single_Optional);
        trendValidator.addTrend(ENumericSignal.ST_V2, EMultiplicity.Single_Optional);
        trendValidator.addTrend(ENumericSignal.ST_V3, EMultiplicity.Single_Optional);
        trendValidator.addTrend(ENumericSignal.ST_V4, EMultiplicity.Single_Optional);
        trendValidator.addTrend(ENumericSignal.ST_V5, EMultiplicity.Single_Optional);
        trendValidator.addTrend(ENumericSignal.ST_V6, EMultiplicity.Single_Optional);

        // Four numbered channels, each with S, M and D entries, twelve trends in all.
        trendValidator.addTrend(ENumericSignal.P1S, EMultiplicity.Single_Optional);
        trendValidator.addTrend(ENumericSignal.P1M, EMultiplicity.Single_Optional);
        trendValidator.addTrend(ENumericSignal.P1D, EMultiplicity.Single_Optional);
        trendValidator.addTrend(ENumericSignal.P2S, EMultiplicity.Single_Optional);
        trendValidator.addTrend(ENumericSignal.P2M, EMultiplicity.Single_Optional);
        trendValidator.addTrend(ENumericSignal.P2D, EMultiplicity.Single_Optional);
        trendValidator.addTrend(ENumericSignal.P3S, EMultiplicity.Single_Optional);
        trendValidator.addTrend(ENumericSignal.P3M, EMultiplicity.Single_Optional);
        trendValidator.addTrend(ENumericSignal.P3D, EMultiplicity.Single_Optional);
        trendValidator.addTrend(ENumericSignal.P4S, EMultiplicity.Single_Optional);
        trendValidator.addTrend(ENumericSignal.P4M, EMultiplicity.Single_Optional);
        trendValidator.addTrend(ENumericSignal.P4D, EMultiplicity.Single_Optional);

        // Respiration
        trendValidator.addTrend(ENumericSignal.RR_I, EMultiplicity.Single_Optional); // respiratory rate
        trendValidator.addTrend(ENumericSignal.APNOE_I, EMultiplicity.Single_Optional); // apnoe

        // CO2
        trendValidator.addTrend(ENumericSignal.RR_C, EMultiplicity.Single_Optional); // respiratory rate
        // RR and APNOE appear twice, with the suffix _I above and _C here. The two pairs are
        // registered as separate entries.
        trendValidator.addTrend(ENumericSignal.APNOE_C, EMultiplicity.Single_Optional); // apnoe

        trendValidator.addTrend(ENumericSignal.CO2_E_MMHG, EMultiplicity.Single_Optional); // er
        trendValidator.addTrend(ENumericSignal.CO2_I_MMHG, EMultiplicity.Single_Optional); // in
        trendValidator.addTrend(ENumericSignal.CO2_PRESS, EMultiplicity.Single_Optional);

        // SPO2
        trendValidator.addTrend(ENumericSignal.PP_1, EMultiplicity.Single_Optional); // pulse rate
        trendValidator.addTrend(ENumericSignal.SPO2_1, EMultiplicity.Single_Optional);
        trendValidator.addTrend(ENumericSignal.SPO2_SIGSTREN_1, EMultiplicity.Single_Optional);

        // SPO2 Second Line
        trendValidator.addTrend(ENumericSignal.PP_2, EMultiplicity.Single_Optional); // pulse rate
        // The second line repeats the three entries of the first with the suffix _2. It then adds
        // the CO, MET, HB, PVI and PI values, which have no _1 counterparts.
        trendValidator.addTrend(ENumericSignal.SPO2_2, EMultiplicity.Single_Optional);
        trendValidator.addTrend(ENumericSignal.SPO2_SIGSTREN_2, EMultiplicity.Single_Optional);
        trendValidator.addTrend(ENumericSignal.SPO2_CO, EMultiplicity.Single_Optional);
        trendValidator.addTrend(ENumericSignal.SPO2_MET, EMultiplicity.Single_Optional);
        trendValidator.addTrend(ENumericSignal.SPO2_HB, EMultiplicity.Single_Optional);
        trendValidator.addTrend(ENumericSignal.SPO2_PVI, EMultiplicity.Single_Optional);
        trendValidator.addTrend(ENumericSignal.SPO2_PI, EMultiplicity.Single_Optional);

        // NIBP
        trendValidator.addTrend(ENumericSignal.NIBP_SYS, EMultiplicity.Single_Optional); // systolic
        trendValidator.addTrend(ENumericSignal.NIBP_MEAN, EMultiplicity.Single_Optional);
        trendValidator.addTrend(ENumericSignal.NIBP_DIA, EMultiplicity.Single_Optional);

        // Temperature
        trendValidator.addTrend(ENumericSignal.T1, EMultiplicity.Single_Optional);
        // Two temperature channels, T1 and T2, registered separately.
        trendValidator.addTrend(ENumericSignal.T2, EMultiplicity.Single_Optional);

        // GPS
        trendValidator.addTrend(ENumericSignal.LATITUDE, EMultiplicity.Single_Optional); // latitude
        // The position values are registered as trends alongside the vital signs, with the same
        // multiplicity.
        trendValidator.addTrend(ENumericSignal.LONGITUDE, EMultiplicity.Single_Optional); // longitude

        // Like the wave helper, this one is local, so the trend table is rebuilt on every strong
        // run.
        trendValidator.execute();
    }

    /**
     * Generates a {@link EventValidator} instance for a {@link EventList}.
     *
     * @param recordingData
     *            data to validate
     * @return {@link EventValidator} instance
     */
    private EventValidator generateEventValidator(RescueData recordingData) {
        // Both event levels start from this table. A caller may add entries before it calls
        // execute, as the weak level does with UNKNOWN.
        EventValidator eventValidator = new EventValidator(recordingData.getEventList());

        // Main events
        eventValidator.addEvent(EEventType.START_RECORD, EMultiplicity.Single_Required); // start
        // START_RECORD and END_RECORD are the only entries registered as Single_Required. Every
        // other event type in this table is Multi_Optional.
        eventValidator.addEvent(EEventType.END_RECORD, EMultiplicity.Single_Required); // stop

        // Audit event
        eventValidator.addEvent(EEventType.AUDIT, EMultiplicity.Multi_Optional);

        // NIBP
        eventValidator.addEvent(EEventType.MANUAL, EMultiplicity.Multi_Optional);
        // Each NIBP-related type is a separate entry, so MANUAL, MANUAL_NIBP and DEVICE_NIBP can
        // be changed independently.
        eventValidator.addEvent(EEventType.MANUAL_NIBP, EMultiplicity.Multi_Optional);
        eventValidator.addEvent(EEventType.DEVICE_NIBP, EMultiplicity.Multi_Optional);

        // Arrhythmia
        eventValidator.addEvent(EEventType.ARRHYTHMIA, EMultiplicity.Multi_Optional);

        // Alarms
        eventValidator.addEvent(EEventType.VITAL_ALARM_LOW_TRIP_ON, EMultiplicity.Multi_Optional);
        // The low and high alarm groups each register ON, OFF and a MIN or MAX type as six
        // separate entries.
        eventValidator.addEvent(EEventType.VITAL_ALARM_LOW_TRIP_OFF, EMultiplicity.Multi_Optional);
        eventValidator.addEvent(EEventType.VITAL_ALARM_LOW_TRIP_MIN, EMultiplicity.Multi_Optional);
        eventValidator.addEvent(EEventType.VITAL_ALARM_HIGH_TRIP_ON, EMultiplicity.Multi_Optional);
        eventValidator.addEvent(EEventType.VITAL_ALARM_HIGH_TRIP_OFF, EMultiplicity.Multi_Optional);
        eventValidator.addEvent(EEventType.VITAL_ALARM_HIGH_TRIP_MAX, EMultiplicity.Multi_Optional);
        eventValidator.addEvent(EEventType.TECHNICAL_ALARM, EMultiplicity.Multi_Optional);

        // Device state
        eventValidator.addEvent(EEventType.DEVICE_OFF, EMultiplicity.Multi_Optional);
        eventValidator.addEvent(EEventType.DEVICE_ON, EMultiplicity.Multi_Optional);

        // Battery
        eventValidator.addEvent(EEventType.BATTERY_LOW, EMultiplicity.Multi_Optional);
        eventValidator.addEvent(EEventType.BATTERY_TEST, EMultiplicity.Multi_Optional);

        eventValidator.addEvent(EEventType.ADDITIONAL_PARAMETER, EMultiplicity.Multi_Optional); // additional parameter
        eventValidator.addEvent(EEventType.CARD_INSERTION, EMultiplicity.Multi_Optional); // card insertion

        // Operating Mode
        eventValidator.addEvent(EEventType.OPERATING_MODE, EMultiplicity.Multi_Optional);

        // Error Channel
        eventValidator.addEvent(EEventType.CRITICAL_ERROR, EMultiplicity.Multi_Optional);

        eventValidator.addEvent(EEventType.DEVICE_INFOS, EMultiplicity.Multi_Optional);

        // The charge, shock, CC feedback and impedance types follow. Each start/end pair, such as
        // START_CC_FEEDBACK and END_CC_FEEDBACK, is two independent entries with no link between
        // them in this table.
        eventValidator.addEvent(EEventType.CHARGE, EMultiplicity.Multi_Optional); // begin of charge
        eventValidator.addEvent(EEventType.SHOCK, EMultiplicity.Multi_Optional); // shock
        eventValidator.addEvent(EEventType.CC, EMultiplicity.Multi_Optional);
        eventValidator.addEvent(EEventType.SHOCK_INFO, EMultiplicity.Multi_Optional);
        eventValidator.addEvent(EEventType.DEFI_ELECTRODE_CONNECTED, EMultiplicity.Multi_Optional); // defi electrode connected
        eventValidator.addEvent(EEventType.DEFI_ELECTRODE_DISCONNECTED, EMultiplicity.Multi_Optional); // defi electrode disconnected
        eventValidator.addEvent(EEventType.START_CC_FEEDBACK, EMultiplicity.Multi_Optional); // Start CC Feedback
        eventValidator.addEvent(EEventType.END_CC_FEEDBACK, EMultiplicity.Multi_Optional); // End CC Feedback
        eventValidator.addEvent(EEventType.START_CC_IMPEDANCE, EMultiplicity.Multi_Optional); // Start CC Impedance
        eventValidator.addEvent(EEventType.END_CC_IMPEDANCE, EMultiplicity.Multi_Optional); // End CC Impedance
        eventValidator.addEvent(EEventType.SECURITY_DISCHARGE, EMultiplicity.Multi_Optional);
        eventValidator.addEvent(EEventType.DEFIBRILLATOR_TEST, EMultiplicity.Multi_Optional); // Defi Test Done
        eventValidator.addEvent(EEventType.ASYSTOLE, EMultiplicity.Multi_Optional); // asystole
        eventValidator.addEvent(EEventType.VF_VT, EMultiplicity.Multi_Optional); // vf

        // arrhythmia alarms and events
        eventValidator.addEvent(EEventType.ALARM_REJECTED, EMultiplicity.Multi_Optional);
        // Arrhythmia alarm handling types, each Multi_Optional like the alarms above.
        eventValidator.addEvent(EEventType.ALARM_DISABLED, EMultiplicity.Multi_Optional);
        eventValidator.addEvent(EEventType.APNEA, EMultiplicity.Multi_Optional);
        eventValidator.addEvent(EEventType.THRESHOLD_OVERFLOW, EMultiplicity.Multi_Optional);

        eventValidator.addEvent(EEventType.IMPEDANCE, EMultiplicity.Multi_Optional);

        // Aed, Analysis
        eventValidator.addEvent(EEventType.ANALYSIS_RECOMMENDED, EMultiplicity.Multi_Optional); // Shock advised
        // The analysis types that follow include start, interruption and end as separate entries,
        // alongside the related charge, CC and electrode failure types.
        eventValidator.addEvent(EEventType.ANALYSIS_RESULT, EMultiplicity.Multi_Optional); // AnalysisResult
        eventValidator.addEvent(EEventType.ANALYSIS_BUTTON, EMultiplicity.Multi_Optional);
        eventValidator.addEvent(EEventType.MOTION, EMultiplicity.Multi_Optional);
        eventValidator.addEvent(EEventType.ANALYSIS_START, EMultiplicity.Multi_Optional);
        eventValidator.addEvent(EEventType.ANALYSIS_INTERRUPTED, EMultiplicity.Multi_Optional);
        eventValidator.addEvent(EEventType.SHOCK_CANCELED, EMultiplicity.Multi_Optional);
        eventValidator.addEvent(EEventType.ECG_LEAD_SWITCH, EMultiplicity.Multi_Optional); // ECG lead switch event
        eventValidator.addEvent(EEventType.START_CC, EMultiplicity.Multi_Optional);
        eventValidator.addEvent(EEventType.END_CC, EMultiplicity.Multi_Optional);
        eventValidator.addEvent(EEventType.ELECTRODES_FAILURE_START, EMultiplicity.Multi_Optional); // electrodes failure started
        eventValidator.addEvent(EEventType.ELECTRODES_FAILURE_END, EMultiplicity.Multi_Optional); // electrodes failure ended
        eventValidator.addEvent(EEventType.ANALYSIS_END, EMultiplicity.Multi_Optional);
        eventValidator.addEvent(EEventType.CHARGE_END, EMultiplicity.Multi_Optional); // end of charge
        eventValidator.addEvent(EEventType.AED_MESSAGE, EMultiplicity.Multi_Optional);
        eventValidator.addEvent(EEventType.DEFI_MESSAGE, EMultiplicity.Multi_Optional);
        eventValidator.addEvent(EEventType.DSP_MESSAGE, EMultiplicity.Multi_Optional);

        // Pacer and reinterpretation types are registered singly, outside the named groups.
        eventValidator.addEvent(EEventType.PACER_OPERATION_STATE, EMultiplicity.Multi_Optional);

        eventValidator.addEvent(EEventType.REINTERPRETATION, EMultiplicity.Multi_Optional); // Reinterpretation

        // CUSTOM is registered like any other type. UNKNOWN is absent from this shared table and
        // is added only by the weak level.
        eventValidator.addEvent(EEventType.CUSTOM, EMultiplicity.Multi_Optional);
        eventValidator.addEvent(EEventType.RESUSCITATION_START, EMultiplicity.Multi_Optional);
        eventValidator.addEvent(EEventType.RESUSCITATION_END, EMultiplicity.Multi_Optional);

        // Returned without calling execute, so the caller can extend the table first. execute is
        // then invoked by validateEventsWeak and validateEventsStrong.
        return eventValidator;
    }
}
