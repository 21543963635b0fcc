/*
 * Validates resting rhythm recording data and reports it as recording type RestingRhythm, version
 * 1, in a weak pass and a strong pass. executeWeak throws NoSuchElementException if the recording,
 * start time, lead configuration, displayed powerline filter, rhythm samples or trend sample lists
 * are missing. It then runs event rules that also accept UNKNOWN events, and trend rules with the
 * unsupported flag set to false. executeStrong runs the event rules without UNKNOWN, the trend
 * rules with the flag set to true, and checks the rhythm list and every trend list through the
 * inherited validateSampleList.
 */
package ch.schiller.ecg.fileformat.sema.recordingtype.validator;

import ch.schiller.ecg.ELeadConfiguration;
import ch.schiller.ecg.data.ENumericSignal;
import ch.schiller.ecg.data.event.EEventType;
import ch.schiller.ecg.data.sample.IImmutableSampleList2D;
import ch.schiller.ecg.fileformat.sema.recordingtype.validator.helper.EMultiplicity;
import ch.schiller.ecg.fileformat.sema.recordingtype.validator.helper.EventValidator;
import ch.schiller.ecg.fileformat.sema.recordingtype.validator.helper.TrendValidator;
import ch.schiller.ecg.fileformat.spi.model.RestingRhythmEcgData;
import ch.schiller.ecg.pdms.model.ERecordingType;

import java.util.NoSuchElementException;

public final class RestingRhythmValidator extends AbstractValidator<RestingRhythmEcgData> {
    @Override
    public ERecordingType getRecordingType() {
        return ERecordingType.RestingRhythm;
    }

    @Override
    public int getRecordingTypeVersion() {
        // Returned as a constant; RestingECGValidator reports version 2 for its own type.
        return 1;
    }

    @Override
    protected void executeWeak(RestingRhythmEcgData recordingData) {
        if (recordingData.getRecording() == null)
            throw new NoSuchElementException("Recording is not set");

        // This check must follow the Recording null check, because the start time is read through
        // getRecording().
        if (recordingData.getRecording().getStartTime() == null)
            throw new NoSuchElementException("Recording->Starttime is not set");

        // null and ELeadConfiguration.UNDEFINED are both rejected with the same message, so an
        // undefined configuration counts as not set.
        if (recordingData.getLeadConfig() == null || recordingData.getLeadConfig() == ELeadConfiguration.UNDEFINED)
            throw new NoSuchElementException("LeadConfiguration is not set");

        if (recordingData.getDisplayedPowerlineFilter() == null)
            throw new NoSuchElementException("Display PowerlineFilter not set");

        if (recordingData.getRhythmSampleList() == null)
            throw new NoSuchElementException("Rhythm sample list not set");

        // Only a null collection is rejected. An empty collection passes here and then produces no
        // trend list checks in validateSamples.
        if (recordingData.getTrendSampleLists() == null)
            throw new NoSuchElementException("Trend sample lists not set");

        validateEventsWeak(recordingData);

        // false becomes TrendValidator's second constructor argument; executeStrong passes true.
        validateTrends(recordingData, false);
    }

    @Override
    protected void executeStrong(RestingRhythmEcgData recordingData) {
        // No presence checks are repeated in this pass, so it expects the rhythm list and the
        // trend collection to be non-null.
        validateEventsStrong(recordingData);

        validateTrends(recordingData, true);

        validateSamples(recordingData);
    }


    /**
     * Adds UNKNOWN as Multi_Optional on a freshly built EventValidator, so the strong pass never
     * sees this rule.
     */
    private void validateEventsWeak(RestingRhythmEcgData recordingData) {
        final EventValidator eventValidator = generateEventValidator(recordingData);

        eventValidator.addEvent(EEventType.UNKNOWN, EMultiplicity.Multi_Optional);

        eventValidator.execute();
    }

    private void validateEventsStrong(RestingRhythmEcgData recordingData) {
        final EventValidator eventValidator = generateEventValidator(recordingData);

        eventValidator.execute();
    }


