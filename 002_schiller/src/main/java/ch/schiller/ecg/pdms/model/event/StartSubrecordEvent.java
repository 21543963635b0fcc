/*
 * Abstract base for events that open a subrecord: it fixes the type to START_SUBRECORD and passes
 * on the file number.
 */
package ch.schiller.ecg.pdms.model.event;

import ch.schiller.ecg.data.event.EEventType;

public abstract class StartSubrecordEvent extends FileReferenceEvent {

    public StartSubrecordEvent(int timestamp, short fileNumber) {
        super(EEventType.START_SUBRECORD, timestamp, fileNumber);
    }
}
