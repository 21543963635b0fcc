/*
 * An immutable start-of-subrecord event that holds a timestamp and a file number. It can make a
 * time-shifted copy of itself and prints its type, timestamp and file number for debugging.
 */
package ch.schiller.ecg.pdms.model.event.monitoring;

import ch.schiller.ecg.data.event.Event;
import ch.schiller.ecg.pdms.model.event.StartSubrecordEvent;

import javax.annotation.concurrent.Immutable;

@Immutable
public final class StartMonitoringSubrecordEvent extends StartSubrecordEvent {

    public StartMonitoringSubrecordEvent(int timestamp, short fileNumber) {
        super(timestamp, fileNumber);
    }

    @Override
    public Event shiftBy(int milliseconds) {
        // Builds a new event instead of changing this one, so the object stays immutable. The file
        // number is kept as it is, so shifting an event at 1000 ms by 250 gives 1250 ms with the
        // same file number.
        return new StartMonitoringSubrecordEvent(getTimestamp() + milliseconds, getFileNumber());
    }

    @Override
    public String toString() {
        return "StartMonitoringSubrecordEvent{" +
                "eventType=" + getEventType() +
                ", timestamp=" + getTimestamp() +
                ", fileNumber=" + getFileNumber() +
                '}';
    }
}
