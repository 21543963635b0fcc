package ch.schiller.ecg.device.simulator;

import ch.schiller.ecg.dataprocessor.spi.device.IDeviceConnection;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stand-in for the MS-12 ECG recorder (USB and Bluetooth flavours), which is not at hand: it sits
 * at the other end of a device connection and speaks the recorder's framed protocol as 014's
 * parser and serializer define it (BOF 0xC0, type, length, data, CRC-16, EOF 0xC1, 0x7D escapes;
 * a one-byte length towards the PC, two bytes from it). Every command is acknowledged with its
 * frame id; the info request is answered with the recorder, settings and analysis info frames,
 * which show the settings as the commands left them. While streaming it sends, every 4 samples, one
 * frame per ECG channel (a tick in 1/4000 s and four raw values at 12500/4096 uV per bit around
 * 2016): leads I, II, III and V1 to V6 of a beat at 60 bpm built from Gaussian P, Q, R, S and T
 * waves, a leads frame with all electrodes on, and each second the electrode offsets (and for the
 * Bluetooth flavour the battery).
 */
public final class MS12Recorder implements Closeable {

    private static final Logger LOG = LoggerFactory.getLogger(MS12Recorder.class);

    public enum EFlavour { USB, BLUE }

    private static final int BOF = 0xC0;
    private static final int EOF = 0xC1;
    private static final int ESCAPE = 0x7D;
    private static final int ACK = 0xFF;
    private static final int[] ECG_TYPES = {0x14, 0x15, 0x16, 0x41, 0x42, 0x43, 0x44, 0x45, 0x46};
    /** Lead factors of I, II, V1..V6 against the base beat; III is II - I. */
    private static final double[] LEAD_FACTORS = {0.6, 1.0, -0.5, 0.3, 0.7, 1.0, 1.1, 0.9};

    private final IDeviceConnection connection;
    private final EFlavour flavour;
    private final Thread reader;
    private OutputStream out;
    private volatile Thread streamer;
    private volatile int samplingRate = 500;
    private volatile long tick;
    private int serialNumber = 123456;
    private int recorderType = 12;
    private String license = "";
    private int filterOrder = 2;
    private int leadOffSensitivity = 1;
    private boolean realTimeAnalysis;
    private boolean pmDetection;
    private boolean pmProtection;
    private final int[] analysis = {1, 2, 3, 4, 5, 6};

    public MS12Recorder(IDeviceConnection connection, EFlavour flavour) {
        this.connection = connection;
        this.flavour = flavour;
        this.reader = new Thread(this::readCommands, "MS12Recorder-" + flavour);
        this.reader.setDaemon(true);
        this.reader.start();
    }

    public synchronized int getSerialNumber() {
        return serialNumber;
    }

    public synchronized String getLicense() {
        return license;
    }

    public synchronized boolean isPmProtection() {
        return pmProtection;
    }

    public boolean isStreaming() {
        return streamer != null;
    }

    /** The recorder's button held for the given time. */
    public void pressButton(long millis) throws IOException {
        send(0x32, ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt((int) millis).array());
    }

    @Override
    public void close() {
        reader.interrupt();
        stopStreaming();
        try {
            connection.close();
        } catch (IOException ex) {
            LOG.debug("Closing the recorder's connection", ex);
        }
    }

    private void readCommands() {
        try {
            out = connection.openOutputStream();
            final InputStream in = connection.openInputStream();
            int first;
            while (!Thread.currentThread().isInterrupted() && (first = in.read()) >= 0) {
                if (first == BOF) {
                    handle(readFrame(in));
                }
            }
        } catch (IOException ex) {
            LOG.debug("Recorder connection ended", ex);
        }
        stopStreaming();
    }

    private static int readByte(InputStream in) throws IOException {
        final int value = in.read();
        if (value < 0 || value == EOF) {
            throw new IOException("Frame ended early");
        }
        return value == ESCAPE ? in.read() ^ 0x20 : value;
    }

