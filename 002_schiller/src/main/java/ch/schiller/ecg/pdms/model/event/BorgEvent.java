/*
 * Models a Borg event as an immutable value holding a short level and a description on top of the
 * inherited type and timestamp; shiftBy copies both into a new event at a moved timestamp.
 */
package ch.schiller.ecg.pdms.model.event;

import ch.schiller.ecg.data.event.EEventType;
import ch.schiller.ecg.data.event.Event;

import java.util.Objects;

/**
 * The class is not final, but equals compares getClass(), so an instance of a subclass never
 * equals a plain BorgEvent.
 */
public class BorgEvent extends Event {

    /**
     * Stored as given; no range check is applied.
     */
    private final short borgLevel;
    private final String description;

    public BorgEvent(int timestamp, short borgLevel, String description) {
        super(EEventType.BORG, timestamp);
        this.borgLevel = borgLevel;
        this.description = description;
    }

    public short getBorgLevel() {
        return borgLevel;
    }

    public String getDescription() {
        return description;
    }
    
    @Override
    public BorgEvent shiftBy(int millis) {
        return new BorgEvent(getTimestamp() + millis, getBorgLevel(), getDescription());
    }
    
    @Override
    public int hashCode() {
        int hash = super.hashCode();
        hash = 29 * hash + this.borgLevel;
        // Objects.hashCode gives 0 for a null description, matching Objects.equals, which treats
        // two nulls as equal.
        hash = 29 * hash + Objects.hashCode(this.description);
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) { return false; }
        if (getClass() != obj.getClass()) { return false; }
        BorgEvent other = (BorgEvent) obj;
        if (this.borgLevel != other.borgLevel) { return false; }
        if (!Objects.equals(this.description, other.description)) { return false; }
        return super.equals(obj);
    }

    @Override
    public String toString() {
        return "BorgEvent{" + "eventType=" + getEventType() + ", timestamp=" + getTimestamp() + ","
            + "borgLevel=" + borgLevel + ", description=" + description + '}';
    }
}
