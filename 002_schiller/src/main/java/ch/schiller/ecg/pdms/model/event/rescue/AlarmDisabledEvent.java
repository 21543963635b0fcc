/*
 * An unchangeable Event of type ALARM_DISABLED that records an alarm disable state at a timestamp.
 * shiftBy makes a new event with the shifted time and the same state. equals and hashCode extend
 * the base Event with that state.
 */
package ch.schiller.ecg.pdms.model.event.rescue;

import ch.schiller.ecg.data.event.EEventType;
import ch.schiller.ecg.data.event.Event;
import ch.schiller.ecg.pdms.model.event.rescue.enums.EAlarmDisabled;

import java.util.Objects;

/**
 * Immutable event recording alarms being disabled or enabled.
 */
public final class AlarmDisabledEvent extends Event {
    private final EAlarmDisabled state;

    public AlarmDisabledEvent(int timestamp, EAlarmDisabled state) {
        super(EEventType.ALARM_DISABLED, timestamp);
        this.state = state;
    }

    public EAlarmDisabled getState() {
        return state;
    }

    @Override
    public Event shiftBy(int milliseconds) {
        // Adds the offset as an int: timestamp 500 shifted by 100 gives 600, and an overflow wraps
        // around.
        return new AlarmDisabledEvent(getTimestamp() + milliseconds, state);
    }

    @Override
    public int hashCode() {
        int hash = super.hashCode();
        // A null state adds 0 to the scaled base hash.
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
        final AlarmDisabledEvent other = (AlarmDisabledEvent) obj;
        // The state is compared first because it is a cheap check by enum identity; the base
        // fields are checked last.
        if (this.state != other.state) {
            return false;
        }
        return super.equals(obj);
    }

    @Override
    public String toString() {
        return "AlarmDisabledEvent{" + "eventType=" + getEventType() + ", timestamp=" + getTimestamp() + ", state=" + state + '}';
    }

}
