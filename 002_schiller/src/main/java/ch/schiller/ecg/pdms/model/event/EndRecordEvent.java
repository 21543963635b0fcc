/*
 * Marks the end of a record as an END_RECORD event that carries only a timestamp; shifting builds
 * a new event and leaves the original unchanged.
 */
package ch.schiller.ecg.pdms.model.event;

import ch.schiller.ecg.data.event.EEventType;
import ch.schiller.ecg.data.event.Event;

public final class EndRecordEvent extends Event
{
	public EndRecordEvent(int timestamp)
	{
		super(EEventType.END_RECORD, timestamp);
	}

	@Override
	public EndRecordEvent shiftBy(int millis)
	{
		return new EndRecordEvent(getTimestamp() + millis);
	}

	@Override
	public String toString()
	{
		return "EndRecordEvent{" + "eventType=" + getEventType() + ", timestamp=" + getTimestamp() + '}';
	}
}
