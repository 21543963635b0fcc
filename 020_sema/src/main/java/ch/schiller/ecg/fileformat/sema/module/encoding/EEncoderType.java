/*
 * Lists the two sample encodings, RAW and COMPACT, as plain constants.
 */
package ch.schiller.ecg.fileformat.sema.module.encoding;

public enum EEncoderType
{
	RAW,
	COMPACT
}