    /** Reads a frame from the PC after its BOF: type, 2-byte length, data, CRC and EOF. */
    private static byte[] readFrame(InputStream in) throws IOException {
        final int type = readByte(in);
        final int length = readByte(in) | (readByte(in) << 8);
        final byte[] frame = new byte[length + 1];
        frame[0] = (byte) type;
        for (int i = 0; i < length; i++) {
            frame[i + 1] = (byte) readByte(in);
        }
        final int crc = readByte(in) | (readByte(in) << 8);
        in.read();
        int expected = crc(0xFFFF, type);
        expected = crc(expected, length & 0xFF);
        expected = crc(expected, length >>> 8);
        for (int i = 1; i < frame.length; i++) {
            expected = crc(expected, frame[i]);
        }
        if (expected != crc) {
            throw new IOException("CRC error in frame of type " + type);
        }
        return frame;
    }

    private static int crc(int current, int value) {
        int crc = (current << 8 | current >>> 8) & 0xFFFF;
        crc ^= value & 0xFF;
        crc ^= (crc & 0xFF) >>> 4;
        crc ^= (crc << 12) & 0xFFFF;
        crc ^= (crc & 0xFF) << 5;
        return crc & 0xFFFF;
    }

    private static void putEscaped(ByteArrayOutputStream frame, int value) {
        if (value == BOF || value == EOF || value == ESCAPE) {
            frame.write(ESCAPE);
            frame.write(value ^ 0x20);
        } else {
            frame.write(value);
        }
    }

    /** Sends a frame to the PC: one-byte length, CRC over type, length and data. */
    private synchronized void send(int type, byte[] data) throws IOException {
        final ByteArrayOutputStream frame = new ByteArrayOutputStream(data.length * 2 + 8);
        frame.write(BOF);
        putEscaped(frame, type);
        putEscaped(frame, data.length);
        int crc = crc(crc(0xFFFF, type), data.length);
        for (byte value : data) {
            putEscaped(frame, value & 0xFF);
            crc = crc(crc, value);
        }
        putEscaped(frame, crc & 0xFF);
        putEscaped(frame, crc >>> 8);
        frame.write(EOF);
        out.write(frame.toByteArray());
        out.flush();
    }

    private static ByteBuffer buffer(int size) {
        return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
    }

    private void handle(byte[] frame) throws IOException {
        final int type = frame[0] & 0xFF;
        final ByteBuffer args = ByteBuffer.wrap(frame, 2, Math.max(0, frame.length - 2)).slice().order(ByteOrder.LITTLE_ENDIAN);
        synchronized (this) {
            switch (type) {
                case 0x76:
                    startStreaming();
                    break;
                case 0x19:
                    stopStreaming();
                    break;
                case 0x71:
                case 0x72:
                    pmProtection = type == 0x71;
                    break;
                case 0x77:
                    sendInfo();
                    break;
                case 0x30:
                    serialNumber = args.getInt();
                    break;
                case 0x31:
                    recorderType = args.getShort();
                    break;
                case 0x34:
                    samplingRate = args.getShort();
                    break;
                case 0x78:
                    license = new String(frame, 2, frame.length - 2, StandardCharsets.US_ASCII).trim();
                    break;
                case 0x39:
                    filterOrder = args.getShort();
                    break;
                case 0x81:
                    leadOffSensitivity = args.getShort();
                    break;
                case 0x80:
                    realTimeAnalysis = args.getShort() != 0;
                    break;
                case 0x82:
                    pmDetection = args.getShort() != 0;
                    break;
                case 0x83:
                case 0x84:
                case 0x85:
                case 0x86:
                case 0x87:
                case 0x88:
                    analysis[type == 0x83 ? 0 : type - 0x83] = args.getShort();
                    break;
                default:
                    // wake up, reset, label, baud rate: nothing to keep
                    break;
            }
        }
        send(ACK, new byte[] {(byte) type, frame.length > 1 ? frame[1] : 0});
    }

