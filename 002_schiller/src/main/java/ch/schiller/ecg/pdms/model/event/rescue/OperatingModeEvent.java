/*
 * Records an operating mode state at an int timestamp under the OPERATING_MODE event type. The
 * state is the only field beyond the inherited ones, and shiftBy, equals, hashCode and toString
 * all include it.
 */
package ch.schiller.ecg.pdms.model.event.rescue;

import ch.schiller.ecg.data.event.EEventType;
import ch.schiller.ecg.data.event.Event;
import ch.schiller.ecg.pdms.model.event.rescue.enums.EOperatingModeState;

import java.util.Objects;

/**
 * Immutable event recording the device's operating mode changing.
 */
public final class OperatingModeEvent extends Event {
    private final EOperatingModeState state;

    public OperatingModeEvent(int timestamp, EOperatingModeState state) {
        super(EEventType.OPERATING_MODE, timestamp);
        this.state = state;
    }

    public EOperatingModeState getState() {
        return state;
    }

    @Override
    public Event shiftBy(int milliseconds) {
        // Copies the state into a fresh event whose timestamp is moved by the given milliseconds,
        // so 500 shifted by -100 gives 400.
        return new OperatingModeEvent(getTimestamp() + milliseconds, state);
    }

    @Override
    public int hashCode() {
        int hash = super.hashCode();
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
        final OperatingModeEvent other = (OperatingModeEvent) obj;
        // The state is checked here by reference, and the inherited fields are left to the
        // superclass's equals.
        if (this.state != other.state) {
            return false;
        }
        return super.equals(obj);
    }

    @Override
    public String toString() {
        return "OperatingModeEvent{" + "eventType=" + getEventType() + ", timestamp=" + getTimestamp() + ", state=" + state + '}';
    }

}
