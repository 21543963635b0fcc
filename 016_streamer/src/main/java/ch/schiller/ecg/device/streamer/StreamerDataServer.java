/*
 * Acts as the source end of the streaming link. It reads START_STREAMING and STOP_STREAMING
 * requests from a connection and, while streaming, packs sample lists into ECG_DATA messages for
 * the writer thread. connectImpl starts reader, writer, message-handler and USB-state-watcher
 * threads; the watcher re-reads the state file under udcPath whenever it changes and stops
 * streaming when USB is detached. The streaming flag is the shared switch: the handler and the
 * watcher toggle it through startStreaming and stopStreaming, which notify the callback, and
 * sendEcgData drops data while it is false.
 */
package ch.schiller.ecg.device.streamer;

import ch.schiller.ecg.data.sample.ISampleList2D;
import ch.schiller.ecg.dataprocessor.spi.device.AbstractPeripheralDevice;
import ch.schiller.ecg.dataprocessor.spi.device.DeviceIdentification;
import ch.schiller.ecg.dataprocessor.spi.device.IDeviceConnection;
import ch.schiller.ecg.dataprocessor.spi.device.MessageReader;
import ch.schiller.ecg.dataprocessor.spi.device.MessageWriter;
import ch.schiller.ecg.device.streamer.impl.CompactSampleIO;
import ch.schiller.ecg.device.streamer.impl.EMessageType;
import ch.schiller.ecg.device.streamer.impl.StreamerMessage;
import ch.schiller.ecg.device.streamer.impl.StreamerMessageParser;
import ch.schiller.ecg.device.streamer.impl.StreamerMessageSerializer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StreamerDataServer extends AbstractPeripheralDevice {
    private static final Logger LOG = LoggerFactory.getLogger(StreamerDataServer.class);
    /**
     * File inside udcPath whose ASCII content tells whether the USB link is configured.
     */
    private static final String STATE_FILENAME = "state";

    private final BlockingQueue<StreamerMessage> outMessages = new ArrayBlockingQueue<>(50);
    /**
     * Reader output consumed by the MsgHandler thread; holds at most 10 parsed messages.
     */
    private final BlockingQueue<StreamerMessage> inMessage = new ArrayBlockingQueue<>(10);
    /**
     * Optional; when it is null, streaming state still changes but no one is notified.
     */
    private IStreamerDataServerCallback callback;
    private final BooleanProperty usbAttached = new SimpleBooleanProperty();
    private final BooleanProperty streaming = new SimpleBooleanProperty();
    /**
     * Directory watched for modifications; the state file is resolved against it.
     */
    private final Path udcPath;

    private WatchService deviceStateWatcher;

    public StreamerDataServer(final DeviceIdentification deviceId, final IDeviceConnection connection,
                              Path udcPath) {
        super(deviceId, connection);
        this.udcPath = udcPath;
    }

    public ReadOnlyBooleanProperty usbAttachedProperty() {
        return usbAttached;
    }

    public ReadOnlyBooleanProperty streamingProperty() {
        return streaming;
    }

    public void setCallback(final IStreamerDataServerCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void connectImpl(final IDeviceConnection connection) {
        createAndStartDeviceThread(new MessageReader(connection,
                new StreamerMessageParser(),
                inMessage,
                false), "Reader");
        createAndStartDeviceThread(new MessageWriter(connection,
                new StreamerMessageSerializer(),
                outMessages,
                false), "Writer");

        // Runs handleMessages, which turns incoming start and stop requests into streaming state
        // changes.
        createAndStartDeviceThread(this::handleMessages, "MsgHandler");

        // A failure here is only logged: the connection keeps running, but usbAttached stays false
        // and detaching USB no longer stops streaming.
        try {
            this.deviceStateWatcher = FileSystems.getDefault().newWatchService();
            udcPath.register(deviceStateWatcher, StandardWatchEventKinds.ENTRY_MODIFY);
            createAndStartDeviceThread(this::handleStateWatchEvents, "StateWatcher");
        } catch (IOException ex) {
            LOG.error("Error while installing device state watcher", ex);
        }
    }

    @Override
    public void disconnect() {
        super.disconnect();
        // Skips the close when no watcher was installed or it was already closed, so a second call
        // does nothing more here.
        if (deviceStateWatcher == null) {
            return;
        }
        try {
            deviceStateWatcher.close();
            deviceStateWatcher = null;
        } catch (IOException ex) {
            LOG.error("Error while closing device state watcher", ex);
        }
    }

    private void handleStateWatchEvents() {
        try {
            // Reads the state once up front, so usbAttached is correct before the first change
            // event arrives.
            updateDeviceState();
            while (!Thread.currentThread().isInterrupted()) {
                final WatchKey watchKey = deviceStateWatcher.take();
                for (WatchEvent<?> event : watchKey.pollEvents()) {
                    // OVERFLOW means events were lost, so the state is re-read as if the state
                    // file had changed.
                    if (event.kind() == StandardWatchEventKinds.OVERFLOW
                            || ((Path) event.context()).endsWith(STATE_FILENAME)) {
                        updateDeviceState();
                    }
                }
                // Without a reset the key is not queued again, take never returns it, and updates
                // stop.
                watchKey.reset();
            }
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
            LOG.info("{} interrupted, exiting...", Thread.currentThread().getName());
        }
    }

    private void updateDeviceState() {
        try {
            final String content = new String(Files.readAllBytes(udcPath.resolve(STATE_FILENAME)),
                    StandardCharsets.US_ASCII);
            // A plain substring test: any content that contains configured anywhere counts as
            // attached.
            final boolean connected = content.contains("configured");

            if (connected != usbAttached.get()) {
                LOG.info("USB streaming device {}", connected ? "connected" : "disconnected");
                usbAttached.set(connected);
            }

            // Checked on every read, not only on transitions, so a session still streaming while
            // detached is stopped.
            if (!usbAttached.get() && streaming.get()) {
                LOG.info("Disconnect USB while streaming, stop streaming");
                stopStreaming();
            }
        } catch (IOException ex) {
            LOG.error("Error while reading USB connection status", ex);
        }
    }

    private void handleMessages() {
        try {
            while (!Thread.currentThread().isInterrupted()) {
                // Blocks until a message arrives; interrupting the thread ends the loop through
                // the catch below.
                final StreamerMessage message = inMessage.take();
                switch (message.getType()) {
                    case START_STREAMING:
                        startStreaming();
                        break;
                    case STOP_STREAMING:
                        stopStreaming();
                        break;
                    default:
                        LOG.info("Unhandled message received in streaming source: {}", message.getType());
                }
            }
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
            LOG.info("{} interrupted, exiting...", Thread.currentThread().getName());
        }
    }

    /**
     * Pushes given sample list to outgoing messages.
     *
     * @param sampleList2D Sample list.
     */
    public void sendEcgData(ISampleList2D sampleList2D) {
        // Callers may push every block; nothing is built or queued until a start request has set
        // streaming.
        if (!streaming.get()) {
            return;
        }

        try {
            // Initial capacity only: 4 count bytes, 5 bytes per value for sample plus saturation,
            // and 4 per marker; 10 samples of 12 signals give 4 + 600 + 40 = 644 bytes. The stream
            // grows if the compact encoding needs more.
            final ByteArrayOutputStream byteOut = new ByteArrayOutputStream(
                    4
                            + sampleList2D.getSampleCount() * sampleList2D.getSignalCount() * 5 // samples, saturation
                            + sampleList2D.getSampleCount() * 4 // markers
            );

            try (final DataOutputStream dataOut = new DataOutputStream(byteOut)) {
                final int sampleCount = sampleList2D.getSampleCount();
                final int signalCount = sampleList2D.getSignalCount();
                // Payload layout: sample count, then compact values signal by signal, then compact
                // markers, then one state byte per value in the same signal-major order.
                dataOut.writeInt(sampleCount);

                final CompactSampleIO.CompactSampleWriter writer =
                        CompactSampleIO.createWriter(dataOut);

                // write samples signal & sample wise
                for (int signalIdx = 0; signalIdx < signalCount; ++signalIdx) {
                    for (int sampleIdx = 0; sampleIdx < sampleCount; ++sampleIdx) {
                        writer.pushSample(sampleList2D.getValue(sampleIdx, signalIdx));
                    }
                }

                // write markers
                for (int sampleIdx = 0; sampleIdx < sampleCount; ++sampleIdx) {
                    // Markers go through the same compact writer, directly after the last signal
                    // value.
                    writer.pushSample(sampleList2D.getMarkerValue(sampleIdx));
                }

                // write saturation signal & sample wise
                for (int signalIdx = 0; signalIdx < signalCount; ++signalIdx) {
                    for (int sampleIdx = 0; sampleIdx < sampleCount; ++sampleIdx) {
                        dataOut.writeByte(sampleList2D.getState(sampleIdx, signalIdx));
                    }
                }

                // send complete message
                if (!outMessages.offer(StreamerMessage.createDataMessage(EMessageType.ECG_DATA, byteOut.toByteArray()))) {
                    LOG.warn("Outgoing message queue full, dropping ecg data");
                }
            }
        } catch (IOException ex) {
            LOG.error("Error while sending ecg data", ex);
        }
    }

    private void stopStreaming() {
        // Repeated stop requests, from the handler or the state watcher, are ignored once
        // streaming is off.
        if (!streaming.get()) {
            return;
        }

        // Cleared before the callback, so sendEcgData stops producing data while the callback
        // runs.
        streaming.set(false);
        if (callback != null) {
            callback.stopStreaming(this);
        }
    }

    private void startStreaming() {
        // A second start request while already streaming neither notifies again nor resets
        // anything.
        if (streaming.get()) {
            return;
        }

        if (callback != null) {
            callback.startStreaming(this);
        }

        // Set only after the callback returns, so data pushed while the callback is setting up is
        // still dropped.
        streaming.set(true);
    }
}
