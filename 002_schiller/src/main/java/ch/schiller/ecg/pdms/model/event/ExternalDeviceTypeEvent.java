/*
 * Records an external device type, a communication type ID and a name at a timestamp, as an
 * EXTERNAL_DEVICETYPE event. Shifting copies all three fields into a new event at the moved
 * timestamp. Equality and hashing combine these fields with the base event's own result.
 */
package ch.schiller.ecg.pdms.model.event;

import ch.schiller.ecg.data.event.EEventType;
import ch.schiller.ecg.data.event.Event;
import ch.schiller.ecg.pdms.model.EExternalDeviceType;

import java.util.Objects;

public class ExternalDeviceTypeEvent extends Event
{
	private final EExternalDeviceType externalDeviceType;
	private final short communicationTypeId;
	private final String name;

	public ExternalDeviceTypeEvent(int timestamp, EExternalDeviceType externalDeviceType, short communicationTypeId, String name)
	{
		super(EEventType.EXTERNAL_DEVICETYPE, timestamp);
		this.externalDeviceType = externalDeviceType;
		this.communicationTypeId = communicationTypeId;
		this.name = name;
	}

	@Override
	public Event shiftBy(int millis)
	{
		return new ExternalDeviceTypeEvent(getTimestamp() + millis, getExternalDeviceType(), getCommunicationTypeId(), getName());
	}

	public EExternalDeviceType getExternalDeviceType()
	{
		return externalDeviceType;
	}

	public short getCommunicationTypeId()
	{
		return communicationTypeId;
	}

	public String getName()
	{
		return name;
	}

	@Override
	public String toString()
	{
		return "ExternalDeviceTypeEvent{" + "eventType=" + getEventType() + ", timestamp=" + getTimestamp() + ",externalDeviceType="
				+ getExternalDeviceType() + ", communicationTypeId=" + communicationTypeId + ", name=" + name + '}';
	}

	@Override
	public int hashCode()
	{
		int hash = super.hashCode();
		// A null device type contributes 0, the same way Objects.hashCode treats the null name
		// below.
		hash = 59 * hash + (this.externalDeviceType != null ? this.externalDeviceType.hashCode() : 0);
		hash = 59 * hash + this.communicationTypeId;
		hash = 59 * hash + Objects.hashCode(this.name);
		return hash;
	}

	@Override
	public boolean equals(Object obj)
	{
		if(obj == null)
			return false;
		if(getClass() != obj.getClass())
			return false;
		final ExternalDeviceTypeEvent other = (ExternalDeviceTypeEvent) obj;
		// Enum constants are compared by identity, so two null device types count as equal.
		if(this.externalDeviceType != other.externalDeviceType)
			return false;
		if(this.communicationTypeId != other.communicationTypeId)
			return false;
		if(!Objects.equals(this.name, other.name))
			return false;
		// The own fields are checked first, and the base class comparison decides only when all
		// three match.
		return super.equals(obj);
	}
}
