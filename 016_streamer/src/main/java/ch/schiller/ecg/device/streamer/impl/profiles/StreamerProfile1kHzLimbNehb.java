/*
 * Stores received V1, V2 and V4 as D, A and J in the Nehb_Chest lead configuration at 1000 Hz.
 * Limb leads pass through unchanged, and V3, V5 and V6 are read but discarded. After decoding, the
 * base class runs the supplied calculator in place on the finished sample array and then writes
 * the array to the buffer.
 */
package ch.schiller.ecg.device.streamer.impl.profiles;

import ch.schiller.ecg.ELeadConfiguration;
import ch.schiller.ecg.data.EECGSignal;
import ch.schiller.ecg.data.ISignal;
import ch.schiller.ecg.data.sample.calc.ILeadCalculator;
import ch.schiller.ecg.data.sample.meta.SamplingFrequency;
import ch.schiller.ecg.dataprocessor.spi.ChannelMetaData;
import ch.schiller.ecg.dataprocessor.spi.DataDeviceProfile;
import ch.schiller.ecg.dataprocessor.spi.EDataType;
import ch.schiller.ecg.dataprocessor.spi.IErrorHandler;

public class StreamerProfile1kHzLimbNehb extends StreamerProfile {

	private static final DataDeviceProfile PROFILE = StreamerProfile.createProfile("Limb-Nehb - 1000Hz",
			ELeadConfiguration.Nehb_Chest, SamplingFrequency._1000HZ);

	/**
	 * The base class accepts a null calculator and then skips the calculation step.
	 */
	public StreamerProfile1kHzLimbNehb(final IErrorHandler errorHandler, final boolean isSimulation,
			final ILeadCalculator limbNehbCalculator) {
		super(errorHandler, isSimulation, limbNehbCalculator);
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
			return EECGSignal.ECG_D;
		}
		if (signal == EECGSignal.ECG_V2) {
			return EECGSignal.ECG_A;
		}
		if (signal == EECGSignal.ECG_V4) {
			return EECGSignal.ECG_J;
		}
		return ISignal.UNDEFINED;
	}

}
