/*
 * Exposes an ECG streaming peripheral, reached over a device connection, as an IEcgDevice. On
 * connect it starts three device threads: a reader parses incoming bytes into inMessage, a writer
 * serializes outMessage onto the connection, and a StreamerMessageHandler works between the two
 * queues. activateProfile picks one of seven StreamerProfile classes by comparing the argument
 * with each class's descriptor, hands the new profile to the handler and binds its
 * pacemaker-protection property to the device's own. Start and stop requests go out as messages
 * through the handler, and the data sources are whatever the active profile supplies.
 */
package ch.schiller.ecg.device.streamer;

import ch.schiller.ecg.data.EECGSignal;
import ch.schiller.ecg.data.sample.calc.NEHBSignalsCalculator;
import ch.schiller.ecg.data.sample.meta.SignalMetaData2D;
import ch.schiller.ecg.dataprocessor.spi.DataDeviceProfile;
import ch.schiller.ecg.dataprocessor.spi.EDataType;
import ch.schiller.ecg.dataprocessor.spi.IChannelBuffer;
import ch.schiller.ecg.dataprocessor.spi.device.AbstractPeripheralDevice;
import ch.schiller.ecg.dataprocessor.spi.device.DeviceIdentification;
import ch.schiller.ecg.dataprocessor.spi.device.EAmplifierType;
import ch.schiller.ecg.dataprocessor.spi.device.IDeviceConnection;
import ch.schiller.ecg.dataprocessor.spi.device.IEcgDevice;
import ch.schiller.ecg.dataprocessor.spi.device.IMessageCallback;
import ch.schiller.ecg.dataprocessor.spi.device.MessageReader;
import ch.schiller.ecg.dataprocessor.spi.device.MessageWriter;
import ch.schiller.ecg.dataprocessor.spi.device.messages.StartEcgStreamingMessage;
import ch.schiller.ecg.dataprocessor.spi.device.messages.StopEcgStreamingMessage;
import ch.schiller.ecg.device.streamer.impl.StreamerMessage;
import ch.schiller.ecg.device.streamer.impl.StreamerMessageHandler;
import ch.schiller.ecg.device.streamer.impl.StreamerMessageParser;
import ch.schiller.ecg.device.streamer.impl.StreamerMessageSerializer;
import ch.schiller.ecg.device.streamer.impl.profiles.StreamerProfile;
import ch.schiller.ecg.device.streamer.impl.profiles.StreamerProfile1kHzBalanced;
import ch.schiller.ecg.device.streamer.impl.profiles.StreamerProfile1kHzLPostFull;
import ch.schiller.ecg.device.streamer.impl.profiles.StreamerProfile1kHzLimbNehb;
import ch.schiller.ecg.device.streamer.impl.profiles.StreamerProfile1kHzPediatric;
import ch.schiller.ecg.device.streamer.impl.profiles.StreamerProfile1kHzRPrec;
import ch.schiller.ecg.device.streamer.impl.profiles.StreamerProfile1kHzRPrecFull;
import ch.schiller.ecg.device.streamer.impl.profiles.StreamerProfile1kHzStandard;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.function.Consumer;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.util.Duration;

/**
 * ECG streaming device.
 */
public final class StreamerDataDevice extends AbstractPeripheralDevice implements IEcgDevice {
    public static final String TYPE = "FT-1_Streamer";

    public static final Duration KEEPALIVE_INTERVAL = Duration.millis(250);

    /**
     * Device-wide pacemaker-protection state. The active profile's property is bound to it, and
     * the listener added in the constructor forwards each change to the registered consumer.
     */
    private final BooleanProperty pacemakerProtection = new SimpleBooleanProperty();
    /**
     * Passed to the handler and drained by the writer thread; holds at most 50 messages waiting to
     * go out.
     */
    private final BlockingQueue<StreamerMessage> outMessage = new ArrayBlockingQueue<>(50);
    /**
     * Filled by the reader thread and passed to the handler; capacity 100 messages.
     */
    private final BlockingQueue<StreamerMessage> inMessage = new ArrayBlockingQueue<>(100);

