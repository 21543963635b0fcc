/*
 * Represents a bike device that cannot stream data. connect and disconnect only toggle a flag, and
 * the load is kept in memory. The single profile lists a bike-speed trend channel, while
 * getDataSources returns no buffers. SimuBikeDevice extends this class and reuses its connection
 * and load handling.
 */
package ch.schiller.ecg.dataprocessor.spi.device;

import ch.schiller.ecg.ELeadConfiguration;
import ch.schiller.ecg.data.ENumericSignal;
import ch.schiller.ecg.data.sample.meta.EPowerlineFilter;
import ch.schiller.ecg.data.sample.meta.Resolution;
import ch.schiller.ecg.data.sample.meta.SamplingFrequency;
import ch.schiller.ecg.data.sample.meta.SignalBandwidthFactory;
import ch.schiller.ecg.data.sample.meta.SignalMetaData2D;
import ch.schiller.ecg.dataprocessor.spi.ChannelMetaData;
import ch.schiller.ecg.dataprocessor.spi.DataDeviceProfile;
import ch.schiller.ecg.dataprocessor.spi.EDataType;
import ch.schiller.ecg.dataprocessor.spi.IChannelBuffer;
import ch.schiller.ecg.dataprocessor.spi.IErrorHandler;

import java.util.Arrays;
import java.util.Collections;
import java.util.Set;
import java.util.UUID;

public class UnsupportedBikeDevice implements IBikeDevice, IDataDevice {
	private static final String DEVICE_TYPE = "Unsupported bike";
	private static final String DEVICE_NAME = "Unsupported bike";
	private static final int MAX_LOAD = 1000;
	private final SignalMetaData2D metaData = new SignalMetaData2D(SignalBandwidthFactory.UNDEFINED, EPowerlineFilter.OFF, Resolution.ONE,
			SamplingFrequency._2HZ,
			Arrays.asList(ENumericSignal.ERGO_BIKESPEED));
	private final ChannelMetaData channelMeta = new ChannelMetaData("bike_trend", EDataType.TREND, metaData, 1);
	private final DataDeviceProfile profile = new DataDeviceProfile("Unsupported-Bike-SpeednLoad-Profile", Arrays.asList(channelMeta),
			ELeadConfiguration.UNDEFINED);
	/**
	 * A new random UUID per instance, so each object gets its own identification.
	 */
	private final DeviceIdentification deviceId = new DeviceIdentification(DEVICE_TYPE, DEVICE_NAME,
			UUID.randomUUID().toString());

	/**
	 * Null until setLoad is first called, so getLoad returns null while connected until then.
	 */
	private LoadValue load;
	private boolean connected;

	// methods ///////////////////////////////////////////////////////////////

	@Override
	public void setLoad(final LoadValue load) {
		// Accepted whether or not the device is connected; the value stored is whatever
		// computeCheckedLoad returns.
		this.load = computeCheckedLoad(load);
	}

	@Override
	public LoadValue getLoad() {
		// Reading is refused while disconnected, even though writing is not.
		if (!connected) {
			throw new IllegalStateException("Load cannot be read when not connected");
		}

		return load;
	}

	@Override
	public void connect() {
		// A second connect throws instead of being ignored, unlike disconnect, which does nothing
		// when already disconnected.
		if (!isConnected()) {
			connected = true;
		} else {
			throw new IllegalStateException("Bike already connected");
		}
	}

	@Override
	public void disconnect() {
		if (isConnected()) {
			connected = false;
		}
	}

	@Override
	public DeviceIdentification getDeviceId() {
		return deviceId;
	}

	@Override
	public boolean isConnected() {
		return connected;
	}

	@Override
	public void setErrorHandler(final IErrorHandler errorHandler) {
	}

	// from IDataDevice //////////////////////////////////////////////////////

	@Override
	public Set<DataDeviceProfile> getProfiles() {
		return Collections.singleton(profile);
	}

	@Override
	public void activateProfile(final DataDeviceProfile profile) {
		// Identity comparison: only the instance from getProfiles passes.
		if (this.profile != profile) {
			throw new IllegalArgumentException("Only the one profile is allowed for bike device");
		}
	}

	@Override
	public Set<IChannelBuffer> getDataSources() {
		// Declares a profile channel but supplies no buffer for it.
		return Collections.emptySet();
	}

	/**
	 * Nothing to start, since this device produces no data.
	 */
	@Override
	public void start() {
	}

	@Override
	public int getMaxLoad() {
		return MAX_LOAD;
	}

}
