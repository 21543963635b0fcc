package ch.schiller.ecg.device.streamer.impl.profiles;

import ch.schiller.ecg.ELeadConfiguration;
import ch.schiller.ecg.data.EECGSignal;
import ch.schiller.ecg.data.ISignal;
import ch.schiller.ecg.data.sample.ImmutableSampleList2D;
import ch.schiller.ecg.data.sample.MutableSampleArray2D;
import ch.schiller.ecg.data.sample.calc.ILeadCalculator;
import ch.schiller.ecg.data.sample.meta.EPowerlineFilter;
import ch.schiller.ecg.data.sample.meta.Resolution;
import ch.schiller.ecg.data.sample.meta.SamplingFrequency;
import ch.schiller.ecg.data.sample.meta.SignalBandwidthFactory;
import ch.schiller.ecg.data.sample.meta.SignalMetaData2D;
import ch.schiller.ecg.dataprocessor.spi.BoundedChannelBuffer;
import ch.schiller.ecg.dataprocessor.spi.ChannelMetaData;
import ch.schiller.ecg.dataprocessor.spi.DataDeviceProfile;
import ch.schiller.ecg.dataprocessor.spi.EDataType;
import ch.schiller.ecg.dataprocessor.spi.IChannelBuffer;
import ch.schiller.ecg.dataprocessor.spi.IErrorHandler;
import ch.schiller.ecg.dataprocessor.spi.device.IDeviceProfile;
import ch.schiller.ecg.device.streamer.impl.CompactSampleIO;
import ch.schiller.ecg.device.streamer.impl.EMessageType;
import ch.schiller.ecg.device.streamer.impl.StreamerMessage;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;

import javax.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is responsible to enumerate the data for the streamer hardware in a suitable io-representation.
 * This involves decoding and calculating the input stream into sample space and adding calculated samples and meta-data
 * if needed.
 */
public abstract class StreamerProfile implements IDeviceProfile<StreamerMessage> {

	/**
	 * Standard limb leads, passed through unchanged by the signal mapping of the profiles.
	 */
	protected final List<ISignal> baseSignals = Arrays.asList(EECGSignal.ECG_I, EECGSignal.ECG_II, EECGSignal.ECG_III,
			EECGSignal.ECG_aVF,
			EECGSignal.ECG_aVL, EECGSignal.ECG_aVR);


	private static final Logger LOG = LoggerFactory.getLogger(StreamerProfile.class);

	private final BooleanProperty pacemakerProtection = new SimpleBooleanProperty();

	private final IChannelBuffer ecgDataSource;
	private final boolean simulation;
	private final ILeadCalculator leadConfigSpecificCalculator;
	private IErrorHandler errorHandler;

	public StreamerProfile(final IErrorHandler errorHandler, final boolean simulation) {
		this(errorHandler, simulation, null);
	}

	public StreamerProfile(final IErrorHandler errorHandler, final boolean simulation,
			@Nullable final ILeadCalculator leadConfigSpecificCalculator) {
		// The subclass hook runs before the subclass constructor body, so implementations must
		// rely only on static state such as the profile constant. The buffer bound is 1000.
		this.ecgDataSource = new BoundedChannelBuffer(getWaveChannelMetaData(), 1000);
		this.simulation = simulation;
		this.errorHandler = errorHandler;
		this.leadConfigSpecificCalculator = leadConfigSpecificCalculator;
	}

	public void setErrorHandler(final IErrorHandler errorHandler) {
		this.errorHandler = errorHandler;
	}

	public Set<IChannelBuffer> getDataSources() {
		return Collections.singleton(this.ecgDataSource);
	}

	public boolean isSimulation() {
		return this.simulation;
	}

	@Override
	public boolean processDataMessage(final StreamerMessage dataMessage) {
		if (dataMessage.getType() == EMessageType.ECG_DATA) {
			processEcgDataMessage(dataMessage);
			return true;
		}
		return false;
	}

