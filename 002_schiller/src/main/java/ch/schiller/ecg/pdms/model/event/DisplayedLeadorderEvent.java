/*
 * Records which lead order was displayed as a single short id next to the inherited type and
 * timestamp; the event is immutable, so shiftBy returns a new instance with the same id.
 */
package ch.schiller.ecg.pdms.model.event;

import ch.schiller.ecg.data.event.EEventType;
import ch.schiller.ecg.data.event.Event;

public final class DisplayedLeadorderEvent extends Event {

    /**
     * A raw id, stored without checking it against any known set of lead orders.
     */
    private final short leadorderId;

    public DisplayedLeadorderEvent(int timestamp, short leadorderId) {
        super(EEventType.DISPLAYED_LEADORDER, timestamp);
        this.leadorderId = leadorderId;
    }
    
    public short getLeadorderId() {
        return leadorderId;
    }

    @Override
    public DisplayedLeadorderEvent shiftBy(int millis) {
        return new DisplayedLeadorderEvent(getTimestamp() + millis, getLeadorderId());
    }
    
    @Override
    public boolean equals(Object obj) {
        if (obj == null) { return false; }
        if (getClass() != obj.getClass()) { return false; }
        final DisplayedLeadorderEvent other = (DisplayedLeadorderEvent) obj;
        if (this.leadorderId != other.leadorderId) { return false; }
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        int hash = super.hashCode();
        // The short widens to int, so negative ids add negative terms to the hash.
        hash = 97 * hash + this.leadorderId;
        return hash;
    }

    @Override
    public String toString() {
        return "DisplayedLeadorderEvent{" + "eventType=" + getEventType() + ", timestamp=" + getTimestamp() + ","
                + "leadorderId=" + leadorderId + '}';
    }
}
