/*
 * Records the cause of a security discharge at an int timestamp under the SECURITY_DISCHARGE event
 * type. Equality needs the same class, the same cause reference and equal inherited fields.
 * hashCode mixes the cause into the inherited hash, so equal events hash alike.
 */
package ch.schiller.ecg.pdms.model.event.rescue;

import ch.schiller.ecg.data.event.EEventType;
import ch.schiller.ecg.data.event.Event;
import ch.schiller.ecg.pdms.model.event.rescue.enums.EDischargeCause;

import java.util.Objects;

/**
 * Immutable event recording an internal security discharge and its cause.
 */
public final class SecurityDischargeEvent extends Event {
    private final EDischargeCause cause;

    public SecurityDischargeEvent(int timestamp, EDischargeCause cause) {
        super(EEventType.SECURITY_DISCHARGE, timestamp);
        this.cause = cause;
    }

    public EDischargeCause getCause() {
        return cause;
    }

    @Override
    public Event shiftBy(int milliseconds) {
        // Keeps the cause and returns a new event, leaving this one unchanged.
        return new SecurityDischargeEvent(getTimestamp() + milliseconds, cause);
    }

    @Override
    public int hashCode() {
        int hash = super.hashCode();
        hash = 89 * hash + Objects.hashCode(this.cause);
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            // Requires an exact class match, so an instance never equals an object of another
            // Event subclass.
            return false;
        }
        final SecurityDischargeEvent other = (SecurityDischargeEvent) obj;
        if (this.cause != other.cause) {
            return false;
        }
        return super.equals(obj);
    }

    @Override
    public String toString() {
        return "SecurityDischargeEvent{" + "eventType=" + getEventType() + ", timestamp=" + getTimestamp() + ", cause=" + cause + '}';
    }

}
