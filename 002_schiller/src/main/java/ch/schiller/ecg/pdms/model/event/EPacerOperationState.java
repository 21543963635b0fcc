/*
 * Maps the numeric pacer operation state IDs 0, 1 and 2 onto enum constants, and its lookup throws
 * NoSuchElementException for any other ID.
 */
package ch.schiller.ecg.pdms.model.event;

import java.util.NoSuchElementException;

public enum EPacerOperationState
{
	Off(0),
	Fix(1),
	OnDemand(2);

	private final int id;

	private EPacerOperationState(int id)
	{
		this.id = id;
	}

	public int getId()
	{
		return id;
	}

	public static EPacerOperationState fromId(int id)
	{
		for(EPacerOperationState state : values())
			if(state.getId() == id)
				return state;
		throw new NoSuchElementException("Undefined pacer operation state for ID " + id);
	}

}
