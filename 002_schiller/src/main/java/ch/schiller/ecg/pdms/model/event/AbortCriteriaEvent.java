/*
 * Models an abort-criteria event as an immutable value: a timestamp plus a count, an array of
 * criteria ids and a description. The array is copied both on the way in and on the way out, so
 * callers never share the stored array. shiftBy, equals, hashCode and toString all build on these
 * three fields plus the inherited event state.
 */
package ch.schiller.ecg.pdms.model.event;

import ch.schiller.ecg.data.event.EEventType;
import ch.schiller.ecg.data.event.Event;

import java.util.Arrays;
import java.util.Objects;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public final class AbortCriteriaEvent extends Event {
    
    /**
     * Stored exactly as passed; nothing here checks it against criteriaIds.length, so the two
     * values can differ.
     */
    private final short  criteriaCount;
    private final short[] criteriaIds;
    private final String  description;

    public AbortCriteriaEvent(int timestamp, short criteriaCount, short[] criteriaIds, String description) {
        super(EEventType.ABORT_CRITERIA, timestamp);
        this.criteriaCount = criteriaCount;
        // A null array fails here with a NullPointerException at criteriaIds.length; the copy
        // keeps later changes by the caller out of this event.
        this.criteriaIds = Arrays.copyOf(criteriaIds, criteriaIds.length);
        this.description = description;
    }

    public short getCriteriaCount() {
        return criteriaCount;
    }

    public short[] getCriteriaIds() {
        return Arrays.copyOf(criteriaIds, criteriaIds.length);
    }

    public String getDescription() {
        return description;
    }

    @Override
    public Event shiftBy(int millis) {
        // Only the timestamp moves: 1000 shifted by 250 gives 1250, and the int sum wraps instead
        // of throwing; the new event gets its own copy of the ids.
        return new AbortCriteriaEvent(getTimestamp() + millis, getCriteriaCount(), getCriteriaIds(), getDescription());
    }

    @Override
    public int hashCode() {
        int hash = super.hashCode();
        hash = 79 * hash + this.criteriaCount;
        hash = 79 * hash + Arrays.hashCode(this.criteriaIds);
        hash = 79 * hash + Objects.hashCode(this.description);
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) { return false; }
        if (getClass() != obj.getClass()) { return false; }
        final AbortCriteriaEvent other = (AbortCriteriaEvent) obj;
        if (this.criteriaCount != other.criteriaCount) { return false; }
        if (!Arrays.equals(this.criteriaIds, other.criteriaIds)) { return false; }
        if (!Objects.equals(this.description, other.description)) { return false; }
        return super.equals(obj);
    }

    @Override
    public String toString() {
        return "AbortCriteriaEvent{" + "eventType=" + getEventType() + ", timestamp=" + getTimestamp() + ","
                + "criteriaCount=" + criteriaCount + ", criteriaIds=" + Arrays.toString(criteriaIds) + ", description=" + description + '}';
    }
}