    private final StreamerMessageHandler messageHandler;
    /**
     * Held only weakly, so the caller of setOnPaceMakerProtectionStateChange must keep its own
     * strong reference; once the consumer is collected, changes are no longer reported.
     */
    private WeakReference<Consumer<Boolean>> onPacemakerProtectionStateChange = new WeakReference<>(null);

    /**
     * Null until activateProfile succeeds; each activation creates a new profile object.
     */
    private StreamerProfile activeProfile;

    public StreamerDataDevice(final DeviceIdentification deviceId, final IDeviceConnection connection) {
        super(deviceId, connection);

        // Created once per device and reused across reconnects and profile changes; only its
        // active profile is swapped.
        messageHandler = new StreamerMessageHandler(outMessage, inMessage);

        // A ChangeListener fires only when the value actually changes, so setting the same state
        // twice notifies once.
        pacemakerProtection.addListener((obs, oldValue, newValue) -> {
            Consumer<Boolean> consumer = onPacemakerProtectionStateChange.get();
            if (consumer != null) {
                consumer.accept(newValue);
            }
        });
    }

    @Override
    protected void connectImpl(final IDeviceConnection connection) {
        // Thread names are prefixed with the simple class name, giving for example
        // StreamerDataDevice-Reader.
        createAndStartDeviceThread(new MessageReader(connection, new StreamerMessageParser(), inMessage,
                false), getClass().getSimpleName() + "-Reader");

        createAndStartDeviceThread(new MessageWriter(connection, new StreamerMessageSerializer(),
                outMessage, false), getClass().getSimpleName() + "-Writer");

        // Passes on the profile chosen before connecting, which is still null if none was
        // activated; later activations update the handler directly.
        messageHandler.setActiveProfile(activeProfile);
        createAndStartDeviceThread(messageHandler, getClass().getSimpleName() + "-MsgHandler");
    }

    @Override
    public EAmplifierType getAmplifierType() {
        return EAmplifierType.DC;
    }

    @Override
    public Set<DataDeviceProfile> getProfiles() {
        // Builds a fresh mutable set on each call from the seven descriptors returned by
        // getProfile, so callers may change it without affecting the device.
        return new HashSet<>(
                Arrays.asList( StreamerProfile1kHzStandard.getProfile(),
                               StreamerProfile1kHzBalanced.getProfile(),
                               StreamerProfile1kHzLPostFull.getProfile(),
                               StreamerProfile1kHzLimbNehb.getProfile(),
                               StreamerProfile1kHzPediatric.getProfile(),
                               StreamerProfile1kHzRPrec.getProfile(),
                               StreamerProfile1kHzRPrecFull.getProfile()
                ));
    }

