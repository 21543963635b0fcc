/*
 * Drives one SpiroScout device over a connection, using message queues and three worker threads.
 * On connect, device info is read synchronously. A reader then parses incoming bytes into
 * inMessage, a writer serialises outMessages to the connection, and a handler links both queues
 * with the active profile. Commands go through the handler and may carry a callback. sendMessage
 * waits on that callback for a reply. A profile must be activated before streaming starts, and the
 * device must be connected before any message is sent.
 */
package ch.schiller.ecg.device.spiroscout;

import ch.schiller.commons.Strings;
import ch.schiller.ecg.dataprocessor.spi.DataDeviceProfile;
import ch.schiller.ecg.dataprocessor.spi.IChannelBuffer;
import ch.schiller.ecg.dataprocessor.spi.IErrorHandler;
import ch.schiller.ecg.dataprocessor.spi.device.AbstractPeripheralDevice;
import ch.schiller.ecg.dataprocessor.spi.device.DeviceIdentification;
import ch.schiller.ecg.dataprocessor.spi.device.IDeviceConnection;
import ch.schiller.ecg.dataprocessor.spi.device.IMessage;
import ch.schiller.ecg.dataprocessor.spi.device.IMessageCallback;
import ch.schiller.ecg.dataprocessor.spi.device.ISpiroDevice;
import ch.schiller.ecg.dataprocessor.spi.device.MessageReader;
import ch.schiller.ecg.dataprocessor.spi.device.MessageWriter;
import ch.schiller.ecg.dataprocessor.spi.device.SyncMessageCallback;
import ch.schiller.ecg.device.spiroscout.impl.SpiroScoutDeviceInfo;
import ch.schiller.ecg.device.spiroscout.impl.SpiroScoutMessage;
import ch.schiller.ecg.device.spiroscout.impl.SpiroScoutMessageHandler;
import ch.schiller.ecg.device.spiroscout.impl.SpiroScoutMessageParser;
import ch.schiller.ecg.device.spiroscout.impl.SpiroScoutMessageSerializer;
import ch.schiller.ecg.device.spiroscout.impl.SynchronousDeviceInfoReader;
import ch.schiller.ecg.device.spiroscout.impl.msg.CommandMessage;
import ch.schiller.ecg.device.spiroscout.impl.msg.StartFlowMessage;
import ch.schiller.ecg.device.spiroscout.impl.profiles.SpiroScoutProfile;

