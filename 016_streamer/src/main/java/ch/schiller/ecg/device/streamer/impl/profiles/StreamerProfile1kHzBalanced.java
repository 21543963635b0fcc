/*
 * Maps decoded streamer ECG data onto the Balanced lead configuration at 1000 Hz. The base class
 * reads each message as standard twelve-lead data and asks mapToProfileSignal where each lead
 * goes. Here limb leads and V1 keep their names, and V2 to V6 become V3R, V4R, V7, V8 and V9.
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

public class StreamerProfile1kHzBalanced extends StreamerProfile {

	/**
	 * Static, so it is ready when the base constructor calls getWaveChannelMetaData to create the
	 * channel buffer; an instance field would still be null at that point.
	 */
	private static final DataDeviceProfile PROFILE = StreamerProfile.createProfile("Balanced - 1000Hz",
			ELeadConfiguration.Balanced, SamplingFrequency._1000HZ);

	public StreamerProfile1kHzBalanced(final IErrorHandler errorHandler, final boolean isSimulation) {
		super(errorHandler, isSimulation);
	}

	public static DataDeviceProfile getProfile() {
		return PROFILE;
	}

	@Override
	protected ChannelMetaData getWaveChannelMetaData() {
		return PROFILE.getDataSourceMetaData(EDataType.WAVEDATA);
	}

	@Override
	protected ISignal mapToProfileSignal(final ISignal signal) {
		if (this.baseSignals.contains(signal)) {
			return signal;
		}
		if (signal == EECGSignal.ECG_V1) {
			return EECGSignal.ECG_V1;
		}
		if (signal == EECGSignal.ECG_V2) {
			return EECGSignal.ECG_V3R;
		}
		if (signal == EECGSignal.ECG_V3) {
			return EECGSignal.ECG_V4R;
		}
		if (signal == EECGSignal.ECG_V4) {
			return EECGSignal.ECG_V7;
		}
		if (signal == EECGSignal.ECG_V5) {
			return EECGSignal.ECG_V8;
		}
		if (signal == EECGSignal.ECG_V6) {
			return EECGSignal.ECG_V9;
		}
		// Any other signal yields UNDEFINED, so the base class reads its samples but stores
		// nothing.
		return ISignal.UNDEFINED;
	}

}
