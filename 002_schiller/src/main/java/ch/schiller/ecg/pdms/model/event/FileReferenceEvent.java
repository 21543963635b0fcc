package ch.schiller.ecg.pdms.model.event;

import ch.schiller.ecg.data.event.EEventType;
import ch.schiller.ecg.data.event.Event;

/**
 * Base for events that refer to a stored file of the recording by its number. Equality and
 * hashing include the file number.
 */
public abstract class FileReferenceEvent extends Event {

    private final short fileNumber;

    protected FileReferenceEvent(EEventType eventType, int timestamp, short fileNumber) {
        super(eventType, timestamp);
        this.fileNumber = fileNumber;
    }

    public short getFileNumber() {
        return fileNumber;
    }

    @Override
    public int hashCode() {
        // The short widens to int, so a negative file number lowers the hash. For example, a super
        // hash of 10 and file number 3 give 893.
        return 89 * super.hashCode() + this.fileNumber;
    }

    @Override
    public boolean equals(Object obj) {
        if (!super.equals(obj)) {
            return false;
        }
        // super.equals must reject objects that are not FileReferenceEvents, or this cast throws.
        return this.fileNumber == ((FileReferenceEvent) obj).fileNumber;
    }
}
