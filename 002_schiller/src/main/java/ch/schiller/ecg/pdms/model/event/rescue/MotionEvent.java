/*
 * An immutable event of type MOTION that pairs a motion status with its source at a timestamp. The
 * class is final, so no subclass can change how shiftBy, equals or hashCode behave. Both fields
 * are carried through each of these.
 */
package ch.schiller.ecg.pdms.model.event.rescue;

import ch.schiller.ecg.data.event.EEventType;
import ch.schiller.ecg.data.event.Event;
import ch.schiller.ecg.pdms.model.event.rescue.enums.EMotionSource;
import ch.schiller.ecg.pdms.model.event.rescue.enums.EMotionStatus;

import java.util.Objects;

public final class MotionEvent extends Event {

    private final EMotionStatus status;
    private final EMotionSource source;

    /**
     * Stores status and source as given, and null is not rejected.
     */
    public MotionEvent(final int timestamp, final EMotionStatus status, final EMotionSource source) {
        super(EEventType.MOTION, timestamp);
        this.status = status;
        this.source = source;
    }
    
    /**
     * Reads the fields directly. For example, an event at 700 shifted by -200 gives a new event at
     * 500.
     */
    @Override
    public Event shiftBy(final int milliseconds) {
        return new MotionEvent(this.getTimestamp() + milliseconds, this.status, this.source);
    }
    
    public EMotionStatus getStatus() {
        return this.status;
    }
    
    public EMotionSource getSource() {
        return this.source;
    }

    /**
     * Uses multiplier 83 over status and then source. A null value adds 0.
     */
    @Override
    public int hashCode() {
        int hash = super.hashCode();
        hash = 83 * hash + Objects.hashCode(this.status);
        hash = 83 * hash + Objects.hashCode(this.source);
        return hash;
    }

    /**
     * Requires the exact class. Status and source then compare by enum identity before Event's
     * equality.
     */
    @Override
    public boolean equals(final Object obj) {
        if (obj == null) {
            return false;
        }
        if (this.getClass() != obj.getClass()) {
            return false;
        }
        final MotionEvent other = (MotionEvent) obj;
        if (this.status != other.status) {
            return false;
        }
        if (this.source != other.source) {
            return false;
        }
        return super.equals(obj);
    }

    @Override
    public String toString() {
        return "MotionEvent{" + "eventType=" + this.getEventType() + ", timestamp=" + this.getTimestamp() + ", status=" + this.status + ", source=" + this.source + '}';
    }
    
}
