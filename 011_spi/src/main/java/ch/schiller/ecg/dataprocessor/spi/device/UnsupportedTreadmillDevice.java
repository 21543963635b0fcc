/*
 * Stands in as a treadmill that talks to no hardware: speed and elevation only live in fields, and
 * connecting just flips a flag. Values can be set in any state, but both getters throw unless
 * connect has been called and disconnect has not followed. The device offers exactly one fixed
 * profile describing a 2 Hz trend channel of elevation, speed, METs and load, yet supplies no data
 * buffers.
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

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;

/**
 * A dummy implementation of a treadmill used when an unsupported treadmill
 * is selected.
 */
public class UnsupportedTreadmillDevice implements ITreadmillDevice, IDataDevice {

    public static final int MAX_SPEED = 40;
    public static final int MAX_ELEVATION = 25;

    private static final String DEVICE_TYPE = "Unsupported treadmill";
    private static final String DEVICE_NAME = DEVICE_TYPE;

    /**
     * Metadata for the single trend channel; the signal order in the list is elevation, speed,
     * METs, load.
     */
    private final SignalMetaData2D metaData = new SignalMetaData2D(SignalBandwidthFactory.UNDEFINED, EPowerlineFilter.OFF, Resolution.ONE_MILLI, SamplingFrequency._2HZ, Arrays.asList(ENumericSignal.ERGO_ELEVATION, ENumericSignal.ERGO_SPEED, ENumericSignal.ERGO_METS, ENumericSignal.ERGO_LOAD));
    private final ChannelMetaData channelMeta = new ChannelMetaData("treadmill_trend", EDataType.TREND, metaData, 1);
    /**
     * Starts out holding null; nothing in this class reads or writes it, so callers use it only
     * through patientWeightProperty.
     */
    private final ObjectProperty<Integer> patientWeight = new SimpleObjectProperty<>();

    private final DataDeviceProfile profile = new DataDeviceProfile("Unsupported-Treadmill-SpeednLoad-Profile", Arrays.asList(channelMeta), ELeadConfiguration.UNDEFINED);
    /**
     * Each instance gets its own random UUID, so the identification differs between instances and
     * between runs.
     */
    private final DeviceIdentification deviceId = new DeviceIdentification(DEVICE_NAME, DEVICE_TYPE, UUID.randomUUID().toString());

    private LoadValue speed;
    private LoadValue elevation;
    private boolean connected;

    @Override
    public void setSpeed(LoadValue speed) {
        // Stores whatever computeCheckedSpeed returns for the given value; no connection check is
        // made here, unlike in getSpeed.
        this.speed = computeCheckedSpeed(speed);
    }

    @Override
    public LoadValue getSpeed() {
        if (connected) {
            return speed;
        }
        throw new IllegalStateException("Speed cannot be read when not connected");
    }

    @Override
    public void setElevation(LoadValue elevation) {
        // Same rule as setSpeed: the checked value is stored even while disconnected.
        this.elevation = computeCheckedElevation(elevation);
    }

    @Override
    public LoadValue getElevation() {
        if (connected) {
            return elevation;
        }
        throw new IllegalStateException("Elevation cannot be read when not connected");
    }

    @Override
    public void connect() {
        if (!isConnected()) {
            connected = true;
        } else {
            // A second connect without a disconnect in between is rejected rather than ignored;
            // disconnect, in contrast, silently does nothing when not connected.
            throw new IllegalStateException("Treadmill already connected");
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
    public void setErrorHandler(IErrorHandler errorHandler) {
        // nothing to set
    }

    @Override
    public Set<DataDeviceProfile> getProfiles() {
        return Collections.singleton(profile);
    }

    @Override
    public void activateProfile(DataDeviceProfile profile) {
        // Compared by reference, so only the instance returned by getProfiles is accepted; any
        // other object, even one built with the same name and channels, throws.
        if (this.profile != profile) {
            throw new IllegalArgumentException("Only the one profile is allowed for treadmill device");
        }
    }

    @Override
    public Set<IChannelBuffer> getDataSources() {
        // Empty, so although the profile declares a channel, no samples ever come from this
        // device.
        return Collections.emptySet();
    }

    @Override
    public ObjectProperty<Integer> patientWeightProperty() {
        return patientWeight;
    }

    @Override
    public int getMaxElevation() {
        return MAX_ELEVATION;
    }

    @Override
    public int getMaxSpeed() {
        return MAX_SPEED;
    }
}
