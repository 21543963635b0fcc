/*
 * Marks the start of one exercise-step subrecord by adding a step type, and an index within that
 * type, to the inherited file number and START_SUBRECORD type. The three-argument constructor
 * fills in index 0. shiftBy, equals and hashCode each carry both added fields.
 */
package ch.schiller.ecg.pdms.model.event.exercise;

import ch.schiller.ecg.pdms.model.EExerciseStepType;
import ch.schiller.ecg.pdms.model.event.StartSubrecordEvent;

import javax.annotation.concurrent.Immutable;

/**
 * The annotation only documents immutability: every field is final, and shiftBy returns a new
 * instance rather than changing this one.
 */
@Immutable
public final class StartExerciseSubrecordEvent extends StartSubrecordEvent {

    private final EExerciseStepType stepType;
    private final int stepTypeIndex;

    public StartExerciseSubrecordEvent(int timestamp, short fileNumber, EExerciseStepType stepType) {
        // Defaults the index to 0, so an event built this way equals one built with an explicit
        // index of 0.
        this(timestamp, fileNumber, stepType, 0);
    }

    public StartExerciseSubrecordEvent(int timestamp, short fileNumber, EExerciseStepType stepType, int stepTypeIndex) {
        super(timestamp, fileNumber);
        this.stepType = stepType;
        this.stepTypeIndex = stepTypeIndex;
    }

    @Override
    public StartSubrecordEvent shiftBy(int millis) {
        // Declared to return StartSubrecordEvent, so a caller needing the step getters must cast.
        // The int timestamp addition wraps on overflow.
        return new StartExerciseSubrecordEvent(getTimestamp() + millis, getFileNumber(), getStepType(), getStepTypeIndex());
    }

    public EExerciseStepType getStepType() {
        return stepType;
    }

    public int getStepTypeIndex() {
        return stepTypeIndex;
    }

    @Override
    public boolean equals(Object obj) {
        if(obj == null)
            return false;
        if(getClass() != obj.getClass())
            return false;
        final StartExerciseSubrecordEvent other = (StartExerciseSubrecordEvent)obj;
        if(this.stepType != other.stepType)
            return false;
        if(this.stepTypeIndex != other.stepTypeIndex)
            return false;
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        int hash = super.hashCode();
        // Uses multiplier 53. With parent hash 0 and index 2, the result is 53 times the step
        // type's hash, plus 2.
        hash = 53 * hash + this.stepType.hashCode();
        hash = 53 * hash + this.stepTypeIndex;
        return hash;
    }

    @Override
    public String toString() {
        return "StartExerciseSubrecordEvent{" +
                "eventType=" + getEventType() +
                ", timestamp=" + getTimestamp() +
                ", fileNumber=" + getFileNumber() +
                ", stepType=" + stepType +
                ", stepTypeIndex=" + stepTypeIndex +
                '}';
    }
}
