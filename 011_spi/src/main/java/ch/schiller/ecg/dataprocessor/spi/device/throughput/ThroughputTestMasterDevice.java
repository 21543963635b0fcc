/*
 * Measures how many payload bytes per second arrive from the slave. Connecting starts three
 * threads: a reader that parses incoming frames into the inbound queue, a writer that serializes
 * queued outbound messages, and a handler that drains the inbound queue and updates the shared
 * throughput counter. The start and stop calls only place command messages on the outbound queue
 * for the writer thread to send.
 */
package ch.schiller.ecg.dataprocessor.spi.device.throughput;

import ch.schiller.ecg.dataprocessor.spi.device.AbstractPeripheralDevice;
import ch.schiller.ecg.dataprocessor.spi.device.DeviceIdentification;
import ch.schiller.ecg.dataprocessor.spi.device.IDeviceConnection;
import ch.schiller.ecg.dataprocessor.spi.device.MessageReader;
import ch.schiller.ecg.dataprocessor.spi.device.MessageWriter;

import java.nio.charset.Charset;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.atomic.AtomicLong;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The master device for the throughput test.
 *
 */
public class ThroughputTestMasterDevice extends AbstractPeripheralDevice {

    private static final Logger LOG = LoggerFactory.getLogger(ThroughputTestMasterDevice.class);

    private static final Charset ASCII_CHARSET = Charset.forName("ASCII");

    /**
     * Holds up to 10000 parsed messages between the reader and the handler, while the outbound
     * queue below holds at most 10 commands.
     */
    private final BlockingQueue<DataMsg> inMessage = new ArrayBlockingQueue<>(10000);
    private final BlockingQueue<DataMsg> outMessage = new ArrayBlockingQueue<>(10);
    private final AtomicLong throughputInBytes = new AtomicLong();

    /**
     * Creates a new throughput test master device.
     * @param deviceId The device ID.
     * @param connection The device connection.
     */
    public ThroughputTestMasterDevice(final DeviceIdentification deviceId, final IDeviceConnection connection) {
        super(deviceId, connection);
    }

    @Override
    protected void connectImpl(final IDeviceConnection connection) {
        createAndStartDeviceThread(new MessageReader<>(connection, new DataMsgParser(), inMessage, false), getClass()
                .getSimpleName() + "-Reader");
        createAndStartDeviceThread(new MessageWriter<>(connection, new DataMsgSerializer(), outMessage, false), getClass()
                .getSimpleName() + "-Writer");
        createAndStartDeviceThread(this::handleMessages, getClass().getSimpleName() + "-MsgHandler");
    }

    private void handleMessages() {
        long lastOutput = -1;
        long receivedBytes = 0;
        try {
            while (!Thread.currentThread().isInterrupted()) {
                final DataMsg message = inMessage.take();
                receivedBytes += message.getDataLength();
                final long currentTime = System.currentTimeMillis();
                // The first message only opens the window, but its bytes are still counted in it.
                if (lastOutput == -1) {
                    lastOutput = currentTime;
                } else if (currentTime - lastOutput >= 1000) {
                    final long elapsedTime = currentTime - lastOutput;
                    // Example: 76800 bytes over 1200 ms gives 76800 * 1000 / 1200 = 64000 bytes/s.
                    // The window is checked only when a message arrives, so the value stays
                    // unchanged while nothing comes in.
                    final long throughput = (receivedBytes * 1000) / elapsedTime;
                    throughputInBytes.set(throughput);
                    LOG.info("Current throughput {} bytes/s ({} bytes in {} ms)", throughput, receivedBytes, elapsedTime);
                    lastOutput = currentTime;
                    receivedBytes = 0;
                }
            }
        } catch (final InterruptedException ex) {
            // Restores the interrupt flag so the thread's owner can still see the interruption.
            Thread.currentThread().interrupt();
            LOG.info("{} interrupted, exiting...", Thread.currentThread().getName());
        }
    }

    /**
     * Sends the start command to the slave & resets the throughput.
     */
    public void start() {
        // reset throughput
        throughputInBytes.set(0);
        // send command
        outMessage.add(new DataMsg(DataMsg.START_COMMAND.getBytes(ASCII_CHARSET)));
    }

    /**
     * Sends the stop command to the slave.
     */
    public void stop() {
        // The queue's add throws IllegalStateException if 10 commands are already waiting for the
        // writer thread.
        outMessage.add(new DataMsg(DataMsg.STOP_COMMAND.getBytes(ASCII_CHARSET)));
    }

    /**
     * Gets the measured throughput in bytes/s.
     * @return The measured throughput in bytes/s.
     */
    public long getThroughputInBytes() {
        // Returns the value of the last completed one-second window, or 0 after start until the
        // next window closes.
        return throughputInBytes.get();
    }

}
