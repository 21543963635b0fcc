package ch.schiller.ecg.device.simulator;

import ch.schiller.ecg.dataprocessor.spi.device.IDeviceConnection;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stand-in for the SpiroScout spirometer, which is not at hand: it sits at the other end of a
 * device connection and speaks the frames that 015's parser and message factory define (0xF8
 * commands and their echoes, 0xFE data, four status bytes with the command last, stop byte 0x54).
 * It answers the serial number and firmware requests, echoes FLOW and STANDBY, and while flowing
 * sends every 10 ms a data frame with a frame counter and the flow in ml/s (big endian) of quiet
 * breathing: a sine of 500 ml/s over 4 s. When the PC closes the connection (as the device-info
 * reader does) it waits for the next one.
 */
public final class SpiroScoutSpirometer implements Closeable {

    private static final Logger LOG = LoggerFactory.getLogger(SpiroScoutSpirometer.class);

    private static final int COMMAND = 0xF8;
    private static final int DATA = 0xFE;
    private static final int STOP = 0x54;
    private static final int STANDBY = 0;
    private static final int FLOW = 1;
    private static final int READ_SERIAL_NUMBER = 5;
    private static final int READ_FIRMWARE_VERSION = 15;

    private final IDeviceConnection connection;
    private final String serialNumber;
    private final Thread reader;
    private volatile OutputStream out;
    private volatile Thread flow;

    public SpiroScoutSpirometer(IDeviceConnection connection, String serialNumber) {
        this.connection = connection;
        this.serialNumber = serialNumber;
        try {
            // the line is ready when the spirometer is: a serial port opened later drops what came before
            connection.openInputStream();
            connection.openOutputStream();
        } catch (IOException ex) {
            LOG.debug("Spirometer connection not ready yet", ex);
        }
        this.reader = new Thread(this::serve, "SpiroScoutSpirometer");
        this.reader.setDaemon(true);
        this.reader.start();
    }

    public boolean isFlowing() {
        return flow != null;
    }

    @Override
    public void close() {
        reader.interrupt();
        stopFlow();
        try {
            connection.close();
        } catch (IOException ex) {
            LOG.debug("Closing the spirometer's connection", ex);
        }
    }

    private void serve() {
        while (!Thread.currentThread().isInterrupted()) {
            try {
                out = connection.openOutputStream();
                final DataInputStream in = new DataInputStream(connection.openInputStream());
                int start;
                while ((start = in.read()) >= 0) {
                    if (start == COMMAND) {
                        final byte[] status = new byte[4];
                        in.readFully(status);
                        if (in.read() == STOP) {
                            handle(status);
                        }
                    }
                }
            } catch (IOException ex) {
                LOG.debug("Spirometer connection ended", ex);
            }
            stopFlow();
            try {
                // the PC opens the connection anew
                Thread.sleep(50);
            } catch (InterruptedException ex) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private synchronized void send(int start, byte[] status, byte[] payload) throws IOException {
        final ByteArrayOutputStream frame = new ByteArrayOutputStream(payload.length + 6);
        frame.write(start);
        frame.write(status);
        frame.write(payload);
        frame.write(STOP);
        out.write(frame.toByteArray());
        out.flush();
    }

    private void handle(byte[] status) throws IOException {
        switch (status[3]) {
            case READ_SERIAL_NUMBER:
                final byte[] serial = Arrays.copyOf(serialNumber.getBytes(StandardCharsets.US_ASCII), 16);
                Arrays.fill(serial, serialNumber.length(), 16, (byte) ' ');
                send(DATA, status, serial);
                break;
            case READ_FIRMWARE_VERSION:
                // base and sensor firmware: "1" + three digits of the version
                send(DATA, status, String.format("1%03d", 20 + status[2]).getBytes(StandardCharsets.US_ASCII));
                break;
            case FLOW:
                send(COMMAND, status, new byte[0]);
                startFlow(status[2]);
                break;
            case STANDBY:
                stopFlow();
                send(COMMAND, status, new byte[0]);
                break;
            default:
                LOG.warn("Unknown SpiroScout command {}", status[3]);
        }
    }

    private synchronized void startFlow(byte rateId) {
        if (flow == null) {
            flow = new Thread(() -> flow(rateId), "SpiroScoutSpirometer-flow");
            flow.setDaemon(true);
            flow.start();
        }
    }

    private void stopFlow() {
        final Thread running = flow;
        flow = null;
        if (running != null) {
            running.interrupt();
        }
    }

    /** Flow in ml/s at time t (seconds). */
    static double flow(double t) {
        return 500 * Math.sin(2 * Math.PI * t / 4);
    }

    private void flow(byte rateId) {
        final int hertz = rateId == 1 ? 100 : 200;
        final int perFrame = hertz / 100;
        final long started = System.nanoTime();
        long frames = 0;
        try {
            while (!Thread.currentThread().isInterrupted()) {
                while (frames * 10_000_000L <= System.nanoTime() - started) {
                    final byte[] payload = new byte[4 + 2 * perFrame];
                    payload[3] = (byte) frames;
                    for (int i = 0; i < perFrame; i++) {
                        final int value = (int) Math.round(flow((double) (frames * perFrame + i) / hertz));
                        payload[4 + 2 * i] = (byte) (value >> 8);
                        payload[5 + 2 * i] = (byte) value;
                    }
                    send(DATA, new byte[] {0, 0, rateId, FLOW}, payload);
                    frames++;
                }
                Thread.sleep(5);
            }
        } catch (IOException ex) {
            LOG.debug("Spirometer flow ended", ex);
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
        }
    }
}
