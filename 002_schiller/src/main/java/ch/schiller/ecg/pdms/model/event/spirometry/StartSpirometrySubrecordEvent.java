/*
 * Marks the start of a spirometry subrecord by adding a step type to the timestamp and file number
 * kept by StartSubrecordEvent. Instances never change; shiftBy builds a new event with the moved
 * timestamp and the same file number and step type, and equality and hashing add the step type to
 * the parent's checks.
 */
package ch.schiller.ecg.pdms.model.event.spirometry;

import ch.schiller.ecg.data.event.Event;
import ch.schiller.ecg.pdms.model.ESpirometryStepType;
import ch.schiller.ecg.pdms.model.event.StartSubrecordEvent;

import java.util.Objects;

import javax.annotation.concurrent.Immutable;

/**
 * Denotes a start marker at the beginning of a spirometry subrecord.
 *
 */
@Immutable
public class StartSpirometrySubrecordEvent extends StartSubrecordEvent {

    private final ESpirometryStepType stepType;

    public StartSpirometrySubrecordEvent(final int timestamp, final short fileNumber, final ESpirometryStepType stepType) {
        super(timestamp, fileNumber);
        this.stepType = stepType;
    }

    /**
     * Returns the type of the test step that started at the time of this event.
     *
     * @return type of subsequent test segment
     */
    public ESpirometryStepType getStepType() {
        return this.stepType;
    }

    @Override
    public Event shiftBy(final int milliseconds) {
        return new StartSpirometrySubrecordEvent(this.getTimestamp() + milliseconds, this.getFileNumber(), this.stepType);
    }

    @Override
    public int hashCode() {
        int hash = super.hashCode();
        // Objects.hashCode yields 0 for a null step type, so such events still hash.
        hash = 53 * hash + Objects.hashCode(this.stepType);
        return hash;
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == null) {
            return false;
        }
        // Requiring the exact class keeps a plain StartSubrecordEvent with equal timestamp and
        // file number from equaling this event.
        if (this.getClass() != obj.getClass()) {
            return false;
        }

        final StartSpirometrySubrecordEvent other = (StartSpirometrySubrecordEvent) obj;
        // Enum constants are singletons, so reference comparison suffices and also covers null.
        if (this.stepType != other.stepType) {
            return false;
        }
        return super.equals(obj);
    }

    @Override
    public String toString() {
        return "StartSpirometrySubrecordEvent{"
                + "eventType=" + this.getEventType()
                + ", timestamp=" + this.getTimestamp()
                + ", fileNumber=" + this.getFileNumber()
                + ", stepType=" + this.stepType
                + '}';
    }

}
