/*
 * Records a critical error at an int timestamp under the CRITICAL_ERROR event type, and carries
 * the error value through shiftBy, equals, hashCode and toString.
 */
package ch.schiller.ecg.pdms.model.event.rescue;

import ch.schiller.ecg.data.event.EEventType;
import ch.schiller.ecg.data.event.Event;
import ch.schiller.ecg.pdms.model.event.rescue.enums.ECriticalError;

import java.util.Objects;

/**
 * Immutable event recording a critical device error.
 */
public final class ErrorEvent extends Event {
    private final ECriticalError error;

    public ErrorEvent(int timestamp, ECriticalError error) {
        super(EEventType.CRITICAL_ERROR, timestamp);
        this.error = error;
    }

    public ECriticalError getError() {
        return error;
    }

    @Override
    public Event shiftBy(int milliseconds) {
        // Returns a new event and reuses the error value unchanged; a negative shift moves the
        // event earlier.
        return new ErrorEvent(getTimestamp() + milliseconds, error);
    }

    @Override
    public int hashCode() {
        int hash = super.hashCode();
        // Folds the error into the inherited hash as 89 * hash plus its hash; a null error adds 0.
        hash = 89 * hash + Objects.hashCode(this.error);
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
        final ErrorEvent other = (ErrorEvent) obj;
        // The error is compared by reference before the inherited equality is consulted.
        if (this.error != other.error) {
            return false;
        }
        return super.equals(obj);
    }

    @Override
    public String toString() {
        return "ErrorEvent{" + "eventType=" + getEventType() + ", timestamp=" + getTimestamp() + ", error=" + error + '}';
    }

}
