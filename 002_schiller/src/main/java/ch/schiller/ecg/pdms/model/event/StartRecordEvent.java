/*
 * Records the start of a recording as an immutable START_RECORD event. Besides the integer
 * timestamp it carries a wall-clock date-time, the recording type, the lead configuration and the
 * display powerline filter. The string constructor converts its date-time text through the
 * parent's parser and then hands off to the ZonedDateTime constructor, so every instance is built
 * in one place. shiftBy, equals and hashCode each cover the three added fields.
 */
package ch.schiller.ecg.pdms.model.event;

import ch.schiller.ecg.ELeadConfiguration;
import ch.schiller.ecg.data.event.EEventType;
import ch.schiller.ecg.data.sample.meta.EPowerlineFilter;
import ch.schiller.ecg.pdms.model.ERecordingType;

import java.time.ZonedDateTime;

public final class StartRecordEvent extends DateTimeEvent {
    private final ERecordingType recordingType;
    private final ELeadConfiguration leadConfiguration;
    private final EPowerlineFilter displayPowerlineFilter;

    /**
     * The text is parsed once, before delegation, so the stored value is a ZonedDateTime. How bad
     * input is handled is decided by DateTimeEvent.fromDateTimeString.
     */
    public StartRecordEvent(int timestamp, String dateTime, ERecordingType recordingType, ELeadConfiguration leadConfig, EPowerlineFilter displayPowerlineFilter) {
        this(timestamp, DateTimeEvent.fromDateTimeString(dateTime), recordingType, leadConfig, displayPowerlineFilter);
    }

    public StartRecordEvent(int timestamp, ZonedDateTime dateTime, ERecordingType recordingType, ELeadConfiguration leadConfig, EPowerlineFilter displayPowerlineFilter) {
        super(EEventType.START_RECORD, timestamp, dateTime);
        this.recordingType = recordingType;
        this.leadConfiguration = leadConfig;
        this.displayPowerlineFilter = displayPowerlineFilter;
    }

    public ERecordingType getRecordingType() {
        return recordingType;
    }

    public EPowerlineFilter getDisplayPowerlineFilter() {
        return displayPowerlineFilter;
    }

    public ELeadConfiguration getLeadConfiguration() {
        return leadConfiguration;
    }

    @Override
    public StartRecordEvent shiftBy(int millis) {
        // Only the integer timestamp moves; the date-time passes through unchanged, so a shifted
        // copy keeps its original wall-clock start. The int addition wraps on overflow.
        return new StartRecordEvent(getTimestamp() + millis, getDateTime(), getRecordingType(), getLeadConfiguration(), getDisplayPowerlineFilter());
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        final StartRecordEvent other = (StartRecordEvent)obj;
        // The enum fields compare by reference, which also treats two nulls as equal; the
        // inherited comparison runs only after all three match.
        if (this.recordingType != other.recordingType)
            return false;
        if (this.leadConfiguration != other.leadConfiguration)
            return false;
        if (this.displayPowerlineFilter != other.displayPowerlineFilter)
            return false;
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        // Starts from the parent's hash and folds in each field with multiplier 83, with null
        // counting as 0. With a parent hash of 1 and all three fields null the result is 83*83*83
        // = 571787.
        int hash = super.hashCode();
        hash = 83 * hash + (this.recordingType != null ? this.recordingType.hashCode() : 0);
        hash = 83 * hash + (this.leadConfiguration != null ? this.leadConfiguration.hashCode() : 0);
        hash = 83 * hash + (this.displayPowerlineFilter != null ? this.displayPowerlineFilter.hashCode() : 0);
        return hash;
    }

    @Override
    public String toString() {
        return "StartRecordEvent{" +
                "eventType=" + getEventType() +
                ",timestamp=" + getTimestamp() +
                ", recordingType=" + recordingType +
                ", leadConfiguration=" + leadConfiguration +
                ", displayPowerlineFilter=" + displayPowerlineFilter +
                ", dateTime=" + getDateTimeString() +
                '}';
    }
}
