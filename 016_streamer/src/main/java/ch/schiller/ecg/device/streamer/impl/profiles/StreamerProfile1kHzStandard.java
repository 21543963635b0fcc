/*
 * Maps decoded streamer ECG data onto the Standard12 lead configuration at 1000 Hz. This is the
 * same layout the base class uses to decode each message, so no lead is relabelled.
 */
package ch.schiller.ecg.device.streamer.impl.profiles;

import ch.schiller.ecg.ELeadConfiguration;
import ch.schiller.ecg.data.ISignal;
import ch.schiller.ecg.data.sample.meta.SamplingFrequency;
import ch.schiller.ecg.dataprocessor.spi.ChannelMetaData;
import ch.schiller.ecg.dataprocessor.spi.DataDeviceProfile;
import ch.schiller.ecg.dataprocessor.spi.EDataType;
import ch.schiller.ecg.dataprocessor.spi.IErrorHandler;

public class StreamerProfile1kHzStandard extends StreamerProfile {

	private static final DataDeviceProfile PROFILE = StreamerProfile.createProfile("STANDARD10 - 1000Hz",
			ELeadConfiguration.Standard12, SamplingFrequency._1000HZ);

	public StreamerProfile1kHzStandard(final IErrorHandler errorHandler, final boolean isSimulation) {
		super(errorHandler, isSimulation);
	}

	public static DataDeviceProfile getProfile() {
		return PROFILE;
	}

	@Override
	protected ChannelMetaData getWaveChannelMetaData() {
		return PROFILE.getDataSourceMetaData(EDataType.WAVEDATA);
	}

	/**
	 * Identity mapping, so each received lead's values and states land under its own signal in the
	 * channel metadata.
	 */
	@Override
	protected ISignal mapToProfileSignal(final ISignal signal) {
		return signal;
	}

}
