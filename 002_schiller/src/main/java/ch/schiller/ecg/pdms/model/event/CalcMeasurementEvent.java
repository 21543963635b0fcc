/*
 * Marks a calculate-measurements event that refers to a file by number; its state lives in
 * FileReferenceEvent, and shiftBy moves only the timestamp while keeping that file number.
 */
package ch.schiller.ecg.pdms.model.event;

import ch.schiller.ecg.data.event.EEventType;

import javax.annotation.concurrent.Immutable;

@Immutable
public final class CalcMeasurementEvent extends FileReferenceEvent {

    public CalcMeasurementEvent(int timestamp, short fileNumber) {
        super(EEventType.CALCULATE_MEASUREMENTS, timestamp, fileNumber);
    }
    
    @Override
    public CalcMeasurementEvent shiftBy(int millis) {
        return new CalcMeasurementEvent(getTimestamp() + millis, getFileNumber());
    }

    @Override
    public String toString() {
        return "CalcMeasurementEvent{" + "eventType=" + getEventType() + ", timestamp=" + getTimestamp() + ", fileNumber=" + getFileNumber() + '}';
    }
}
