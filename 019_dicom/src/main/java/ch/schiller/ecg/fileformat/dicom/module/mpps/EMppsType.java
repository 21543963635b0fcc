package ch.schiller.ecg.fileformat.dicom.module.mpps;

/**
 * Type of MPPS message: INSERT or UPDATE. Do not mix up with {@link EMppsMode} which defines, if an N-CREATE or an N-SET message is
 * created. The two messages are completely different.
 *
 */
public enum EMppsType
{

	/** Insert an MPPS message */
	INSERT,

	/** Update an MPPS message */
	UPDATE;

}
