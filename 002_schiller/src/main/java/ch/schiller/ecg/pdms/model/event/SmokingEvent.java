/*
 * A SMOKING event holding three short values at a timestamp: smoking history, years smoked and
 * cigarettes per day. Shifting copies them into a new event at the moved timestamp. Equality and
 * hashing compare them before deferring to the base event.
 */
package ch.schiller.ecg.pdms.model.event;

import ch.schiller.ecg.data.EResolution;
import ch.schiller.ecg.data.event.EEventType;
import ch.schiller.ecg.data.event.Event;

public class SmokingEvent extends Event
{
	private final short smokingHistory;
	private final short smokingYears;
	private final short cigarettesPerDay;
	
	public SmokingEvent(int timestamp, short smokingHistory, short smokingYears, short cigarettesPerDay)
	{
		super(EEventType.SMOKING, timestamp);
		this.smokingHistory = smokingHistory;
		this.smokingYears = smokingYears;
		this.cigarettesPerDay = cigarettesPerDay;
	}

	public short getSmokingHistory()
	{
		return smokingHistory;
	}

	public short getSmokingYears()
	{
		return smokingYears;
	}

	public short getCigarettesPerDay()
	{
		return cigarettesPerDay;
	}
	
	/**
	 * The resolution is fixed to DECI for every instance and does not depend on the stored values.
	 */
	public EResolution getSmokingResolution()
	{
		return EResolution.DECI;
	}
	
	@Override
	public SmokingEvent shiftBy(int millis)
	{
		return new SmokingEvent(getTimestamp() + millis, getSmokingHistory(), getSmokingYears(), getCigarettesPerDay());
	}

	@Override
	public int hashCode()
	{
		int hash = super.hashCode();
		// Each short is widened to int and folded in with multiplier 29, after the base hash and
		// in field order.
		hash = 29 * hash + this.smokingHistory;
		hash = 29 * hash + this.smokingYears;
		hash = 29 * hash + this.cigarettesPerDay;
		return hash;
	}

	@Override
	public boolean equals(Object obj)
	{
		if(obj == null) {
			return false;
		}
		if(getClass() != obj.getClass()) {
			return false;
		}
		final SmokingEvent other = (SmokingEvent) obj;
		// Returns false at the first field that differs.
		if(this.smokingHistory != other.smokingHistory) {
			return false;
		}
		if(this.smokingYears != other.smokingYears) {
			return false;
		}
		if(this.cigarettesPerDay != other.cigarettesPerDay) {
			return false;
		}
		// Reached only when all three values match; the base comparison then decides.
		return super.equals(obj);
	}

	@Override
	public String toString()
	{
		return "SmokingEvent{" + "eventType=" + getEventType() + ", timestamp=" + getTimestamp() + ", smokingHistory=" + smokingHistory
				+ ", smokingYears=" + smokingYears + ", cigarettesPerDay=" + cigarettesPerDay + '}';
	}
	
	
}
