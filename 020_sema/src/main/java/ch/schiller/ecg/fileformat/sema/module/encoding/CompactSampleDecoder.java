/*
 * Reads the compact sample format, in which each block holds a sample count and then, per signal,
 * delta-coded values followed by run-length-coded states. decode keeps reading blocks while the
 * stream still reports available bytes. A single block is returned as it is, and several blocks
 * are appended to one storage. The configured byte order affects only the 32-bit sample count.
 */
package ch.schiller.ecg.fileformat.sema.module.encoding;

import ch.schiller.ecg.data.sample.IMutableSampleList2D;
import ch.schiller.ecg.data.sample.MutableSampleArray2D;
import ch.schiller.ecg.data.sample.MutableSampleStorage2D;
import ch.schiller.ecg.data.sample.meta.SignalMetaData2D;
import ch.schiller.ecg.fileformat.sema.entity.EByteOrder;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Objects;
import java.util.OptionalInt;

public class CompactSampleDecoder implements ISampleList2DDecoder
{
	private final SignalMetaData2D metaData;
	private final EByteOrder byteOrder;

	public CompactSampleDecoder(SignalMetaData2D metaData, EByteOrder byteOrder)
	{
		this.metaData = Objects.requireNonNull(metaData);
		this.byteOrder = Objects.requireNonNull(byteOrder);
	}

	@Override
	public IMutableSampleList2D decode(DataInputStream dataIn) throws IOException
	{
		IMutableSampleList2D samples = decodeSampleListBlock(dataIn, null);

		// more blocks in this data section -> read them as well
		if (dataIn.available() == 0)
			return samples;

		// With more than one block, the storage is created empty and the first block is appended
		// before the loop adds the rest.
		final IMutableSampleList2D sampleStorage = MutableSampleStorage2D.createEmptyArray(metaData, 0);
		sampleStorage.add(samples);

		while (dataIn.available() > 0)
		{
			// The previous block's list is passed back in, so a block with an equal sample count
			// is decoded into that same object before it is appended again.
			samples = decodeSampleListBlock(dataIn, samples);
			sampleStorage.add(samples);
		}

		return sampleStorage;
	}

	private IMutableSampleList2D decodeSampleListBlock(DataInputStream dataIn, IMutableSampleList2D outputList) throws IOException
	{
		// The count is read as a 32-bit int in the configured byte order. Negative counts and
		// counts needing more bytes than remain are rejected; for example, 4 signals and 1000
		// samples need at least 4000 available bytes. The long cast keeps the product from
		// overflowing.
		int sampleCount = readInt(dataIn);
		// every sample takes at least one byte per signal in the compact encoding
		if (sampleCount < 0 || (long) sampleCount * metaData.getSignalCount() > dataIn.available())
			throw new IOException("Invalid sample count: " + sampleCount);

		IMutableSampleList2D samples = outputList;
		if (samples == null || samples.getSampleCount() != sampleCount)
			samples = MutableSampleArray2D.createFilledArray(metaData, sampleCount);

		for (int signalIdx = 0; signalIdx < samples.getSignalCount(); signalIdx++)
		{
			// A fresh reader per signal starts its running value at 0, matching the encoder's
			// fresh writer per signal, so deltas never carry from one signal to the next.
			CompactSampleIO.CompactSampleReader reader = CompactSampleIO.createReader(dataIn);
			for (int sampleIdx = 0; sampleIdx < sampleCount; sampleIdx++)
				samples.setValue(sampleIdx, signalIdx, reader.readSample());

			// The decoder reads a new tuple only when the current run is used up, so runs summing
			// to sampleCount leave the stream at the next signal.
			RunLengthStateDecoder stateReader = new RunLengthStateDecoder(dataIn);
			for (int sampleIdx = 0; sampleIdx < sampleCount; sampleIdx++)
				samples.setState(sampleIdx, signalIdx, stateReader.nextValue());
		}

		return samples;
	}

	private int readInt(DataInputStream dataIn) throws IOException
	{
		int value = dataIn.readInt();
		// DataInputStream reads big-endian, so any other order reverses the four bytes; for
		// example, bytes 0A 00 00 00 become 10.
		return byteOrder == EByteOrder.BIG_ENDIAN ? value : Integer.reverseBytes(value);
	}

	@Override
	public OptionalInt decodeSampleCountOnly(DataInputStream inputStream) throws IOException
	{
		// The count is not read here, so the result is always empty and the stream is left
		// untouched.
		return OptionalInt.empty();
	}
}