import java.util.Collections;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class SpiroScoutDevice extends AbstractPeripheralDevice implements ISpiroDevice {

    private static final Logger LOG = LoggerFactory.getLogger(SpiroScoutDevice.class);

    /**
     * Outgoing commands queued for the writer thread, bounded at 100 entries.
     */
    private final BlockingQueue<SpiroScoutMessage> outMessages = new ArrayBlockingQueue<>(100);
    /**
     * Parsed incoming messages queued by the reader for the handler, bounded at 1000 entries.
     */
    private final BlockingQueue<SpiroScoutMessage> inMessage = new ArrayBlockingQueue<>(1000);

    private final SpiroScoutMessageHandler messageHandler = new SpiroScoutMessageHandler(outMessages, inMessage);

    private SpiroScoutDeviceInfo deviceInfo;
    /**
     * Stays null until activateProfile is called. startStreaming and getDataSources depend on it.
     */
    private SpiroScoutProfile activeProfile;

    public SpiroScoutDevice(DeviceIdentification deviceId, IDeviceConnection deviceConnection) {
        super(deviceId, deviceConnection);
    }

    @Override
    public Set<DataDeviceProfile> getProfiles() {
        return Collections.singleton(SpiroScoutProfile.getProfile());
    }

    /**
     * Only a profile equal to the shared SpiroScout profile is accepted. Each call creates a new
     * instance with the current error handler and hands it to the message handler, so state from
     * an earlier activation is not reused.
     */
    public void activateProfile(DataDeviceProfile profile) {
        if (profile.equals(SpiroScoutProfile.getProfile())) {
            SpiroScoutProfile newProfile = new SpiroScoutProfile();
            newProfile.setErrorHandler(getErrorHandler());
            this.activeProfile = newProfile;
            messageHandler.setActiveProfile(this.activeProfile);
        } else {
            throw new IllegalArgumentException("Device profile not supported: " + profile);
        }
    }

    public Set<IChannelBuffer> getDataSources() {
        return activeProfile == null ? Collections.emptySet() : activeProfile.getDataSources();
    }

    @Override
    public void setErrorHandler(IErrorHandler errorHandler) {
        super.setErrorHandler(errorHandler);
        // The new handler also reaches the active profile. The reader and writer got their handler
        // at connect time, so they keep the one they were given.
        if (this.activeProfile != null) {
            activeProfile.setErrorHandler(errorHandler);
        }
    }

    public void connectImpl(IDeviceConnection deviceConnection) {
        deviceInfo = new SynchronousDeviceInfoReader(deviceConnection).readDeviceInfo();
        // If the serial number is missing, no threads are started. The device info read here is
        // still stored, so getSerialNumber may return an empty value.
        if (deviceInfo == null || Strings.isEmpty(deviceInfo.getSerialNumber())) {
            LOG.error("Failed to connect to {} {}", getDeviceId().getDeviceType(), getDeviceId().getUniqueId());
            return;
        }

        // Auto-reconnect is on only when the device type is exactly "SpiroScout".
        boolean autoReconnect = Objects.equals(getDeviceId().getDeviceType(), "SpiroScout");

        MessageReader<SpiroScoutMessage> messageReader = new MessageReader<>(deviceConnection, new SpiroScoutMessageParser(), inMessage, autoReconnect);
        messageReader.setErrorHandler(getErrorHandler());
        createAndStartDeviceThread(messageReader, "Reader");

        MessageWriter<SpiroScoutMessage> messageWriter = new MessageWriter<>(deviceConnection, new SpiroScoutMessageSerializer(), outMessages, autoReconnect);
        messageWriter.setErrorHandler(getErrorHandler());
        createAndStartDeviceThread(messageWriter, "Writer");

        createAndStartDeviceThread(messageHandler, "MsgHandler");
    }

    @Override
    public void disconnect() {
        super.disconnect();
        // Clears handler state after the base class disconnects, so a later connect starts fresh.
        messageHandler.reset();
    }

    @Override
    public void startStreaming() {
        if (activeProfile == null) {
            throw new IllegalStateException("No profile active");
        }
        // The sample rate of the active profile goes into the start command. The command is sent
        // without a callback, so no reply is awaited.
        sendMessageAsync(new StartFlowMessage(activeProfile.getSampleRate()), null);
    }

    @Override
    public void stopStreaming() {
        try {
            // Sends a standby command synchronously. If the device is not connected,
            // sendMessageAsync throws IllegalStateException from here.
            sendMessage(CommandMessage.createStandbyMessage());
        } catch (InterruptedException ex) {
            // The interrupt flag is restored, so the caller's thread can still see the interrupt.
            Thread.currentThread().interrupt();
            LOG.error("Error while stop streaming spiro samples", ex);
        }
    }

    public IMessage sendMessage(IMessage message) throws InterruptedException {
        SyncMessageCallback syncCallback = new SyncMessageCallback();
        sendMessageAsync(message, syncCallback);

        // Blocks for up to 1000 units of the callback's timeout while waiting for the reply.
        return syncCallback.getMessage(1000);
    }

    public void sendMessageAsync(IMessage message, IMessageCallback callback) {
        if (!isConnected()) {
            throw new IllegalStateException("Device must be connected to send a message");
        }
        messageHandler.sendMessage(message, callback);
    }

    public String getSerialNumber() {
        return deviceInfo != null ? deviceInfo.getSerialNumber() : null;
    }

    public String getSensorVersion() {
        return deviceInfo != null ? deviceInfo.getSensorVersion() : null;
    }
}
