/*
 * Queries the serial number and two firmware versions by sending hand-built command frames and
 * reading fixed-length replies. readDeviceInfo runs the exchange on a new thread and waits on a
 * latch for at most 500 ms, so callers get a result or null quickly. The worker reads the serial
 * number, then base firmware, then sensor firmware, and closes the connection afterwards, so every
 * call is a full open and close cycle.
 */
package ch.schiller.ecg.device.spiroscout.impl;

import ch.schiller.ecg.dataprocessor.spi.device.IDeviceConnection;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads the device info synchronously on a separate thread, waiting only a short time for the result.
 */
public class SynchronousDeviceInfoReader {

    private static final Logger LOG = LoggerFactory.getLogger(SynchronousDeviceInfoReader.class);

    private static final int READ_TIMEOUT = 500;

    private static final int SERIAL_LENGTH = 16;

    private static final int FIRMWARE_LENGTH = 4;

    private final IDeviceConnection deviceConnection;

    public SynchronousDeviceInfoReader(final IDeviceConnection deviceConnection) {
        this.deviceConnection = deviceConnection;
    }

    public SpiroScoutDeviceInfo readDeviceInfo() {
        // Carries the result from the worker to the caller; it stays null on timeout,
        // interruption, I/O failure or an unanswered serial number request.
        final AtomicReference<SpiroScoutDeviceInfo> deviceInfo = new AtomicReference<>();

        try {
            final CountDownLatch latch = new CountDownLatch(1);
            final Thread readThread = new Thread(() -> setDeviceInfo(deviceInfo, latch));

            readThread.start();

            if (!latch.await(READ_TIMEOUT, TimeUnit.MILLISECONDS)) {
                // After a timeout the worker gets 100 ms more, so a result set within that window
                // is still returned.
                readThread.interrupt();
                readThread.join(100L);
            }
        }
        catch (InterruptedException ignoredEx) {
            LOG.warn("Interrupted while waiting for spiro device info", ignoredEx);
            Thread.currentThread().interrupt();
        }

        return deviceInfo.get();
    }

    private void setDeviceInfo(final AtomicReference<SpiroScoutDeviceInfo> deviceInfo, final CountDownLatch latch) {
        try {
            deviceInfo.set(readDeviceInfoImpl());
        } catch (IOException ex) {
            LOG.warn("Cannot read spiro device info", ex);
        }
        finally {
            // Counting down in finally releases the waiting caller even when the read fails or
            // throws an unchecked exception.
            latch.countDown();
        }
    }
    
    private SpiroScoutDeviceInfo readDeviceInfoImpl() throws IOException {
        // The streams close before the finally block closes the connection, and the connection is
        // closed even when the first read fails.
        try (DataInputStream dataIn = new DataInputStream(deviceConnection.openInputStream()); DataOutputStream dataOut = new DataOutputStream(deviceConnection.openOutputStream())) {
            String serialNumber = read(dataIn, dataOut, ESpiroScoutCommand.READ_SERIAL_NUMBER, 0, SERIAL_LENGTH);
            // Without a serial number the firmware queries are skipped; a failed firmware query
            // only leaves its own field null.
            if (serialNumber == null) {
                return null;
            }

            String baseVersion = readFirmware(dataIn, dataOut, ESpiroScoutFirmware.Base);
            String sensorVersion = readFirmware(dataIn, dataOut, ESpiroScoutFirmware.Sensor);

            return new SpiroScoutDeviceInfo(serialNumber, baseVersion, sensorVersion);
        }
        finally {
            deviceConnection.close();
        }
    }

    private String readFirmware(final DataInputStream dataIn, final DataOutputStream dataOut, final ESpiroScoutFirmware firmware) {
        String version = read(dataIn, dataOut, ESpiroScoutCommand.READ_FIRMWARE_VERSION, firmware.getId(), FIRMWARE_LENGTH);
        if (version == null || version.length() != FIRMWARE_LENGTH) {
            return null;
        }

        // Example: a reply of "1234" becomes "1.234"; a reply shortened by trimming is rejected
        // above.
        return version.substring(0, 1) + '.' + version.substring(1, FIRMWARE_LENGTH);
    }

    private String read(final DataInputStream dataIn, final DataOutputStream dataOut, final ESpiroScoutCommand command, final int subCommandId, final int responseDataLength) {
        try {
            // Layout: start byte, status bytes 3 and 2 as zero, status byte 1 as the sub-command,
            // status byte 0 as the command id, stop byte, matching the order the parser reads.
            byte[] commandPackage = new byte[] { (byte)0xF8, 0x00, 0x00, (byte)subCommandId, (byte)command.getId(), 0x54 };
            dataOut.write(commandPackage);
            dataOut.flush();

            byte[] response = new byte[5 + responseDataLength + 1]; //Before payload: 1 start byte + 4 status bytes; after payload: 1 stop byte.
            // A serial line may deliver the response in several reads; the stream ending early
            // fails the response.
            dataIn.readFully(response);

            int responseOffset = 5;
            // Start, status and stop bytes are not checked here; trim strips spaces and control
            // characters such as NUL padding at both ends.
            byte[] responsePayload = Arrays.copyOfRange(response, responseOffset, responseOffset + responseDataLength);
            return new String(responsePayload, Charset.forName("ASCII")).trim();
        }
        catch (IOException ex) {
            // The error becomes null so each caller decides whether to go on without that value.
            LOG.error("Failed to read: {}({})", command, subCommandId, ex);
            return null;
        }
    }
}
