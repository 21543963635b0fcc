/*
 * Reference event tied to a file number that adds an exercise reference type and a description.
 * shiftBy keeps the file number, type and description and moves only the timestamp. Equality and
 * hashing add only the reference type to the inherited state, so the description takes no part in
 * them.
 */
package ch.schiller.ecg.pdms.model.event.exercise;

import ch.schiller.ecg.pdms.model.EExerciseReferenceType;
import ch.schiller.ecg.pdms.model.event.ReferenceEvent;

public class ExerciseReferenceEvent extends ReferenceEvent {
    private final EExerciseReferenceType referenceType;
    private final String description;

    public ExerciseReferenceEvent(int timestamp, short fileNumber, EExerciseReferenceType referenceType, String description) {
        super(timestamp, fileNumber);
        this.referenceType = referenceType;
        this.description = description;
    }

    @Override
    public ExerciseReferenceEvent shiftBy(int millis) {
        // Reads the fields directly rather than through the getters; the copy keeps the same file
        // number.
        return new ExerciseReferenceEvent(getTimestamp() + millis, getFileNumber(), referenceType, description);
    }

    public EExerciseReferenceType getReferenceType() {
        return referenceType;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public boolean equals(Object obj) {
        if(obj == null)
            return false;
        if(getClass() != obj.getClass())
            return false;
        final ExerciseReferenceEvent other = (ExerciseReferenceEvent)obj;
        if(this.referenceType != other.referenceType)
            return false;
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        int hash = super.hashCode();
        // Uses multiplier 53 over the parent hash, so for a parent hash of 1 the result is 53 plus
        // the type's hash.
        hash = 53 * hash + this.referenceType.hashCode();
        return hash;
    }

    @Override
    public String toString() {
        return "ExerciseReferenceEvent{" +
                "eventType=" + getEventType() +
                ", timestamp=" + getTimestamp() +
                ", fileNumber=" + getFileNumber() +
                ", referenceType=" + referenceType +
                ", description=" + description +
                '}';
    }
}
