/*
 * Writes samples as raw 5-byte entries, a 32-bit value followed by its state byte, which is the
 * layout Raw32BitDecoder reads. Samples go out in chunks of at most bufferSize samples through
 * buffers shared by every call on one instance. The byte order is set once on the ByteBuffer.
 */
package ch.schiller.ecg.fileformat.sema.module.encoding;

import ch.schiller.ecg.data.sample.ISampleList2D;
import ch.schiller.ecg.data.sample.meta.SignalMetaData2D;
import ch.schiller.ecg.fileformat.sema.entity.EByteOrder;

import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public final class Raw32BitEncoder implements IEncoder<ISampleList2D>
{
	private static final int SAMPLE_SIZE_IN_BYTES = Integer.BYTES;

	private final int bufferSize;
	private final int[] sampleBuffer;
	private final byte[] stateBuffer;
	private final ByteBuffer intermediateBuffer;

	public Raw32BitEncoder(SignalMetaData2D metaData, EByteOrder byteOrder, int bufferSize)
	{
		if (metaData.getSignalBandwidth().getBits() > 32)
			throw new IllegalArgumentException("Meta data must be <= 32-bit: " + metaData);

		this.bufferSize = bufferSize;
		sampleBuffer = new int[bufferSize * metaData.getSignalCount()];
		stateBuffer = new byte[bufferSize * metaData.getSignalCount()];
		// Each entry takes 4 value bytes plus 1 state byte, so bufferSize 100 with 2 signals gives
		// 1000 bytes.
		intermediateBuffer = ByteBuffer.allocate(sampleBuffer.length * SAMPLE_SIZE_IN_BYTES + stateBuffer.length);
		intermediateBuffer.order(byteOrder.getEndianess());
	}

	@Override
	public void encode(ISampleList2D sampleList2D, DataOutputStream output) throws IOException
	{
		int sampleCount = sampleList2D.getSampleCount();
		final int signalCount = sampleList2D.getSignalCount();
		int chunkSampleIdx = 0;

		while (sampleCount > 0)
		{
			// Chunk sizes follow the remaining count, and an empty list writes nothing. bufferSize
			// must be positive for the loop to end.
			final int chunkSize = Math.min(sampleCount, bufferSize);
			sampleList2D.getInterleaved(chunkSampleIdx, chunkSize, sampleBuffer, stateBuffer, 0, null, 0);
			chunkSampleIdx += chunkSize;
			sampleCount -= chunkSize;

			fillBuffer32Bit(sampleBuffer, stateBuffer, chunkSize * signalCount, intermediateBuffer);

			output.write(intermediateBuffer.array(), 0, intermediateBuffer.position());
		}
	}

	private void fillBuffer32Bit(int[] samples, byte[] states, final int length, ByteBuffer buffer)
	{
		// Writing restarts at 0 for each chunk, so the position marks how many bytes encode sends;
		// 50 samples of 2 signals give 500.
		buffer.rewind();
		for (int index = 0; index < length; index++)
		{
			buffer.putInt(samples[index]);
			buffer.put(states[index]);
		}
	}
}