    private void sendInfo() throws IOException {
        final byte[] licenseBytes = Arrays.copyOf(license.getBytes(StandardCharsets.US_ASCII), 32);
        if (flavour == EFlavour.USB) {
            send(0x36, buffer(56).putShort((short) recorderType).putInt(serialNumber).putShort((short) 2).putShort((short) 1)
                    .putShort((short) 10).putInt(serialNumber + 1).putShort((short) 3).putShort((short) 4).putInt(115200)
                    .put(licenseBytes).array());
            send(0x37, buffer(10).putShort((short) samplingRate).putShort((short) (realTimeAnalysis ? 1 : 0))
                    .putShort((short) filterOrder).putShort((short) leadOffSensitivity).putShort((short) (pmDetection ? 1 : 0)).array());
            final ByteBuffer info = buffer(12);
            for (int value : analysis) {
                info.putShort((short) value);
            }
            send(0x38, info.array());
        } else {
            send(0x36, buffer(84).putShort((short) recorderType).putInt(serialNumber).putShort((short) 2).putShort((short) 1)
                    .putShort((short) 10).putInt(serialNumber + 1).putShort((short) 600).putInt(2000).putInt(3200).putInt(2100)
                    .putInt(3000).putShort((short) 3).putShort((short) 4).putShort((short) 1).putShort((short) 2)
                    .put("1234".getBytes(StandardCharsets.US_ASCII)).put(new byte[4]).putShort((short) 0x1D8).put(licenseBytes).array());
            send(0x37, buffer(30).putInt(1).putInt(100).putInt(50).putShort((short) samplingRate)
                    .putShort((short) (realTimeAnalysis ? 1 : 0)).putShort((short) filterOrder).putShort((short) 1)
                    .putShort((short) 5).putShort((short) 1).putShort((short) (pmProtection ? 1 : 0)).putInt(0).array());
            send(0x38, buffer(8).putShort((short) analysis[1]).putShort((short) analysis[2]).putShort((short) analysis[4])
                    .putShort((short) analysis[5]).array());
        }
    }

    private synchronized void startStreaming() {
        if (streamer == null) {
            streamer = new Thread(this::stream, "MS12Recorder-stream");
            streamer.setDaemon(true);
            streamer.start();
        }
    }

    private void stopStreaming() {
        final Thread running = streamer;
        streamer = null;
        if (running != null) {
            running.interrupt();
        }
    }

    /** The base beat in microvolt at time t (seconds) of a 1 s cycle. */
    static double beat(double t) {
        final double phase = t - Math.floor(t);
        return wave(phase, 0.20, 0.020, 150) + wave(phase, 0.33, 0.005, -100) + wave(phase, 0.35, 0.008, 1200)
                + wave(phase, 0.37, 0.007, -300) + wave(phase, 0.60, 0.040, 300);
    }

    private static double wave(double t, double centre, double width, double amplitude) {
        return amplitude * Math.exp(-(t - centre) * (t - centre) / (2 * width * width));
    }

    /** Microvolt of channel ECG1..ECG9 at time t. */
    static double channel(int channel, double t) {
        final double base = beat(t);
        switch (channel) {
            case 0:
                return LEAD_FACTORS[0] * base;
            case 1:
                return LEAD_FACTORS[1] * base;
            case 2:
                return (LEAD_FACTORS[1] - LEAD_FACTORS[0]) * base;
            default:
                return LEAD_FACTORS[channel - 1] * base;
        }
    }

    private void stream() {
        final long started = System.nanoTime();
        long sent = 0;
        try {
            send(0x0F, new byte[] {0, 0});
            while (!Thread.currentThread().isInterrupted()) {
                final int rate = samplingRate;
                final long due = (System.nanoTime() - started) * rate / 1_000_000_000L;
                while (sent + 4 <= due) {
                    for (int channel = 0; channel < ECG_TYPES.length; channel++) {
                        final ByteBuffer data = buffer(12).putInt((int) tick);
                        for (int i = 0; i < 4; i++) {
                            final double uV = channel(channel, (double) (sent + i) / rate);
                            data.putShort((short) Math.max(0, Math.min(65535, Math.round(uV * 4096 / 12500) + 2016)));
                        }
                        send(ECG_TYPES[channel], data.array());
                    }
                    if ((sent / rate) != ((sent + 4) / rate)) {
                        final ByteBuffer offsets = buffer(18);
                        for (int electrode = 0; electrode < 9; electrode++) {
                            offsets.putShort((short) 2000);
                        }
                        send(0x10, offsets.array());
                        if (flavour == EFlavour.BLUE) {
                            send(0x1F, buffer(2).putShort((short) 3500).array());
                        }
                    }
                    sent += 4;
                    tick += 4 * 4000 / rate;
                }
                Thread.sleep(10);
            }
        } catch (IOException ex) {
            LOG.debug("Recorder stream ended", ex);
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
        }
    }
}
