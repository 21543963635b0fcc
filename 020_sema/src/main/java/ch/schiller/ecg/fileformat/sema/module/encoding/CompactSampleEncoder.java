/*
 * Writes one compact block whose layout matches one block read by CompactSampleDecoder. The block
 * starts with the sample count as a 32-bit int in the configured byte order. Then, for each
 * signal, its values follow as deltas in the 7-bit variable-length code, and its states follow as
 * run-length tuples.
 */
package ch.schiller.ecg.fileformat.sema.module.encoding;

import ch.schiller.ecg.data.sample.ISampleList2D;
import ch.schiller.ecg.fileformat.sema.entity.EByteOrder;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Objects;

public class CompactSampleEncoder implements IEncoder<ISampleList2D>
{
	private final EByteOrder byteOrder;

	public CompactSampleEncoder(EByteOrder byteOrder)
	{
		this.byteOrder = Objects.requireNonNull(byteOrder);
	}

	@Override
	public void encode(ISampleList2D inputData, DataOutputStream dataOut) throws IOException
	{
		final int sampleCount = inputData.getSampleCount();
		writeInt(dataOut, sampleCount);

		// Values and states of a signal are written back to back, signal by signal, which is the
		// order the decoder reads them in.
		for (int signalIdx = 0; signalIdx < inputData.getSignalCount(); signalIdx++)
		{
			encodeSamples(inputData, signalIdx, 0, sampleCount, dataOut);
			encodeStates(inputData, signalIdx, 0, sampleCount, dataOut);
		}
	}

	private void writeInt(DataOutputStream dataOut, int value) throws IOException
	{
		dataOut.writeInt(byteOrder == EByteOrder.BIG_ENDIAN ? value : Integer.reverseBytes(value));
	}

	private void encodeSamples(ISampleList2D samples, int signalIdx, int startSampleIdx, int count, OutputStream output) throws IOException
	{
		// A new writer per signal starts from 0, so values 10, 12, 11 are written as deltas 10, 2,
		// -1, one byte each.
		CompactSampleIO.CompactSampleWriter sampleWriter = CompactSampleIO.createWriter(output);
		int sampleIdx = startSampleIdx;
		final int max = sampleIdx + count;

		for (; sampleIdx < max; sampleIdx++)
			sampleWriter.pushSample(samples.getValue(sampleIdx, signalIdx));
	}

	private void encodeStates(ISampleList2D samples, int signalIdx, int startSampleIdx, int count, OutputStream output) throws IOException
	{
		RunLengthStateEncoder stateWriter = new RunLengthStateEncoder(output);
		int sampleIdx = startSampleIdx;
		final int max = sampleIdx + count;

		for (; sampleIdx < max; sampleIdx++)
			stateWriter.pushValue(samples.getState(sampleIdx, signalIdx));

		// Without flush the last run stays held in the encoder and is never written, leaving the
		// decoder short of states.
		stateWriter.flush();
	}
}
