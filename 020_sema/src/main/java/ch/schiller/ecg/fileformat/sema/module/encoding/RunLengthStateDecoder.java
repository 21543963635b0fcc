/*
 * Expands run-length tuples, each a compact-coded run length followed by a state byte, into one
 * state per call. Runs of zero or negative length are skipped, and the current run carries over
 * between calls.
 */
package ch.schiller.ecg.fileformat.sema.module.encoding;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Objects;

final class RunLengthStateDecoder
{
	private final InputStream input;
	private long runLength;
	private byte state;

	public RunLengthStateDecoder(InputStream input)
	{
		this.input = Objects.requireNonNull(input);
	}

	public byte nextValue() throws IOException
	{
		while (runLength <= 0)
		{
			runLength = CompactSampleIO.decodeValue(input);
			final int newState = input.read();
			if (runLength == -1 || newState == -1)
				throw new EOFException("EOF when reading state value");

			state = (byte) newState;
		}

		runLength--;
		return state;
	}
}