	private void processEcgDataMessage(final StreamerMessage msg) {
		// Payload layout: an int sample count, then all samples of each Standard12 signal in
		// signal order, then one marker sample per sample, then one state byte per signal and
		// sample. The three reading loops must keep this order.
		try (final DataInputStream dataIn = new DataInputStream(new ByteArrayInputStream(msg.getPayload()))) {
			final int sampleCount = dataIn.readInt();
			final List<ISignal> signals = ELeadConfiguration.Standard12.getSignals();
			// every sample carries at least one state byte per signal, so the payload bounds the sample count
			if (sampleCount < 0 || (long) sampleCount * signals.size() > dataIn.available()) {
				throw new IOException("Invalid sample count in ecg data message: " + sampleCount);
			}
			// Signals the profile does not map keep the fill value of the array.
			final MutableSampleArray2D samples = MutableSampleArray2D.createFilledArray(this.ecgDataSource.getMetaData()
					.getSampleDataInfo(), sampleCount);

			final CompactSampleIO.CompactSampleReader reader = CompactSampleIO.createReader(dataIn);

			// signals
			for (int signalIdx = 0; signalIdx < signals.size(); signalIdx++) {
				for (int sampleIdx = 0; sampleIdx < sampleCount; sampleIdx++) {
					// Values are read even for unmapped signals so the reader stays aligned with
					// the payload.
					final int value = reader.readSample();
					final ISignal signal = mapToProfileSignal(signals.get(signalIdx));
					if (signal != ISignal.UNDEFINED) {
						samples.setValue(sampleIdx, samples.getMetaData().getSignalIdx(signal), value);
					}
				}
			}

			// marker
			for (int sampleIdx = 0; sampleIdx < sampleCount; sampleIdx++) {
				// Markers are always consumed to keep the stream position, but stored only while
				// pacemaker protection is on.
				final int markerValue = reader.readSample();

				if (this.pacemakerProtection.get()) {
					samples.setMarkerValue(sampleIdx, markerValue);
				}
			}

			// signal-states
			for (int signalIdx = 0; signalIdx < signals.size(); signalIdx++) {
				for (int sampleIdx = 0; sampleIdx < sampleCount; sampleIdx++) {
					final byte state = dataIn.readByte();
					final ISignal signal = mapToProfileSignal(signals.get(signalIdx));
					if (signal != ISignal.UNDEFINED) {
						samples.setState(sampleIdx, samples.getMetaData().getSignalIdx(signal), state);
					}
				}
			}

			// Runs after states are set so derived signals are computed from the complete decoded
			// block, writing into the same array.
			if (this.leadConfigSpecificCalculator != null) {
				this.leadConfigSpecificCalculator.calculateSignals(samples, samples);
			}

			// The array is handed over without a copy, so it must not be touched after this call.
			this.ecgDataSource.writeSamples(ImmutableSampleList2D.createWithoutClone(samples));
		} catch (final IOException ex) {
			if (this.errorHandler != null) {
				this.errorHandler.exception(ex);
			} else {
				LOG.error("Error while processing ecg data", ex);
			}
		}
	}

	/**
	 * @param name the name of the profile
	 * @param leadConfig the lead configuration provided by this profile
	 * @param samplingFrequency the sampling frequency of the wave data
	 * @return a DataDeviceProfile with a single wave data channel
	 */
	protected static DataDeviceProfile createProfile(final String name, final ELeadConfiguration leadConfig,
			final SamplingFrequency samplingFrequency) {
		// Every profile shares the same bandwidth, no powerline filter and one microvolt
		// resolution; only the name, lead set and frequency differ.
		final SignalMetaData2D wavedataMetaData = new SignalMetaData2D(
				SignalBandwidthFactory.create(32, 0, 260000),
				EPowerlineFilter.OFF, Resolution.ONE_MICRO, samplingFrequency, leadConfig.getSignals());

		// The wave channel is the only channel of the profile and is looked up by its data type.
		final ChannelMetaData waveChannel = new ChannelMetaData("wave", EDataType.WAVEDATA, wavedataMetaData, -1);

		return new DataDeviceProfile(name, Arrays.asList(waveChannel), leadConfig);
	}

	/**
	 * Called from the base constructor, before subclass fields are assigned.
	 */
	protected abstract ChannelMetaData getWaveChannelMetaData();

	/**
	 * Maps a signal of the received standard 12-lead data to the signal of this profile, or returns
	 * {@link ISignal#UNDEFINED} if the profile does not use it.
	 */
	protected abstract ISignal mapToProfileSignal(final ISignal base);

	/**
	 * Toggling takes effect for the next decoded message.
	 */
	public BooleanProperty pacemakerProtectionProperty() {
		return this.pacemakerProtection;
	}

}
