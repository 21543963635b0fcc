/*
 * Turns SpiroScout FLOW data messages into flow samples for one numeric channel. A static profile,
 * built once at 200 Hz, supplies the channel metadata, and each instance creates its own buffer
 * from it. processDataMessage filters incoming messages, fillSampleData decodes the payload bytes
 * into a sample array laid out by the buffer's metadata, and the result is written to that buffer.
 */
package ch.schiller.ecg.device.spiroscout.impl.profiles;

import ch.schiller.ecg.data.EECGSignal;
import ch.schiller.ecg.data.sample.IImmutableSampleList2D;
import ch.schiller.ecg.data.sample.ImmutableSampleList2D;
import ch.schiller.ecg.data.sample.MutableSampleArray2D;
import ch.schiller.ecg.data.sample.meta.EPowerlineFilter;
import ch.schiller.ecg.data.sample.meta.Resolution;
import ch.schiller.ecg.data.sample.meta.SamplingFrequency;
import ch.schiller.ecg.data.sample.meta.SignalBandwidthFactory;
import ch.schiller.ecg.data.sample.meta.SignalMetaData2D;
import ch.schiller.ecg.dataprocessor.spi.BoundedChannelBuffer;
import ch.schiller.ecg.dataprocessor.spi.ChannelMetaData;
import ch.schiller.ecg.dataprocessor.spi.EDataType;
import ch.schiller.ecg.dataprocessor.spi.IChannelBuffer;
import ch.schiller.ecg.dataprocessor.spi.IErrorHandler;
import ch.schiller.ecg.dataprocessor.spi.device.IDeviceProfile;
import ch.schiller.ecg.device.spiroscout.impl.ESpiroScoutCommand;
import ch.schiller.ecg.device.spiroscout.impl.ESpiroScoutSampleRate;
import ch.schiller.ecg.device.spiroscout.impl.SpiroScoutMessage;

import java.util.Arrays;
import java.util.Collections;
import java.util.Set;

public final class SpiroScoutProfile implements IDeviceProfile<SpiroScoutMessage>
{
	/**
	 * Shared by all instances and by getProfile, so every instance reports 200 Hz from
	 * getSampleRate.
	 */
	private final static SpiroDataDeviceProfile PROFILE = createProfile(ESpiroScoutSampleRate._200Hz);

	private final IChannelBuffer flowDataSource;

	public SpiroScoutProfile()
	{
		this.flowDataSource = new BoundedChannelBuffer(PROFILE.getDataSourceMetaData(EDataType.NUMERIC), 1000);
	}

	public static SpiroDataDeviceProfile getProfile()
	{
		return PROFILE;
	}

	@Override
	public final void setErrorHandler(IErrorHandler errorHandler)
	{
	}

	@Override
	public final Set<IChannelBuffer> getDataSources()
	{
		return Collections.singleton(this.flowDataSource);
	}

	public final ESpiroScoutSampleRate getSampleRate()
	{
		return PROFILE.getSampleRate();
	}

	@Override
	public boolean processDataMessage(SpiroScoutMessage message)
	{
		// Returns false for non-data messages and for data messages with any command other than
		// FLOW; it returns true only after samples were written.
		if (message.isDataMessage() == false)
		{
			return false;
		}

		IImmutableSampleList2D flowSamples = null;
		if (message.getCommand() == ESpiroScoutCommand.FLOW)
		{
			flowSamples = fillSampleData(message.getPayload());
		}

		if (flowSamples != null)
		{
			this.flowDataSource.writeSamples(flowSamples);
		}

		return flowSamples != null;
	}

	private IImmutableSampleList2D fillSampleData(byte[] data)
	{
		// 4 leading bytes, then signed 16-bit big-endian flow samples
		int sampleCount = (data.length - 4) / 2;
		// sampleCount drops a trailing odd byte: a 9-byte payload gives (9 - 4) / 2 = 2 samples.
		MutableSampleArray2D sampleData = MutableSampleArray2D
				.createFilledArray(this.flowDataSource.getMetaData().getSampleDataInfo(), sampleCount);

		int flowSignalIdx = sampleData.getMetaData().getSignalIdx(EECGSignal.SPIRO_FLOW);

		int byteIdx = 4;
		for (int sampleIdx = 0; sampleIdx < sampleCount; sampleIdx++)
		{
			int pad = 0xffffff00;
			// The shift sign-extends the high byte, so the 16-bit value keeps its sign: bytes
			// 0xFF, 0x38 give 0xFFFFFF00 | 0x38 = -200.
			int flow = (data[byteIdx++] << 8) & pad;
			flow |= (data[byteIdx++] & 0xff);

			sampleData.setValue(sampleIdx, flowSignalIdx, flow);
		}
		return ImmutableSampleList2D.createWithoutClone(sampleData);
	}

	private static SpiroDataDeviceProfile createProfile(ESpiroScoutSampleRate sampleRate)
	{
		// For _200Hz the underscore is removed, giving the name "SpiroScout 200Hz".
		String name = String.format("SpiroScout %s", sampleRate.name().replace("_", ""));

		// One signal, SPIRO_FLOW, with raw 32-bit bandwidth, no powerline filter, milli resolution
		// and the rate's frequency.
		SignalMetaData2D metaData = new SignalMetaData2D(SignalBandwidthFactory.RAW_DATA_32BIT, EPowerlineFilter.OFF,
				Resolution.ONE_MILLI, SamplingFrequency.fromHertz(sampleRate.getHertz()),
				Arrays.asList(EECGSignal.SPIRO_FLOW));

		ChannelMetaData numericChannel = new ChannelMetaData("Flow", EDataType.NUMERIC, metaData,
				-1);

		return new SpiroDataDeviceProfile(name, Arrays.asList(numericChannel), sampleRate);
	}
}
