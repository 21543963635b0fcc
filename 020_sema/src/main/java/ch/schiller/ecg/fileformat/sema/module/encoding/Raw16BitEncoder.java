/*
 * Writes samples as raw 3-byte entries, a 16-bit value followed by its state byte, matching what
 * Raw16BitDecoder reads. Samples are processed in chunks of at most bufferSize samples. Each chunk
 * is copied into int and byte buffers and packed into one ByteBuffer ordered by the configured
 * byte order. These buffers are shared by every call on one instance.
 */
package ch.schiller.ecg.fileformat.sema.module.encoding;

import ch.schiller.ecg.data.sample.ISampleList2D;
import ch.schiller.ecg.data.sample.meta.SignalMetaData2D;
import ch.schiller.ecg.fileformat.sema.entity.EByteOrder;

import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public final class Raw16BitEncoder implements IEncoder<ISampleList2D>
{
	private static final int SAMPLE_SIZE_IN_BYTES = Short.BYTES;

	private final int bufferSize;
	private final int[] sampleBuffer;
	private final byte[] stateBuffer;
	private final ByteBuffer intermediateBuffer;

	public Raw16BitEncoder(SignalMetaData2D metaData, EByteOrder byteOrder, int bufferSize)
	{
		if (metaData.getSignalBandwidth().getBits() < 0 || metaData.getSignalBandwidth().getBits() > 16)
			throw new IllegalArgumentException("Meta data must be > 0 && <= 16-bit: " + metaData);

		this.bufferSize = bufferSize;
		// Sized for one chunk: bufferSize samples times the signal count. intermediateBuffer adds
		// 3 bytes per entry.
		sampleBuffer = new int[bufferSize * metaData.getSignalCount()];
		stateBuffer = new byte[bufferSize * metaData.getSignalCount()];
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
			// bufferSize must be positive. For example, 250 samples with bufferSize 100 are
			// written as chunks of 100, 100 and 50, while a zero size would never reduce
			// sampleCount.
			final int chunkSize = Math.min(sampleCount, bufferSize);
			sampleList2D.getInterleaved(chunkSampleIdx, chunkSize, sampleBuffer, stateBuffer, 0, null, 0);
			chunkSampleIdx += chunkSize;
			sampleCount -= chunkSize;

			fillBuffer16Bit(sampleBuffer, stateBuffer, chunkSize * signalCount, intermediateBuffer);

			output.write(intermediateBuffer.array(), 0, intermediateBuffer.position());
		}
	}

	private void fillBuffer16Bit(int[] samples, byte[] states, final int length, ByteBuffer buffer)
	{
		// Rewinding resets the position to 0, so after filling, the position equals the chunk's
		// byte count, which encode then writes from the backing array.
		buffer.rewind();
		for (int index = 0; index < length; index++)
		{
			// Only the low 16 bits are kept, so 70000 becomes 4464.
			final short value = (short) samples[index];
			buffer.putShort(value);
			buffer.put(states[index]);
		}
	}
}