    @Override
    public void activateProfile(final DataDeviceProfile profile) {
        // The old profile stops following the device's pacemaker state before it is replaced; it
        // is unbound even if the requested profile then turns out to be unsupported.
        if (activeProfile != null) {
            activeProfile.pacemakerProtectionProperty().unbind();
        }

        // Descriptors are matched by reference, so the argument must be the very instance
        // getProfile returns; an equal copy falls through to the exception.
        if (profile == StreamerProfile1kHzStandard.getProfile()) {
            activeProfile = new StreamerProfile1kHzStandard(
                    getErrorHandler(),
                    getDeviceConnection().isSimulationData()
            );
            messageHandler.setActiveProfile(activeProfile);
        } else if (profile == StreamerProfile1kHzBalanced.getProfile()) {
            activeProfile = new StreamerProfile1kHzBalanced(
                    getErrorHandler(),
                    getDeviceConnection().isSimulationData()
            );
            messageHandler.setActiveProfile(activeProfile);
        } else if (profile == StreamerProfile1kHzLPostFull.getProfile()) {
            activeProfile = new StreamerProfile1kHzLPostFull(
                    getErrorHandler(),
                    getDeviceConnection().isSimulationData()
            );
            messageHandler.setActiveProfile(activeProfile);
        } else if (profile == StreamerProfile1kHzLimbNehb.getProfile()) {
            // The limb NEHB profile also needs a calculator built from the wave-data sample
            // layout, used as both input and output layout, with the indices of ECG_D, ECG_A and
            // ECG_J.
            SignalMetaData2D metaData =
                    profile.getDataSourceMetaData(EDataType.WAVEDATA).getSampleDataInfo();
            NEHBSignalsCalculator nehbSignalsCalculator = new NEHBSignalsCalculator(
                    metaData,
                    metaData,
                    metaData.getSignalIdx(EECGSignal.ECG_D),
                    metaData.getSignalIdx(EECGSignal.ECG_A),
                    metaData.getSignalIdx(EECGSignal.ECG_J)
            );

            activeProfile = new StreamerProfile1kHzLimbNehb(
                    getErrorHandler(),
                    getDeviceConnection().isSimulationData(),
                    nehbSignalsCalculator
            );
            messageHandler.setActiveProfile(activeProfile);
        } else if (profile == StreamerProfile1kHzPediatric.getProfile()) {
            activeProfile = new StreamerProfile1kHzPediatric(
                    getErrorHandler(),
                    getDeviceConnection().isSimulationData()
            );
            messageHandler.setActiveProfile(activeProfile);
        } else if (profile == StreamerProfile1kHzRPrec.getProfile()) {
            activeProfile = new StreamerProfile1kHzRPrec(
                    getErrorHandler(),
                    getDeviceConnection().isSimulationData()
            );
            messageHandler.setActiveProfile(activeProfile);
        } else if (profile == StreamerProfile1kHzRPrecFull.getProfile()) {
            activeProfile = new StreamerProfile1kHzRPrecFull(
                    getErrorHandler(),
                    getDeviceConnection().isSimulationData()
            );
            messageHandler.setActiveProfile(activeProfile);
        } else {
            // Reached for null or for any descriptor that is not one of the seven in getProfiles.
            throw new UnsupportedOperationException("Unsupported profile: " + profile);
        }

        // Binding after construction makes the new profile start from the current device-wide
        // pacemaker state and then track it.
        activeProfile.pacemakerProtectionProperty().bind(pacemakerProtection);
    }

    @Override
    public Set<IChannelBuffer> getDataSources() {
        // Before any profile is activated, the device returns an empty set of data sources rather
        // than null.
        if (activeProfile == null) {
            return Collections.emptySet();
        }
        return activeProfile.getDataSources();
    }

    @Override
    public void startStreaming() {
        // Handed to the message handler rather than written to the connection here.
        messageHandler.sendMessage(new StartEcgStreamingMessage());
    }

    @Override
    public void stopStreaming() {
        messageHandler.sendMessage(new StopEcgStreamingMessage());
    }

    @Override
    public boolean setSerialNumber(final int serial) {
        // Always rejected, and setLicense below is handled the same way.
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean setLicense(final String license) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setEventCallback(final IMessageCallback callback) {
        // unused
    }

    @Override
    public void wakeUp() {
        // unused
    }

    @Override
    public boolean supportPaceMakerProtectionStateChange() {
        // Always true, matching the two pacemaker-protection methods below.
        return true;
    }

    @Override
    public void setPaceMakerProtectionState(final boolean newState) {
        // Also reaches the bound active-profile property and, if the value changes, the registered
        // consumer.
        pacemakerProtection.set(newState);
    }

    @Override
    public void setOnPaceMakerProtectionStateChange(final Consumer<Boolean> onChange) {
        this.onPacemakerProtectionStateChange = new WeakReference<>(onChange);
    }
}
