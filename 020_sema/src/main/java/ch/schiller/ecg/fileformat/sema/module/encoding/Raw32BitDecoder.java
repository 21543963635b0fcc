/*
 * Reads raw 32-bit samples, taking the remaining stream as 5-byte entries: a 32-bit value followed
 * by a state byte, signal by signal within each sample. The sample count comes from the available
 * byte count, so it can be reported without reading. The values are then set one by one into a
 * filled array of that size.
 */
package ch.schiller.ecg.fileformat.sema.module.encoding;

import ch.schiller.ecg.data.sample.IMutableSampleList2D;
import ch.schiller.ecg.data.sample.MutableSampleArray2D;
import ch.schiller.ecg.data.sample.meta.SignalMetaData2D;
import ch.schiller.ecg.fileformat.sema.entity.EByteOrder;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.OptionalInt;

public final class Raw32BitDecoder implements ISampleList2DDecoder
{
	public static final int INT32_BLOCKSIZE = Integer.BYTES + Byte.BYTES;

	private final SignalMetaData2D metaData;
	private final EByteOrder byteOrder;

	public Raw32BitDecoder(SignalMetaData2D metaData, EByteOrder byteOrder)
	{
		if (metaData.getSignalBandwidth().getBits() > 32)
			throw new IllegalArgumentException("Meta data must be <= 32-bit: " + metaData);

		this.metaData = metaData;
		this.byteOrder = byteOrder;
	}

	@Override
	public IMutableSampleList2D decode(DataInputStream inputStream) throws IOException
	{
		final MutableSampleArray2D sampleList = MutableSampleArray2D.createFilledArray(metaData, readSampleCount(inputStream));
		fill32BitData(inputStream, sampleList);
		return sampleList;
	}

	@Override
	public OptionalInt decodeSampleCountOnly(DataInputStream inputStream) throws IOException
	{
		return OptionalInt.of(readSampleCount(inputStream));
	}

	private int readSampleCount(DataInputStream inputStream) throws IOException
	{
		// For example, 3 signals and 150 available bytes give 30 entries and 10 samples; a length
		// not divisible by 5 is rejected.
		int byteCount = inputStream.available();
		if (byteCount % INT32_BLOCKSIZE != 0)
			throw new IOException("Invalid data block length");

		return byteCount / INT32_BLOCKSIZE / metaData.getSignalCount();
	}

	private void fill32BitData(DataInputStream inputStream, IMutableSampleList2D sampleList) throws IOException
	{
		for (int sampleIdx = 0; sampleIdx < sampleList.getSampleCount(); sampleIdx++)
			for (int signalIdx = 0; signalIdx < sampleList.getSignalCount(); signalIdx++)
			{
				// The value must be read before its state byte to match the entry layout.
				sampleList.setValue(sampleIdx, signalIdx, readInt(inputStream));
				sampleList.setState(sampleIdx, signalIdx, inputStream.readByte());
			}
	}

	private int readInt(DataInputStream inputStream) throws IOException
	{
		// DataInputStream reads big-endian, so for any other order the bytes are reversed; 01 00
		// 00 00 then gives 1 instead of 16777216.
		int value = inputStream.readInt();
		return byteOrder == EByteOrder.BIG_ENDIAN ? value : Integer.reverseBytes(value);
	}
}
