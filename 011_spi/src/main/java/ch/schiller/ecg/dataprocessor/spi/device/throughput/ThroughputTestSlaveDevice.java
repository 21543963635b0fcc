/*
 * Streams random data to the master while its commands enable it. A reader thread parses incoming
 * frames into a small queue, and a handler thread turns start and stop payloads into the shared
 * run flag. A sender thread waits on the lock while the flag is false and otherwise writes frames
 * straight to its own output stream, with no queue in between.
 */
package ch.schiller.ecg.dataprocessor.spi.device.throughput;

import ch.schiller.ecg.dataprocessor.spi.device.AbstractPeripheralDevice;
import ch.schiller.ecg.dataprocessor.spi.device.DeviceIdentification;
import ch.schiller.ecg.dataprocessor.spi.device.IDeviceConnection;
import ch.schiller.ecg.dataprocessor.spi.device.MessageReader;

import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Objects;
import java.util.Random;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadLocalRandom;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The throughput test slave device that generates but does not process (NOP) messages to measure the throughput.
 *
 */
public final class ThroughputTestSlaveDevice extends AbstractPeripheralDevice {

    private static final Logger LOG = LoggerFactory.getLogger(ThroughputTestSlaveDevice.class);

    private final BlockingQueue<DataMsg> inMessage = new ArrayBlockingQueue<>(10);
    /**
     * Guards waiting and waking on the run flag between the handler and the sender threads.
     */
    private final Object lockObject = new Object();
    private volatile boolean run;

    /**
     * Creates a new throughput test slave device.
     * @param deviceId The device ID.
     * @param connection The device connection.
     */
    public ThroughputTestSlaveDevice(final DeviceIdentification deviceId, final IDeviceConnection connection) {
        super(deviceId, connection);
    }

    @Override
    protected void connectImpl(final IDeviceConnection connection) {
        createAndStartDeviceThread(new MessageReader<>(connection, new DataMsgParser(), inMessage, false), getClass()
                .getSimpleName() + "-Reader");
        createAndStartDeviceThread(this::sendDataMessages, getClass().getSimpleName() + "-Writer");
        createAndStartDeviceThread(this::handleMessages, getClass().getSimpleName() + "-MsgHandler");
    }

    private void handleMessages() {
        try {
            while (!Thread.currentThread().isInterrupted()) {
                final DataMsg message = inMessage.take();
                // Payloads other than the two commands are only logged.
                final String command = new String(message.getData(), Charset.forName("ASCII"));
                LOG.info("Command received: {}", command);
                if (Objects.equals(command, DataMsg.START_COMMAND)) {
                    synchronized (lockObject) {
                        run = true;
                        // Wakes the sender blocked in its wait loop.
                        lockObject.notifyAll();
                    }
                } else if (Objects.equals(command, DataMsg.STOP_COMMAND)) {
                    synchronized (lockObject) {
                        // No notify is needed here: the sender sees the cleared flag at its next
                        // check, before writing another frame, and then blocks.
                        run = false;
                    }
                }
            }
        } catch (final InterruptedException ex) {
            Thread.currentThread().interrupt();
            LOG.info("{} interrupted, exiting...", Thread.currentThread().getName());
        }
    }

    private void sendDataMessages() {
        final DataMsgSerializer serializer = new DataMsgSerializer();
        final Random randomizer = ThreadLocalRandom.current();
        // Try-with-resources closes the stream when the loop ends, whether by interruption or by
        // an I/O error.
        try (final DataOutputStream dataOut = new DataOutputStream(getDeviceConnection().openOutputStream())) {
            while (!Thread.currentThread().isInterrupted()) {
                synchronized (lockObject) {
                    // Looping rather than waiting once makes the sender recheck the flag after a
                    // spurious wakeup.
                    while (!run) {
                        lockObject.wait();
                    }
                }
                // Each frame carries 256 fresh random bytes, which is 261 bytes on the wire with
                // the start byte, length and CRC.
                final byte[] bytes = new byte[256];
                randomizer.nextBytes(bytes);
                final DataMsg message = new DataMsg(bytes);
                serializer.serializeMessage(message, dataOut);
            }
        } catch (final IOException ex) {
            // Reached on an I/O error from opening the stream or from writing a frame, and either
            // one ends the sender thread.
            LOG.info("Error creating output stream for {}", Thread.currentThread().getName(), ex);
        } catch (final InterruptedException ex) {
            Thread.currentThread().interrupt();
            LOG.info("{} interrupted, exiting...", Thread.currentThread().getName(), ex);
        }
    }
}
