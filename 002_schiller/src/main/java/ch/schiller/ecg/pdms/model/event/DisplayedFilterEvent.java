/*
 * Records which filters were displayed as an immutable array of filter ids; the array is copied in
 * the constructor and in getFilterIds, so callers never touch the stored one.
 */
package ch.schiller.ecg.pdms.model.event;

import ch.schiller.ecg.data.event.EEventType;
import ch.schiller.ecg.data.event.Event;

import java.util.Arrays;

import javax.annotation.concurrent.Immutable;

@Immutable
public final class DisplayedFilterEvent extends Event {
    
    private final short[] filterIds;

    public DisplayedFilterEvent(int timestamp, short[] filterIds) {
        super(EEventType.DISPLAYED_FILTER, timestamp);
        // A null array throws a NullPointerException here; an empty array is accepted and stays
        // empty.
        this.filterIds = Arrays.copyOf(filterIds, filterIds.length);
    }
    
    @Override
    public DisplayedFilterEvent shiftBy(int millis) {
        return new DisplayedFilterEvent(getTimestamp() + millis, getFilterIds());
    }

    public short[] getFilterIds() {
        return Arrays.copyOf(filterIds, filterIds.length);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) { return false; }
        if (getClass() != obj.getClass()) { return false; }
        final DisplayedFilterEvent other = (DisplayedFilterEvent) obj;
        // Arrays.equals compares element by element in order, so the same ids in a different order
        // count as a different event.
        if (!Arrays.equals(this.filterIds, other.filterIds)) { return false; }
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        int hash = super.hashCode();
        hash = 23 * hash + Arrays.hashCode(this.filterIds);
        return hash;
    }

    @Override
    public String toString() {
        return "DisplayedFilterEvent{" + "eventType=" + getEventType() + ", timestamp=" + getTimestamp() + ", "
            + "filterIds=" + Arrays.toString(filterIds) + '}';
    }
}
