/*
 * Immutable EXERCISE_RECORD_CONFIG event that adds an exercise type, a protocol string and a short
 * last J-point value to the base timestamp. shiftBy yields a copy with a moved timestamp, and
 * equals and hashCode both include all three fields plus the inherited state.
 */
package ch.schiller.ecg.pdms.model.event.exercise;

import ch.schiller.ecg.data.event.EEventType;
import ch.schiller.ecg.data.event.Event;
import ch.schiller.ecg.pdms.model.EExerciseType;

import java.util.Objects;

public class ExerciseRecordConfigEvent extends Event {
    private final short lastJPoint;
    private final EExerciseType exerciseType;
    private final String protocol;

    public ExerciseRecordConfigEvent(int timestamp, short lastJPoint, EExerciseType exerciseType, String protocol) {
        super(EEventType.EXERCISE_RECORD_CONFIG, timestamp);
        this.lastJPoint = lastJPoint;
        this.exerciseType = exerciseType;
        this.protocol = protocol;
    }

    public short getLastJPoint() {
        return lastJPoint;
    }

    public EExerciseType getExerciseType() {
        return exerciseType;
    }

    public String getProtocol() {
        return protocol;
    }

    @Override
    public Event shiftBy(int millis) {
        // Declared to return Event, so callers receive the base type and must cast to reach the
        // getters. The int timestamp addition wraps on overflow.
        return new ExerciseRecordConfigEvent(getTimestamp() + millis, getLastJPoint(), getExerciseType(), getProtocol());
    }

    @Override
    public int hashCode() {
        int hash = super.hashCode();
        // Uses multiplier 43, and the short is widened and added directly. With parent hash 2 and
        // lastJPoint 10 the first step gives 43*2 + 10 = 96.
        hash = 43 * hash + this.lastJPoint;
        hash = 43 * hash + (this.exerciseType != null ? this.exerciseType.hashCode() : 0);
        hash = 43 * hash + Objects.hashCode(this.protocol);
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        // A null argument or any other runtime class is rejected before the cast. The exercise
        // type compares by reference, and the protocol through Objects.equals, which tolerates
        // null.
        if (obj == null)
            return false;
        if (getClass() != obj.getClass()) {
            return false;
        }
        final ExerciseRecordConfigEvent other = (ExerciseRecordConfigEvent)obj;
        if (this.lastJPoint != other.lastJPoint)
            return false;
        if (this.exerciseType != other.exerciseType)
            return false;
        if (!Objects.equals(this.protocol, other.protocol))
            return false;
        return super.equals(obj);
    }

    @Override
    public String toString() {
        return "ExerciseRecordConfigEvent{" +
                "eventType=" + getEventType() +
                ", timestamp=" + getTimestamp() +
                ",lastJPoint=" + lastJPoint +
                ", type=" + exerciseType +
                ", protocol=" + protocol +
                '}';
    }
}
