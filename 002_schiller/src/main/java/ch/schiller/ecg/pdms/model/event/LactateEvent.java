/*
 * Holds a LACTATE measurement as a short scaled by 100, together with a free-text description, and
 * converts it back to a decimal on request. Shifting, equality and hashing all use the raw scaled
 * short, not the converted value.
 */
package ch.schiller.ecg.pdms.model.event;

import ch.schiller.ecg.data.event.EEventType;
import ch.schiller.ecg.data.event.Event;

import java.math.BigDecimal;
import java.util.Objects;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public final class LactateEvent extends Event
{
	private final short lactateMeasurement;
	private final String description;

	/**
	 * 
	 * @param lactateMeasurement the lactate measurement, multiplied by 100 to get rid of fractional values
	 * @param description a string describing the situation when measuring the lactate value
	 */
	public LactateEvent(int timestamp, short lactateMeasurement, String description)
	{
		super(EEventType.LACTATE, timestamp);
		this.lactateMeasurement = lactateMeasurement;
		this.description = description;
	}

	public short getLactateMeasurement()
	{
		return lactateMeasurement;
	}
	
	public BigDecimal getConvertedLactateMeasurement()
	{
		// -1 marks a missing measurement and yields null rather than -0.01.
		if(lactateMeasurement == -1)
			return null;
		// Dividing by 100 restores the fraction, for example 245 becomes 2.45; the division always
		// terminates, so BigDecimal.divide does not throw here.
		return new BigDecimal(lactateMeasurement).divide(new BigDecimal(100));
	}

	/**
	 * Returns the string describing the measurement.
	 * @return the description
	 */
	public String getDescription()
	{
		return description;
	}
	
	@Override
	public Event shiftBy(int milliseconds)
	{
		return new LactateEvent(getTimestamp() + milliseconds, getLactateMeasurement(), getDescription());
	}
	
	@Override
	public int hashCode()
	{
		int hash = super.hashCode();
		// The short is widened to int and folded in after the base hash with multiplier 13.
		hash = 13 * hash + this.lactateMeasurement;
		hash = 13 * hash + Objects.hashCode(this.description);
		return hash;
	}
	
	@Override
	public boolean equals(Object obj)
	{
		if(obj == null)
			return false;
		if(getClass() != obj.getClass())
			return false;
		final LactateEvent other = (LactateEvent) obj;
		if(this.lactateMeasurement != other.lactateMeasurement)
			return false;
		if(!Objects.equals(this.description, other.description))
			return false;
		return super.equals(obj);
	}

	@Override
	public String toString()
	{
		// Only the measurement and description appear in this text, not the event type or
		// timestamp.
		return "LactateEvent{" + "lactateMeasurement=" + lactateMeasurement + ", description=" + description + '}';
	}
}
