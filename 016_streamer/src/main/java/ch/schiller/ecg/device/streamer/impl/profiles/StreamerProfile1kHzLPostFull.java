/*
 * Maps decoded streamer ECG data onto the Left_Posterior lead configuration at 1000 Hz. The base
 * class reads each message as standard twelve-lead data and calls mapToProfileSignal for every
 * lead and sample. Here V1 to V3 are stored as V7, V8 and V9, while limb leads and V4 to V6 keep
 * their names.
 */
package ch.schiller.ecg.device.streamer.impl.profiles;

import ch.schiller.ecg.ELeadConfiguration;
import ch.schiller.ecg.data.EECGSignal;
import ch.schiller.ecg.data.ISignal;
import ch.schiller.ecg.data.sample.meta.SamplingFrequency;
import ch.schiller.ecg.dataprocessor.spi.ChannelMetaData;
import ch.schiller.ecg.dataprocessor.spi.DataDeviceProfile;
import ch.schiller.ecg.dataprocessor.spi.EDataType;
import ch.schiller.ecg.dataprocessor.spi.IErrorHandler;

public class StreamerProfile1kHzLPostFull extends StreamerProfile {

	/**
	 * Built once per class; getWaveChannelMetaData hands its wave channel metadata to the base
	 * constructor, which creates the ECG buffer from it.
	 */
	private static final DataDeviceProfile PROFILE = StreamerProfile.createProfile("EXT_LPOST_FULL - 1000Hz",
			ELeadConfiguration.Left_Posterior, SamplingFrequency._1000HZ);

	public StreamerProfile1kHzLPostFull(final IErrorHandler errorHandler, final boolean isSimulation) {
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
	 * The base class looks up each returned signal by index in channel metadata built from the
	 * lead configuration above.
	 */
	@Override
	protected ISignal mapToProfileSignal(final ISignal signal) {
		if (this.baseSignals.contains(signal)) {
			return signal;
		}
		if (signal == EECGSignal.ECG_V1) {
			return EECGSignal.ECG_V7;
		}
		if (signal == EECGSignal.ECG_V2) {
			return EECGSignal.ECG_V8;
		}
		if (signal == EECGSignal.ECG_V3) {
			return EECGSignal.ECG_V9;
		}
		if (signal == EECGSignal.ECG_V4) {
			return EECGSignal.ECG_V4;
		}
		if (signal == EECGSignal.ECG_V5) {
			return EECGSignal.ECG_V5;
		}
		if (signal == EECGSignal.ECG_V6) {
			return EECGSignal.ECG_V6;
		}
		return ISignal.UNDEFINED;
	}

}
