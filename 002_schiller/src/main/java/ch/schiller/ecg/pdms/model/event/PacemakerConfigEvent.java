/*
 * A PACEMAKER_CONFIG event that records the lead selection active at a timestamp. The nested enum
 * maps short indexes -1 to 5 onto selections, and its lookup throws NoSuchElementException for any
 * other index. Shifting, equality and hashing use the selection together with the base event.
 */
package ch.schiller.ecg.pdms.model.event;

import ch.schiller.ecg.data.event.EEventType;
import ch.schiller.ecg.data.event.Event;

import java.util.NoSuchElementException;
import java.util.Objects;

public class PacemakerConfigEvent extends Event
{
	private final ELeadSelection leadSelection;
	
	public PacemakerConfigEvent(int timestamp, ELeadSelection leadSelection)
	{
		super(EEventType.PACEMAKER_CONFIG, timestamp);
		this.leadSelection = leadSelection;
	}

	@Override
	public Event shiftBy(int milliseconds)
	{
		return new PacemakerConfigEvent(getTimestamp() + milliseconds, getLeadSelection());
	}

	public ELeadSelection getLeadSelection()
	{
		return leadSelection;
	}

	public static enum ELeadSelection
	{
		/**
		 * INVALID has index -1, so a stored -1 resolves to INVALID instead of throwing.
		 */
		INVALID((short) -1), AUTO((short) 0), F_R((short) 1), F_C1((short) 2), C6_R((short) 3), C6_C1((short) 4), R_C1_F_C6((short) 5);

		private final short index;

		private ELeadSelection(short index)
		{
			this.index = index;
		}

		public short getIndex()
		{
			return index;
		}
		
		public static ELeadSelection fromIndex(short index)
		{
			for(ELeadSelection s : values())
				if(s.getIndex() == index)
					return s;
			throw new NoSuchElementException("Undefined lead selection for index " + index);
		}
	}

	@Override
	public int hashCode()
	{
		int hash = super.hashCode();
		// Objects.hashCode lets a null selection contribute 0.
		hash = 59 * hash + Objects.hashCode(this.leadSelection);
		return hash;
	}

	@Override
	public boolean equals(Object obj)
	{
		if(this == obj)
			return true;
		if(obj == null)
			return false;
		if(getClass() != obj.getClass())
			return false;
		final PacemakerConfigEvent other = (PacemakerConfigEvent) obj;
		// Enum constants compare by identity, and two null selections count as equal.
		if(this.leadSelection != other.leadSelection)
			return false;
		return super.equals(obj);
	}
}
