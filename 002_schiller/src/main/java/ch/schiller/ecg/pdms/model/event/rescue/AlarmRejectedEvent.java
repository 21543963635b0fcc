/*
 * An unchangeable Event of type ALARM_REJECTED that records a rejection state at a timestamp.
 * shiftBy returns a copy moved in time rather than changing this event. Equality and hashing
 * combine the base Event fields with the state.
 */
package ch.schiller.ecg.pdms.model.event.rescue;

import ch.schiller.ecg.data.event.EEventType;
import ch.schiller.ecg.data.event.Event;
import ch.schiller.ecg.pdms.model.event.rescue.enums.EAlarmRejected;

import java.util.Objects;

/**
 * Immutable event recording an alarm being rejected.
 */
public final class AlarmRejectedEvent extends Event {
    private final EAlarmRejected state;

    public AlarmRejectedEvent(int timestamp, EAlarmRejected state) {
        super(EEventType.ALARM_REJECTED, timestamp);
        this.state = state;
    }

    public EAlarmRejected getState() {
        return state;
    }

    @Override
    public Event shiftBy(int milliseconds) {
        // The offset may be negative: timestamp 2000 shifted by -500 gives 1500, and results
        // outside the int range wrap.
        return new AlarmRejectedEvent(getTimestamp() + milliseconds, state);
    }

    @Override
    public int hashCode() {
        int hash = super.hashCode();
        // Scales the base hash by 89 and adds the state's hash, which is 0 when the state is null.
        hash = 89 * hash + Objects.hashCode(this.state);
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
        final AlarmRejectedEvent other = (AlarmRejectedEvent) obj;
        if (this.state != other.state) {
            return false;
        }
        // Reached only when the states match; Event.equals then decides on the base fields.
        return super.equals(obj);
    }

    @Override
    public String toString() {
        return "AlarmRejectedEvent{" + "eventType=" + getEventType() + ", timestamp=" + getTimestamp() + ", state=" + state + '}';
    }

}
