/*
 * Models one of seven deprecated alarm event types as an immutable value carrying a trend file id,
 * a signal reference, a priority and a free-text note. The public constructor accepts any event
 * type in SUPPORTED_TYPES and rejects the rest. Six static factories each fix one vital-alarm type
 * before delegating to it. shiftBy rebuilds the event with the same type and fields at a moved
 * timestamp, and equals and hashCode combine the four fields with the inherited state.
 */
package ch.schiller.ecg.pdms.model.event;

import ch.schiller.ecg.data.ISignal;
import ch.schiller.ecg.data.event.EEventType;
import ch.schiller.ecg.data.event.Event;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@Deprecated
public final class AlarmDeprecatedEvent extends Event {
    
    /**
     * The allow-list for the constructor's type check, wrapped as unmodifiable so it cannot change
     * at run time; TECHNICAL_ALARM_DEPRECATED is listed but has no factory below, so it is reached
     * only through the constructor.
     */
    private static final List<EEventType> SUPPORTED_TYPES = Collections.unmodifiableList(
            Arrays.asList(EEventType.VITAL_ALARM_LOW_TRIP_ON_DEPRECATED,
                          EEventType.VITAL_ALARM_LOW_TRIP_OFF_DEPRECATED,
                          EEventType.VITAL_ALARM_LOW_TRIP_MIN_DEPRECATED,
                          EEventType.VITAL_ALARM_HIGH_TRIP_ON_DEPRECATED,
                          EEventType.VITAL_ALARM_HIGH_TRIP_OFF_DEPRECATED,
                          EEventType.VITAL_ALARM_HIGH_TRIP_MAX_DEPRECATED,
                          EEventType.TECHNICAL_ALARM_DEPRECATED));
    
    private final short                trendFileId;
    private final ISignal              measurementId;
    private final EAlarmEventPriority  priority;
    private final String               note;
    
    public AlarmDeprecatedEvent(EEventType eventType, int timestamp, short trendFileId, ISignal measurementId, EAlarmEventPriority priority, String note) {
        super(eventType, timestamp);
        this.trendFileId = trendFileId;
        this.measurementId = measurementId;
        this.priority = priority;
        this.note = note;
        // Any type outside SUPPORTED_TYPES, for example EEventType.ARRHYTHMIA, ends construction
        // with an IllegalArgumentException, so every instance carries one of the seven listed
        // types.
        if (!SUPPORTED_TYPES.contains(eventType)) {
            throw new IllegalArgumentException("Unsupported eventtype for AlarmEvent: " + eventType);
        }
    }
    
    /**
     * Each factory differs only in the event type it fixes; the other parameters pass straight
     * through, so the constructor's type check always succeeds for them.
     */
    public static AlarmDeprecatedEvent createVitalAlarmLowTripOn(int timestamp, short trendFileId, ISignal measurementId, EAlarmEventPriority priority, String note) {
        return new AlarmDeprecatedEvent(EEventType.VITAL_ALARM_LOW_TRIP_ON_DEPRECATED, timestamp, trendFileId, measurementId, priority, note);
    }
    
    public static AlarmDeprecatedEvent createVitalAlarmLowTripOff(int timestamp, short trendFileId, ISignal measurementId, EAlarmEventPriority priority, String note) {
        return new AlarmDeprecatedEvent(EEventType.VITAL_ALARM_LOW_TRIP_OFF_DEPRECATED, timestamp, trendFileId, measurementId, priority, note);
    }
    
    public static AlarmDeprecatedEvent createVitalAlarmLowTripMin(int timestamp, short trendFileId, ISignal measurementId, EAlarmEventPriority priority, String note) {
        return new AlarmDeprecatedEvent(EEventType.VITAL_ALARM_LOW_TRIP_MIN_DEPRECATED, timestamp, trendFileId, measurementId, priority, note);
    }
    
    public static AlarmDeprecatedEvent createVitalAlarmHighTripOn(int timestamp, short trendFileId, ISignal measurementId, EAlarmEventPriority priority, String note) {
        return new AlarmDeprecatedEvent(EEventType.VITAL_ALARM_HIGH_TRIP_ON_DEPRECATED, timestamp, trendFileId, measurementId, priority, note);
    }
    
    public static AlarmDeprecatedEvent createVitalAlarmHighTripOff(int timestamp, short trendFileId, ISignal measurementId, EAlarmEventPriority priority, String note) {
        return new AlarmDeprecatedEvent(EEventType.VITAL_ALARM_HIGH_TRIP_OFF_DEPRECATED, timestamp, trendFileId, measurementId, priority, note);
    }
    
    public static AlarmDeprecatedEvent createVitalAlarmHighTripMax(int timestamp, short trendFileId, ISignal measurementId, EAlarmEventPriority priority, String note) {
        return new AlarmDeprecatedEvent(EEventType.VITAL_ALARM_HIGH_TRIP_MAX_DEPRECATED, timestamp, trendFileId, measurementId, priority, note);
    }

    public ISignal getMeasurementId() {
        return measurementId;
    }

    public String getNote() {
        return note;
    }

    public EAlarmEventPriority getPriority() {
        return priority;
    }

    public short getTrendFileId() {
        return trendFileId;
    }
    
    @Override
    public AlarmDeprecatedEvent shiftBy(int millis) {
        // Passing getEventType() lets the shifted copy keep whichever of the seven types this
        // event has; only the timestamp changes, by plain int addition.
        return new AlarmDeprecatedEvent(getEventType(), getTimestamp() + millis, getTrendFileId(), getMeasurementId(), getPriority(), getNote());
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) { return false; }
        if (getClass() != obj.getClass()) { return false; }
        final AlarmDeprecatedEvent other = (AlarmDeprecatedEvent) obj;
        if (this.trendFileId != other.trendFileId) { return false; }
        // A null measurementId equals only another null; otherwise the reference check skips
        // equals for the same object, and ISignal.equals decides the rest.
        if ((this.measurementId == null) ? (other.measurementId != null) : (measurementId != other.measurementId && !this.measurementId.equals(other.measurementId))) { return false; }
        // Enum constants are singletons, so reference comparison is enough, and it also treats two
        // null priorities as equal.
        if (this.priority != other.priority) { return false; }
        if ((this.note == null) ? (other.note != null) : !this.note.equals(other.note)) { return false; }
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        int hash = super.hashCode();
        // The short widens to int, so a negative trendFileId adds a negative term; multiplying by
        // 71 at each step keeps the order of the fields significant.
        hash = 71 * hash + this.trendFileId;
        hash = 71 * hash + ((this.measurementId != null) ? this.measurementId.hashCode() : 0);
        // A null priority contributes 0, since equals tolerates a null priority.
        hash = 71 * hash + ((this.priority != null) ? this.priority.ordinal() : 0);
        hash = 71 * hash + ((this.note != null) ? this.note.hashCode() : 0);
        return hash;
    }

    @Override
    public String toString() {
        return "AlarmDeprecatedEvent{" + "eventType=" + getEventType() + ", timestamp=" + getTimestamp() + "," 
                + "trendFileId=" + trendFileId + ", measurementId=" + measurementId + ", priority=" + priority + ", note=" + note + '}';
    }
}
