/*
 * Tests the SpiroScout driver end to end against a simulated spirometer, first over an in-memory
 * pipe and then over a real serial pair. The first test runs the device in a
 * DeviceAcquisitionContext whose pipe passes flow data unchanged into a caching storage
 * destination. It then checks the identity queries, the sine-shaped flow, a prompt stop and a
 * plain STANDBY acknowledgement. The second test drives SpiroScoutUsbDeviceFactory over pseudo
 * terminals made by socat, and the third starts and stops the SpiroDataDevice singleton through
 * its tasks while watching its visualisation listener.
 */
package ch.schiller.ecg.device.spiroscout;

import ch.schiller.ecg.data.sample.ISampleList2D;
import ch.schiller.ecg.data.sample.meta.SamplingFrequency;
import ch.schiller.ecg.dataprocessor.DeviceAcquisitionContext;
import ch.schiller.ecg.dataprocessor.destination.CachingDestinationManager;
import ch.schiller.ecg.dataprocessor.factory.NoOpProcessor;
import ch.schiller.ecg.dataprocessor.pipe.DataPipeBuilder;
import ch.schiller.ecg.dataprocessor.spi.ChannelMetaData;
import ch.schiller.ecg.dataprocessor.spi.EDestination;
import ch.schiller.ecg.dataprocessor.spi.device.DeviceIdentification;
import ch.schiller.ecg.dataprocessor.spi.device.IDeviceConnection;
import ch.schiller.ecg.dataprocessor.spi.device.ISpiroDevice;
import ch.schiller.ecg.dataprocessor.spi.device.PipedDeviceConnection;
import ch.schiller.ecg.dataprocessor.spi.device.SerialConnectionUtils;
import ch.schiller.ecg.device.simulator.SpiroScoutSpirometer;
import ch.schiller.ecg.device.spiroscout.impl.SpiroScoutUsbDeviceFactory;
import ch.schiller.ecg.device.spiroscout.impl.msg.AckMessage;
import ch.schiller.ecg.device.spiroscout.impl.msg.CommandMessage;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

class SpiroScoutDeviceTest {

    /**
     * Runs once before any test, because the JavaFX platform can be started only once per JVM and
     * another test class in the same run may already have started it.
     */
    @BeforeAll
    static void startToolkit() {
        try {
            // Platform.startup throws IllegalStateException when the toolkit is already running;
            // that exception is swallowed so the running toolkit is reused.
            Platform.startup(() -> { });
        } catch (IllegalStateException alreadyStarted) {
            // started by an earlier test
        }
    }

    /**
     * Polls the condition every 20 ms until it holds and fails with the message what once ten
     * seconds have passed; a condition that already holds returns at once without sleeping.
     */
    private static void await(java.util.function.BooleanSupplier condition, String what) throws InterruptedException {
        final long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(10);
        while (!condition.getAsBoolean()) {
            // The deadline is checked only while the condition is false, so a condition met on the
            // last poll before the deadline still passes.
            assertTrue(System.nanoTime() < end, what);
            Thread.sleep(20);
        }
    }

    @Test
    void spirometerStreamsFlowIntoAnAcquisition() throws Exception {
        // The device uses this end and the simulator uses getOtherDeviceConnection, so every
        // command and reply stays in memory.
        final PipedDeviceConnection pipe = new PipedDeviceConnection("spiroscout", true);
        // The simulator answers with the serial number SN0001, which the device must report back
        // below.
        final SpiroScoutSpirometer spirometer = new SpiroScoutSpirometer(pipe.getOtherDeviceConnection(), "SN0001");
        final SpiroScoutDevice device = new SpiroScoutDevice(new DeviceIdentification("SpiroScout SP plus", "SpiroScout", "sim"), pipe);
        // Each source gets a pipe that attaches a NoOpProcessor and routes its CHANNEL_DATA output
        // to STORAGE, so the stored flow equals what the device delivers.
        final DeviceAcquisitionContext context = new DeviceAcquisitionContext((source, ctx) -> new DataPipeBuilder(source, ctx)
                .attach(null, new NoOpProcessor()).toDestination(NoOpProcessor.CHANNEL_DATA, EDestination.STORAGE).build());
        // Uses the first profile the device offers.
        context.addDevice(device, device.getProfiles().iterator().next());
        final CachingDestinationManager storage = new CachingDestinationManager();
        context.putDestinationManager(EDestination.STORAGE, storage);
        context.start();
        try {
            // Serial number and sensor version are queried before streaming starts; 1.021 is the
            // sensor version this simulator is expected to give.
            assertEquals("SN0001", device.getSerialNumber());
            assertEquals("1.021", device.getSensorVersion());
            device.startStreaming();
            // Waits for at least 200 stored samples in the first channel, so the comparison loop
            // below reads only samples that have arrived.
            await(() -> !storage.getChannelInfos().isEmpty() && storage.getData(storage.getChannelInfos().iterator().next()).getSampleCount() >= 200, "no flow");
            final ChannelMetaData channel = storage.getChannelInfos().iterator().next();
            assertEquals("Flow", channel.getChannelName());
            final ISampleList2D flow = storage.getData(channel);
            // The stored samples must be tagged as 200 Hz.
            assertEquals(SamplingFrequency.fromHertz(200.0), flow.getMetaData().getSamplingFrequency());
            for (int i = 0; i < 200; i++) {
                // At 200 Hz the expected curve 500·sin(2πi/800) repeats every 800 samples, which
                // is four seconds; for example, i = 100 expects about 353.6, and each sample may
                // differ by up to 1.0.
                assertEquals(500 * Math.sin(2 * Math.PI * i / 800.0), flow.getValue(i, 0), 1.0, "sample " + i);
            }

            // stopStreaming is timed: taking 900 ms or more is reported as the device not
            // recognising the STANDBY echo.
            final long before = System.nanoTime();
            device.stopStreaming();
            assertTrue(System.nanoTime() - before < TimeUnit.MILLISECONDS.toNanos(900), "STANDBY echo not understood");
            // After the stop, the simulator must no longer be sending flow.
            assertFalse(spirometer.isFlowing());
            // A further STANDBY sent while the device is idle must still be answered with an
            // AckMessage.
            assertInstanceOf(AckMessage.class, device.sendMessage(CommandMessage.createStandbyMessage()));
        } finally {
            // The context is stopped and the simulator closed even when an assertion fails, so a
            // failure leaves no running acquisition or simulator behind.
            context.stop();
            spirometer.close();
        }
    }

