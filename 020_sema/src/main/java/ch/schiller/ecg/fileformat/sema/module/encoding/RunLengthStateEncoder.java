/*
 * Collects equal consecutive states into runs and writes each run as a compact-coded length
 * followed by the state byte. A run is written only when the state changes or flush is called; for
 * example, states 0, 0, 5 give (2, 0), then (1, 5) on flush.
 */
package ch.schiller.ecg.fileformat.sema.module.encoding;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Objects;

final class RunLengthStateEncoder
{
	private final OutputStream output;
	private byte currentState;
	private int runLength;

	public RunLengthStateEncoder(OutputStream output)
	{
		this.output = Objects.requireNonNull(output);
	}

	public void pushValue(byte state) throws IOException
	{
		if (state != currentState)
		{
			if (runLength > 0)
				writeTuple();

			currentState = state;
			runLength = 1;
		}
		else
		{
			runLength++;
		}
	}

	public void flush() throws IOException
	{
		if (runLength > 0)
		{
			writeTuple();
			runLength = 0;
		}
	}

	private void writeTuple() throws IOException
	{
		CompactSampleIO.encodeValue(runLength, output);
		output.write(currentState);
	}
}
