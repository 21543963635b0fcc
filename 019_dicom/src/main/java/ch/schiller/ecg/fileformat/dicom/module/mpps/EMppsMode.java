package ch.schiller.ecg.fileformat.dicom.module.mpps;

/**
 * This enumeration is used to define whether an N-CREATE message (MPPS - Procedure step start) or an N-SET message (MPPS -
 * Procedure step completion and discontinuation) is created. Do not mix up with {@link EMppsType} which defines, if an insert or
 * an update of an MPPS message is performed. The two messages are completely different.
 *
 */
public enum EMppsMode
{

	/** N-Create message */
	N_CREATE,

	/** N-Set message */
	N_SET;

}