    /**
     * Needs socat on the path; it links two pseudo terminals so the factory opens a real serial
     * port by name.
     */
    @Test
    void serialFactoryOnAPseudoTerminalPair(@TempDir Path dir) throws Exception {
        final Path portA = dir.resolve("ttyA");
        final Path portB = dir.resolve("ttyB");
        // raw and echo=0 pass bytes unaltered and without echo, and link= creates symlinks at
        // portA and portB.
        final Process socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + portA, "pty,raw,echo=0,link=" + portB).inheritIO().start();
        try {
            await(() -> Files.exists(portA) && Files.exists(portB), "socat made no pseudo terminals");
            // The simulator side is opened at 57600 baud.
            final IDeviceConnection line = SerialConnectionUtils.createConnection(portB.toString(), 57600);
            final SpiroScoutSpirometer spirometer = new SpiroScoutSpirometer(line, "SN0002");
            final ISpiroDevice device = SpiroScoutUsbDeviceFactory.getInstance().getDeviceInstance(portA.toString());
            // The factory keys its instances by port name, so asking twice for portA must yield
            // the very same object.
            assertSame(device, SpiroScoutUsbDeviceFactory.getInstance().getDeviceInstance(portA.toString()));
            device.connect();
            try {
                assertTrue(device.isConnected());
                assertEquals("SN0002", device.getSerialNumber());
            } finally {
                // Disconnects and closes in finally so the port is released before socat is
                // destroyed.
                device.disconnect();
                spirometer.close();
            }
        } finally {
            // Waits at most five seconds for socat to exit after destroy.
            socat.destroy();
            socat.waitFor(5, TimeUnit.SECONDS);
        }
    }

    /**
     * SpiroDataDevice is a singleton, so the listener added here stays registered after this test
     * ends.
     */
    @Test
    void spiroDataDeviceTasksFeedTheVisualisation() throws Exception {
        final PipedDeviceConnection pipe = new PipedDeviceConnection("spirodata", true);
        final SpiroScoutSpirometer spirometer = new SpiroScoutSpirometer(pipe.getOtherDeviceConnection(), "SN0003");
        final SpiroScoutDevice device = new SpiroScoutDevice(new DeviceIdentification("SpiroScout SP plus", "SpiroScout", "sim3"), pipe);
        // A copy-on-write list lets the listener add entries while the test thread streams over
        // them.
        final List<ISampleList2D> shown = new CopyOnWriteArrayList<>();
        SpiroDataDevice.getInstance().addVisualisationListener((channel, samples) -> shown.add(samples));
        try {
            // The tasks are run directly on the test thread, so each has finished its work when
            // run returns.
            new SpiroDataDevice.StartSpiroDeviceTask(device).run();
            assertTrue(SpiroDataDevice.getInstance().isRunning());
            // Sums the sample counts over all delivered chunks, since samples arrive in several
            // lists; 100 samples in total is enough.
            await(() -> shown.stream().mapToInt(ISampleList2D::getSampleCount).sum() >= 100, "nothing shown");
            new SpiroDataDevice.StopSpiroDeviceTask().run();
            assertFalse(SpiroDataDevice.getInstance().isRunning());
            // After the stop task, the singleton no longer holds a device.
            assertNull(SpiroDataDevice.getInstance().deviceProperty().get());
        } finally {
            spirometer.close();
        }
    }
}
