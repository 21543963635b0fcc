/*
 * Immutable vital-sign alarm event whose type must be one of six low or high trip kinds. It
 * carries the measured signal, an integer value with a short exponent, a priority and a note. Six
 * static factories each fix one type and delegate to the public constructor, which rejects any
 * other type with IllegalArgumentException. shiftBy copies every field with a moved timestamp,
 * while equals and hashCode cover all five added fields and then defer to the inherited
 * comparison.
 */
package ch.schiller.ecg.pdms.model.event;

import ch.schiller.ecg.data.ISignal;
import ch.schiller.ecg.data.event.EEventType;
import ch.schiller.ecg.data.event.Event;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class VitalAlarmEvent extends Event {
    /**
     * This is the list of types the constructor accepts. It is wrapped as unmodifiable so no
     * caller can widen it, and a linear lookup over six entries is cheap.
     */
    private static final List<EEventType> SUPPORTED_TYPES = Collections.unmodifiableList(Arrays.asList(
            EEventType.VITAL_ALARM_LOW_TRIP_ON,
            EEventType.VITAL_ALARM_LOW_TRIP_OFF,
            EEventType.VITAL_ALARM_LOW_TRIP_MIN,
            EEventType.VITAL_ALARM_HIGH_TRIP_ON,
            EEventType.VITAL_ALARM_HIGH_TRIP_OFF,
            EEventType.VITAL_ALARM_HIGH_TRIP_MAX));
    /**
     * Identifies which signal tripped the alarm. It may be null and is compared with equals, not
     * by reference.
     */
    private final ISignal measurementId;
    /**
     * The value and its exponent are stored exactly as given; this class does no arithmetic on
     * them.
     */
    private final int dataValue;
    private final short dataExponent;
    private final EAlarmEventPriority priority;
    private final String note;

    public VitalAlarmEvent(EEventType eventType, int timestamp, ISignal measurementId, int dataValue, short dataExponent, EAlarmEventPriority priority, String note) {
        super(eventType, timestamp);
        this.measurementId = measurementId;
        this.dataValue = dataValue;
        this.dataExponent = dataExponent;
        this.priority = priority;
        this.note = note;
        // The check runs after the fields are set, but a rejected type throws before the object
        // escapes, so no instance with an unlisted type is returned. A null type is not in the
        // list and is rejected as well.
        if(!SUPPORTED_TYPES.contains(eventType))
            throw new IllegalArgumentException("Unsupported eventtype for AlarmEvent: " + eventType);
    }

    /**
     * The factories differ only in the fixed type, so none of them can trigger the constructor's
     * exception.
     */
    public static VitalAlarmEvent createVitalAlarmLowTripOn(int timestamp, ISignal measurementId, int dataValue, short dataExponent, EAlarmEventPriority priority, String note) {
        return new VitalAlarmEvent(EEventType.VITAL_ALARM_LOW_TRIP_ON, timestamp, measurementId, dataValue, dataExponent, priority, note);
    }

    public static VitalAlarmEvent createVitalAlarmLowTripOff(int timestamp, ISignal measurementId, int dataValue, short dataExponent, EAlarmEventPriority priority, String note) {
        return new VitalAlarmEvent(EEventType.VITAL_ALARM_LOW_TRIP_OFF, timestamp, measurementId, dataValue, dataExponent, priority, note);
    }

    public static VitalAlarmEvent createVitalAlarmLowTripMin(int timestamp, ISignal measurementId, int dataValue, short dataExponent, EAlarmEventPriority priority, String note) {
        return new VitalAlarmEvent(EEventType.VITAL_ALARM_LOW_TRIP_MIN, timestamp, measurementId, dataValue, dataExponent, priority, note);
    }

    public static VitalAlarmEvent createVitalAlarmHighTripOn(int timestamp, ISignal measurementId, int dataValue, short dataExponent, EAlarmEventPriority priority, String note) {
        return new VitalAlarmEvent(EEventType.VITAL_ALARM_HIGH_TRIP_ON, timestamp, measurementId, dataValue, dataExponent, priority, note);
    }

    public static VitalAlarmEvent createVitalAlarmHighTripOff(int timestamp, ISignal measurementId, int dataValue, short dataExponent, EAlarmEventPriority priority, String note) {
        return new VitalAlarmEvent(EEventType.VITAL_ALARM_HIGH_TRIP_OFF, timestamp, measurementId, dataValue, dataExponent, priority, note);
    }

    public static VitalAlarmEvent createVitalAlarmHighTripMax(int timestamp, ISignal measurementId, int dataValue, short dataExponent, EAlarmEventPriority priority, String note) {
        return new VitalAlarmEvent(EEventType.VITAL_ALARM_HIGH_TRIP_MAX, timestamp, measurementId, dataValue, dataExponent, priority, note);
    }

    public ISignal getMeasurementId() {
        return measurementId;
    }

    public EAlarmEventPriority getPriority() {
        return priority;
    }

    public int getDataValue() {
        return dataValue;
    }

    public short getDataExponent() {
        return dataExponent;
    }

    public String getNote() {
        return note;
    }

    @Override
    public VitalAlarmEvent shiftBy(int millis) {
        // getEventType() carries the original trip kind over, so the copy passes the same type
        // check; the int addition wraps on overflow.
        return new VitalAlarmEvent(getEventType(), getTimestamp() + millis, getMeasurementId(), getDataValue(), getDataExponent(), getPriority(), getNote());
    }

    @Override
    public int hashCode() {
        int hash = super.hashCode();
        // Uses multiplier 71 over the parent hash, with nulls counting as 0. For instance, with
        // parent hash 0, a null signal, value 5 and exponent -1, the first three steps give 0, 5,
        // then 71*5 - 1 = 354.
        hash = 71 * hash + (this.measurementId != null ? this.measurementId.hashCode() : 0);
        hash = 71 * hash + this.dataValue;
        hash = 71 * hash + this.dataExponent;
        // A null priority contributes 0, since equals compares it by reference and accepts null.
        hash = 71 * hash + ((this.priority != null) ? this.priority.ordinal() : 0);
        hash = 71 * hash + (this.note != null ? this.note.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final VitalAlarmEvent other = (VitalAlarmEvent)obj;
        // Signals are equal when both references match, including both null, or when this signal's
        // equals accepts the other. The null check guards the equals call.
        if (this.measurementId != other.measurementId && (this.measurementId == null || !this.measurementId.equals(other.measurementId))) {
            return false;
        }
        if (this.dataValue != other.dataValue) {
            return false;
        }
        if (this.dataExponent != other.dataExponent) {
            return false;
        }
        if (this.priority != other.priority) {
            return false;
        }
        // Compares notes without risk of null: two null notes are equal, while a null note and a
        // non-null note are not.
        if ((this.note == null) ? (other.note != null) : !this.note.equals(other.note)) {
            return false;
        }
        return super.equals(obj);
    }

    @Override
    public String toString() {
        return "AlarmEvent{" +
                "eventType=" + getEventType() +
                ", timestamp=" + getTimestamp() +
                ", measurementId=" + measurementId +
                ", dataValue=" + dataValue +
                ", dataExponent=" + dataExponent +
                ", priority=" + priority +
                ", note=" + note + '}';
    }
}
