/*
 * Maps decoded streamer ECG data onto the Pediatric lead configuration at 1000 Hz. The base class
 * decodes standard twelve-lead data and maps each lead here. V1 becomes V7, V3 and V4 become V3R
 * and V4R, and limb leads, V2, V5 and V6 keep their names.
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

public class StreamerProfile1kHzPediatric extends StreamerProfile {

	/**
	 * Static so that it exists before the base constructor calls getWaveChannelMetaData; an
	 * instance field would still be null at that point.
	 */
	private static final DataDeviceProfile PROFILE = StreamerProfile.createProfile("Pediatric - 1000Hz",
			ELeadConfiguration.Pediatric, SamplingFrequency._1000HZ);

	public StreamerProfile1kHzPediatric(final IErrorHandler errorHandler, final boolean isSimulation) {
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
			return EECGSignal.ECG_V7;
		}
		if (signal == EECGSignal.ECG_V2) {
			return EECGSignal.ECG_V2;
		}
		if (signal == EECGSignal.ECG_V3) {
			return EECGSignal.ECG_V3R;
		}
		if (signal == EECGSignal.ECG_V4) {
			return EECGSignal.ECG_V4R;
		}
		if (signal == EECGSignal.ECG_V5) {
			return EECGSignal.ECG_V5;
		}
		if (signal == EECGSignal.ECG_V6) {
			return EECGSignal.ECG_V6;
		}
		// Any signal outside the standard twelve leads yields UNDEFINED, so the base class stores
		// none of its values or states.
		return ISignal.UNDEFINED;
	}

}
