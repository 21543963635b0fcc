package ch.schiller.ecg.pdms.model;

/**
 * Stored and Edited are both initial states; which one applies depends on how the recording was
 * created.
 */
public enum ERecordingState 
{
	/**
	 * Initial state of a recording created by scheduled work item
	 */
	Stored,
	
	/**
	 * Initial state of a recording created by imported recording
	 */
	Edited,
	
	/**
	 * State of a recording that was validated.
	 */
	Validated,
	
	/**
	 * State of a recording that was revalidated (changed after validation and validated again).
	 */
	Revalidated,
	
	/**
	 * State of a recording that was set to rejected.
	 */
	Rejected;
}
