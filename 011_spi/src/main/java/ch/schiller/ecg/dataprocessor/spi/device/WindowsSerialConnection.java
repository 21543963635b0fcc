/*
 * Wraps one jssc serial port as a device connection that hands out byte streams. The port is
 * opened lazily, with 8 data bits, one stop bit and no parity, the first time either stream is
 * requested, and both streams then share that same port. Library errors surface as IOException.
 * Closing the connection closes the port; closing a stream does not, since neither stream
 * overrides close.
 */
package ch.schiller.ecg.dataprocessor.spi.device;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import jssc.SerialPort;
import jssc.SerialPortException;
import jssc.SerialPortTimeoutException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Handles a connection via serial port on Windows platform.
 */
public class WindowsSerialConnection implements IDeviceConnection {

    private static final Logger LOG = LoggerFactory.getLogger(WindowsSerialConnection.class);

    public static final int BAUDRATE_2400 = 2400;

    private final SerialPort serialPort;
    private final int baudrate;

    public WindowsSerialConnection(String portName, int baudrate) {
        serialPort = new SerialPort(portName);
        this.baudrate = translateBaudrate(baudrate);
    }

    private int translateBaudrate(int baudrate) {
        // Five common rates map to the library constants; any other value, e.g. 19200, is logged
        // as a warning and passed unchanged to setParams.
        switch (baudrate) {
            case 2400:
                return SerialPort.BAUDRATE_2400;
            case 4800:
                return SerialPort.BAUDRATE_4800;
            case 9600:
                return SerialPort.BAUDRATE_9600;
            case 57600:
                return SerialPort.BAUDRATE_57600;
            case 256000:
                return SerialPort.BAUDRATE_256000;
            default:
                LOG.warn("Use custom (unsupported) baudrate: {}", baudrate);
                return baudrate;
        }
    }

    @Override
    public String getConnectionName() {
        return serialPort.getPortName();
    }

    @Override
    public boolean isSimulationData() {
        return false;
    }

    @Override
    public InputStream openInputStream() throws IOException {
        ensurePortIsOpen();
        return new SerialInputStream();
    }

    @Override
    public OutputStream openOutputStream() throws IOException {
        ensurePortIsOpen();
        return new SerialOutputStream();
    }

    /**
     * Synchronized so two threads requesting streams at once cannot both see the port closed and
     * open it twice; after close, the next stream request reopens it.
     */
    private synchronized void ensurePortIsOpen() throws IOException {
        if (!serialPort.isOpened()) {
            try {
                serialPort.openPort();
                serialPort.setParams(baudrate, SerialPort.DATABITS_8, SerialPort.STOPBITS_1, SerialPort.PARITY_NONE);
            } catch (SerialPortException ex) {
                throw new IOException(ex);
            }
        }
    }

    @Override
    public void close() throws IOException {
        try {
            if (serialPort.isOpened()) {
                serialPort.closePort();
            }
        } catch (SerialPortException ex) {
            throw new IOException(ex);
        }
    }

    private final class SerialInputStream extends InputStream {

        @Override
        public int read(byte[] b, int off, int len) throws IOException {
            int read = 0;
            // Reads one byte per call with a 100 ms timeout; a timeout ends the loop and the count
            // so far is returned. Example: len 10, three bytes arrive and then the line goes
            // quiet, so 3 is returned after one 100 ms wait; with no data at all the result is 0,
            // never -1.
            for (int idx = off; idx < off + len; idx++) {
                try {
                    b[idx] = serialPort.readBytes(1, 100)[0];
                    read++;
                } catch (SerialPortTimeoutException ex) {
                    break;
                } catch (SerialPortException ex) {
                    throw new IOException(ex);
                }
            }
            return read;
        }

        @Override
        public int read() throws IOException {
            try {
                // Waits without a timeout for one byte; the mask maps signed bytes into 0..255,
                // e.g. byte -1 becomes 255.
                return serialPort.readBytes(1)[0] & 0xFF;
            } catch (SerialPortException ex) {
                throw new IOException(ex);
            }
        }
    }

    private final class SerialOutputStream extends OutputStream {

        @Override
        public void write(byte[] b) throws IOException {
            try {
                serialPort.writeBytes(b);
            } catch (SerialPortException ex) {
                throw new IOException(ex);
            }
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            // Copies just the slice off..off+len, so only those bytes reach the port through
            // write(byte[]).
            byte[] copy = new byte[len];
            System.arraycopy(b, off, copy, 0, len);
            write(copy);
        }

        @Override
        public void write(int b) throws IOException {
            try {
                // Only the low 8 bits are sent, e.g. 0x1FF goes out as 0xFF.
                serialPort.writeByte((byte) b);
            } catch (SerialPortException ex) {
                throw new IOException(ex);
            }
        }
    }
}
