/*
 * Records the pacer operation state together with its current and frequency at a timestamp, as a
 * PACER_OPERATION_STATE event. All three values are copied unchanged into the shifted event and
 * take part in equality, hashing and the text form.
 */
package ch.schiller.ecg.pdms.model.event;

import ch.schiller.ecg.data.event.EEventType;
import ch.schiller.ecg.data.event.Event;

import java.util.Objects;

public class PacerOperationStateEvent extends Event
{
	/**
	 * May be null; hashCode goes through Objects.hashCode and equals compares by identity, so
	 * neither method fails on a null state.
	 */
	private final EPacerOperationState pacerOperationState;
	/**
	 * Current and frequency are kept as raw shorts; no unit or range check is applied in this
	 * class.
	 */
	private final short current;
	private final short frequency;


	/**
	 * Creates a new pacer operation state event.
	 * 
	 * @param timestamp the time stamp
	 * @param pacerOperationState the pacer operation state
	 * @param current the pacer current
	 * @param frequency the pacer frequency
	 */
	public PacerOperationStateEvent(int timestamp, EPacerOperationState pacerOperationState, short current, short frequency)
	{
		super(EEventType.PACER_OPERATION_STATE, timestamp);
		this.pacerOperationState = pacerOperationState;
		this.current = current;
		this.frequency = frequency;
	}

	public EPacerOperationState getPacerOperationState()
	{
		return pacerOperationState;
	}

	public short getCurrent()
	{
		return current;
	}

	public short getFrequency()
	{
		return frequency;
	}
	
	@Override
	public PacerOperationStateEvent shiftBy(int millis)
	{
		return new PacerOperationStateEvent(getTimestamp() + millis, getPacerOperationState(), getCurrent(), getFrequency());
	}

	@Override
	public int hashCode()
	{
		int hash = super.hashCode();
		hash = 37 * hash + Objects.hashCode(this.pacerOperationState);
		// The shorts widen to int before being folded in with multiplier 37, so a current of -1
		// adds -1 to the running hash.
		hash = 37 * hash + this.current;
		hash = 37 * hash + this.frequency;
		return hash;
	}

	@Override
	public boolean equals(Object obj)
	{
		// An event compared with itself returns true without checking any field.
		if(this == obj)
			return true;
		if(obj == null)
			return false;
		if(getClass() != obj.getClass())
			return false;
		final PacerOperationStateEvent other = (PacerOperationStateEvent) obj;
		if(this.pacerOperationState != other.pacerOperationState)
			return false;
		if(this.current != other.current)
			return false;
		if(this.frequency != other.frequency)
			return false;
		// Reached only when state, current and frequency all match; the base class comparison then
		// decides.
		return super.equals(obj);
	}

	@Override
	public String toString()
	{
		return "PacerOperationStateEvent{" + "eventType=" + getEventType() + ", timestamp=" + getTimestamp() + ",pacerOperationState=" + pacerOperationState
				+ ", current=" + current + ", frequency=" + frequency + '}';
	}

	
}