    /**
     * Registers the accepted trend signal types, every one an ENumericSignal marked
     * Single_Optional, against the trend sample lists, then runs the check. A trend type missing
     * from this list is accepted only after a line is added here.
     */
    private void validateTrends(RestingRhythmEcgData recordingData, boolean validateUnsupported) {
        final TrendValidator trendValidator = new TrendValidator(recordingData.getTrendSampleLists(), validateUnsupported);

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
        trendValidator.addTrend(ENumericSignal.ARRH_VES_RATE, EMultiplicity.Single_Optional);
        trendValidator.addTrend(ENumericSignal.PM_FREQUENCY, EMultiplicity.Single_Optional);
        trendValidator.addTrend(ENumericSignal.PM_AV_INTERVAL, EMultiplicity.Single_Optional);
        trendValidator.addTrend(ENumericSignal.PM_VV_INTERVAL, EMultiplicity.Single_Optional);
        trendValidator.addTrend(ENumericSignal.PM_A_DURATION, EMultiplicity.Single_Optional);
        trendValidator.addTrend(ENumericSignal.PM_V_DURATION, EMultiplicity.Single_Optional);

        trendValidator.execute();
    }


    private void validateSamples(RestingRhythmEcgData recordingData) {
        validateSampleList("Rhythm", recordingData.getRhythmSampleList());

        // Every trend list is passed with the same "Trend" label, unlike the time-stamped
        // remeasurement labels in RestingECGValidator.
        for (IImmutableSampleList2D trendSampleList : recordingData.getTrendSampleLists()) {
            validateSampleList("Trend", trendSampleList);
        }
    }

    /**
     * Builds the event rules shared by both passes. START_RECORD and END_RECORD are the only
     * Single_Required types. Unlike the resting ECG rules, CALCULATE_MEASUREMENTS and
     * PACEMAKER_CONFIG are not listed, while manual, NIBP, alarm and arrhythmia events are.
     */
    private EventValidator generateEventValidator(RestingRhythmEcgData recordingData) {
        final EventValidator eventValidator = new EventValidator(recordingData.getEventList());

        eventValidator.addEvent(EEventType.REINTERPRETATION, EMultiplicity.Multi_Optional);
        eventValidator.addEvent(EEventType.START_RECORD, EMultiplicity.Single_Required);
        eventValidator.addEvent(EEventType.END_RECORD, EMultiplicity.Single_Required);
        eventValidator.addEvent(EEventType.DISPLAYED_LEADORDER, EMultiplicity.Single_Optional);
        eventValidator.addEvent(EEventType.DISPLAYED_FILTER, EMultiplicity.Single_Optional);
        eventValidator.addEvent(EEventType.MANUAL, EMultiplicity.Multi_Optional);
        eventValidator.addEvent(EEventType.MANUAL_NIBP, EMultiplicity.Multi_Optional);
        eventValidator.addEvent(EEventType.DEVICE_NIBP, EMultiplicity.Multi_Optional);
        // Each alarm event type is registered in both its current and its _DEPRECATED form, all
        // marked Multi_Optional.
        eventValidator.addEvent(EEventType.VITAL_ALARM_LOW_TRIP_ON, EMultiplicity.Multi_Optional);
        eventValidator.addEvent(EEventType.VITAL_ALARM_LOW_TRIP_ON_DEPRECATED, EMultiplicity.Multi_Optional);
        eventValidator.addEvent(EEventType.VITAL_ALARM_HIGH_TRIP_ON, EMultiplicity.Multi_Optional);
        eventValidator.addEvent(EEventType.VITAL_ALARM_HIGH_TRIP_ON_DEPRECATED, EMultiplicity.Multi_Optional);
        eventValidator.addEvent(EEventType.TECHNICAL_ALARM, EMultiplicity.Multi_Optional);
        eventValidator.addEvent(EEventType.TECHNICAL_ALARM_DEPRECATED, EMultiplicity.Multi_Optional);
        eventValidator.addEvent(EEventType.ARRHYTHMIA, EMultiplicity.Multi_Optional);
        // EXTERNAL_DEVICETYPE is the only type added after the Multi_Optional groups that is
        // marked Single_Optional.
        eventValidator.addEvent(EEventType.EXTERNAL_DEVICETYPE, EMultiplicity.Single_Optional);

        return eventValidator;
    }
}
