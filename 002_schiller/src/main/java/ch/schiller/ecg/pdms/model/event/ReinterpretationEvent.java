/*
 * A REINTERPRETATION event identified by a date-time and a file number rather than by a position
 * in the record.
 */
package ch.schiller.ecg.pdms.model.event;

import ch.schiller.ecg.data.event.EEventType;

import java.time.ZonedDateTime;

import javax.annotation.concurrent.Immutable;

@Immutable
public final class ReinterpretationEvent extends DateTimeEvent
{
	/**
	 * Every instance is built with this timestamp; the date-time passed in is kept separately by
	 * DateTimeEvent.
	 */
	public static final int DEFAULT_TIMESTAMP = Integer.MAX_VALUE;

	private final short fileNumber;

	public ReinterpretationEvent(String dateTime, short fileNumber)
	{
		// The string is converted by fromDateTimeString first, so both constructors end in the
		// same state.
		this(fromDateTimeString(dateTime), fileNumber);
	}

	public ReinterpretationEvent(ZonedDateTime dateTime, short fileNumber)
	{
		super(EEventType.REINTERPRETATION, DEFAULT_TIMESTAMP, dateTime);
		this.fileNumber = fileNumber;
	}

	public short getFileNumber()
	{
		return fileNumber;
	}

	@Override
	public ReinterpretationEvent shiftBy(int millis)
	{
		// The shift amount is not used: the copy keeps DEFAULT_TIMESTAMP, the same date-time and
		// the same file number, so shifting by 5000 returns an event with identical fields.
		return new ReinterpretationEvent(getDateTime(), getFileNumber());
	}

	@Override
	public boolean equals(Object obj)
	{
		if(obj == null)
			return false;
		if(getClass() != obj.getClass())
			return false;
		final ReinterpretationEvent other = (ReinterpretationEvent) obj;
		if(this.fileNumber != other.fileNumber)
			return false;
		return super.equals(obj);
	}

	@Override
	public int hashCode()
	{
		int hash = super.hashCode();
		// The file number is folded in with multiplier 23 after the base hash.
		hash = 23 * hash + this.fileNumber;
		return hash;
	}

	@Override
	public String toString()
	{
		return "ReinterpretationEvent{" + "eventType=" + getEventType() + ", timestamp=" + getTimestamp() + ", fileNumber=" + fileNumber + ", dateTime="
				+ getDateTimeString() + '}';
	}
}
