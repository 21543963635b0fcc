/*
 * Reads raw 16-bit samples, taking the whole remaining stream as 3-byte entries: a 16-bit value
 * followed by a state byte, signal by signal within each sample. The sample count is derived from
 * the available byte count, so decodeSampleCountOnly reports it without consuming bytes. Values
 * are combined in the configured byte order and sign-extended from 16 bits.
 */
package ch.schiller.ecg.fileformat.sema.module.encoding;

import ch.schiller.ecg.data.sample.IMutableSampleList2D;
import ch.schiller.ecg.data.sample.MutableSampleArray2D;
import ch.schiller.ecg.data.sample.meta.SignalMetaData2D;
import ch.schiller.ecg.fileformat.sema.entity.EByteOrder;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.OptionalInt;

public final class Raw16BitDecoder implements ISampleList2DDecoder
{
	public static final int INT32_BLOCKSIZE = Integer.BYTES + Byte.BYTES;
	public static final int INT16_BLOCKSIZE = Short.BYTES + Byte.BYTES;

	private final SignalMetaData2D metaData;
	private final EByteOrder byteOrder;

	public Raw16BitDecoder(SignalMetaData2D metaData, EByteOrder byteOrder)
	{
		if (metaData.getSignalBandwidth().getBits() < 0 || metaData.getSignalBandwidth().getBits() > 16)
			throw new IllegalArgumentException("Meta data must be > 0 && <= 16-bit: " + metaData);
		this.metaData = metaData;
		this.byteOrder = byteOrder;
	}

	@Override
	public IMutableSampleList2D decode(DataInputStream inputStream) throws IOException
	{
		final MutableSampleArray2D sampleList = MutableSampleArray2D.createFilledArray(metaData, readSampleCount(inputStream));
		fill16BitData(inputStream, sampleList);
		return sampleList;
	}

	@Override
	public OptionalInt decodeSampleCountOnly(DataInputStream inputStream) throws IOException
	{
		return OptionalInt.of(readSampleCount(inputStream));
	}

	private int readSampleCount(DataInputStream inputStream) throws IOException
	{
		// available() must cover the whole block. For example, 2 signals and 600 bytes give 600 /
		// 3 = 200 entries and 100 samples, while 601 bytes are rejected.
		int byteCount = inputStream.available();
		if (byteCount % INT16_BLOCKSIZE != 0)
			throw new IOException("Invalid data block length");

		return byteCount / INT16_BLOCKSIZE / metaData.getSignalCount();
	}

	private void fill16BitData(DataInputStream inputStream, IMutableSampleList2D waveformList) throws IOException
	{
		// One buffer holds a full sample row, 3 bytes per signal, and readFully refills it for
		// each sample, throwing if the stream ends early.
		byte[] buffer = new byte[INT16_BLOCKSIZE * waveformList.getSignalCount()];
		for (int sampleIdx = 0; sampleIdx < waveformList.getSampleCount(); sampleIdx++)
		{
			inputStream.readFully(buffer);
			int i = 0;
			for (int signalIdx = 0; signalIdx < waveformList.getSignalCount(); signalIdx++)
			{
				int ch1 = buffer[i++] & 0xff;
				int ch2 = buffer[i++] & 0xff;
				byte state = buffer[i++];

				short value;
				// The short cast sign-extends, so little-endian bytes 34 12 give 0x1234 and FF FF
				// give -1.
				if (byteOrder == EByteOrder.LITTLE_ENDIAN)
					value = (short) ((ch2 << 8) + ch1);
				else
					value = (short) ((ch1 << 8) + ch2);

				waveformList.set(sampleIdx, signalIdx, value, state);
			}
		}
	}
}
