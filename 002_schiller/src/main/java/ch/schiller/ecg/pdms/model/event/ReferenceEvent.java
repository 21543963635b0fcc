/*
 * Abstract base for REFERENCE events, which point to a file number through FileReferenceEvent.
 */
package ch.schiller.ecg.pdms.model.event;

import ch.schiller.ecg.data.event.EEventType;

public abstract class ReferenceEvent extends FileReferenceEvent
{
	public ReferenceEvent(int timestamp, short fileNumber)
	{
		super(EEventType.REFERENCE, timestamp, fileNumber);
	}
}
