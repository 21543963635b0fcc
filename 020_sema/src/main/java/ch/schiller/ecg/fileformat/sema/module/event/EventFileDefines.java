/*
 * Holds the fixed sizes of the static part of each event kind in the event file format, in a class
 * that cannot be instantiated. Variable-length extra information is not counted in these values.
 */
package ch.schiller.ecg.fileformat.sema.module.event;

public final class EventFileDefines {

    private EventFileDefines() {
    }

    /**
     * Data size of an ALARM event without additional information.
     *
     */
    public static final int ALARM_EVENT_STATIC_SIZE = 14;
    public static final int ARRHYTHMYA_EVENT_STATIC_SIZE = 6;
    public static final int STRING_EVENT_STATIC_SIZE = 4;
    public static final int NIBP_EVENT_STATIC_SIZE = 20;
    public static final int EXERCISE_RECORD_CONFIG_EVENT_STATIC_SIZE = 8;
    public static final int EXTERNAL_DEVICETYPE_EVENT_STATIC_SIZE = 8;
    public static final int ABORT_CRITERIA_EVENT_STATIC_SIZE = 6;
    public static final int BORG_EVENT_STATIC_SIZE = 6;
    public static final int LACTATE_EVENT_STATIC_SIZE = 6;
    public static final int REFERENCE_EVENT_STATIC_SIZE = 8;
    public static final int SYMPTOM_EVENT_STATIC_SIZE = 8;

    /**
     * Earlier, smaller alarm layout of 10, kept next to the current size of 14 so both record
     * forms can still be sized.
     */
    @Deprecated
    public static final int ALARM_EVENT_DEPRECATED_STATIC_SIZE = 10;
    /**
     * Earlier reference layout of 6, against the current REFERENCE_EVENT_STATIC_SIZE of 8.
     */
    @Deprecated
    public static final int REFERENCE_EVENT_DEPRECARTED_STATIC_SIZE = 6;
}
