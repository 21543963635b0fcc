/*
 * An END_SUBRECORD event that is tied to a file number through FileReferenceEvent; shifting moves
 * only the timestamp.
 */
package ch.schiller.ecg.pdms.model.event;

import ch.schiller.ecg.data.event.EEventType;

import javax.annotation.concurrent.Immutable;

@Immutable
public final class EndSubrecordEvent extends FileReferenceEvent
{
	public EndSubrecordEvent(int timestamp, short fileNumber)
	{
		super(EEventType.END_SUBRECORD, timestamp, fileNumber);
	}

	@Override
	public EndSubrecordEvent shiftBy(int millis)
	{
		// The file number is carried over unchanged, so shifting timestamp 1000 by 250 gives 1250
		// with the same file.
		return new EndSubrecordEvent(getTimestamp() + millis, getFileNumber());
	}

	@Override
	public String toString()
	{
		return "EndSubrecordEvent{" + "eventType=" + getEventType() + ", timestamp=" + getTimestamp() 
				+ ", fileNumber=" + getFileNumber() + '}';
	}	
}
