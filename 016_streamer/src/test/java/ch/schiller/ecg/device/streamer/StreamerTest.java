/*
 * Connects a StreamerDataServer on the gadget side to a StreamerDataDevice on the host side
 * through an in-memory pipe. The host runs in an acquisition that stores its data unchanged. The
 * test checks that START and STOP reach the server's callback and that a full ECTS recording
 * arrives value for value. It also checks that a frame with too few signals surfaces as an
 * IOException in the acquisition's error handler, and that the factory lists no connected device
 * afterwards.
 */
package ch.schiller.ecg.device.streamer;

import ch.schiller.ecg.data.EECGSignal;
import ch.schiller.ecg.data.EResolution;
import ch.schiller.ecg.data.sample.IImmutableSampleList2D;
import ch.schiller.ecg.data.sample.ISampleList2D;
import ch.schiller.ecg.data.sample.MutableSampleArray2D;
import ch.schiller.ecg.data.sample.cts.ECTSNoise;
import ch.schiller.ecg.data.sample.cts.ECTSNormData;
import ch.schiller.ecg.data.sample.meta.SamplingFrequency;
import ch.schiller.ecg.data.sample.meta.SignalBandwidthFactory;
import ch.schiller.ecg.data.sample.meta.SignalMetaData2DBuilder;
import ch.schiller.ecg.dataprocessor.DeviceAcquisitionContext;
import ch.schiller.ecg.dataprocessor.destination.CachingDestinationManager;
import ch.schiller.ecg.dataprocessor.factory.NoOpProcessor;
import ch.schiller.ecg.dataprocessor.pipe.DataPipeBuilder;
import ch.schiller.ecg.dataprocessor.spi.EDestination;
import ch.schiller.ecg.dataprocessor.spi.device.DeviceIdentification;
import ch.schiller.ecg.dataprocessor.spi.device.PipedDeviceConnection;
import ch.schiller.ecg.device.streamer.impl.profiles.StreamerProfile1kHzStandard;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

class StreamerTest {

    /**
     * Polls every 5 ms against a deadline given in milliseconds, so short limits such as 500 ms
     * for a command stay meaningful.
     */
    private static void await(BooleanSupplier condition, long millis, String what) throws InterruptedException {
        final long end = System.nanoTime() + TimeUnit.MILLISECONDS.toNanos(millis);
        while (!condition.getAsBoolean()) {
            assertTrue(System.nanoTime() < end, what);
            Thread.sleep(5);
        }
    }

    @Test
    void gadgetStreamsEcgToTheHostSampleForSample(@TempDir Path udc) throws Exception {
        // The server gets the temporary directory as its udc path, and its state file reads
        // configured before the server connects; the server is later awaited to report
        // usbAttached.
        Files.writeString(udc.resolve("state"), "configured\n");
        final PipedDeviceConnection pipe = new PipedDeviceConnection("streamer", false);
        final StreamerDataServer server = new StreamerDataServer(new DeviceIdentification("StreamerServer", "FT-1", "gadget"),
                pipe.getOtherDeviceConnection(), udc);
        // Callback invocations are recorded in order as start and stop, so the test can poll for
        // each in turn.
        final BlockingQueue<String> calls = new LinkedBlockingQueue<>();
        server.setCallback(new IStreamerDataServerCallback() {
            @Override
            public void startStreaming(StreamerDataServer source) {
                calls.add("start");
            }

            @Override
            public void stopStreaming(StreamerDataServer source) {
                calls.add("stop");
            }
        });
        // The host identifies itself with StreamerDeviceFactory.DEVICE_TYPE and the same serial
        // FT-1 as the server.
        final StreamerDataDevice host = new StreamerDataDevice(new DeviceIdentification(StreamerDeviceFactory.DEVICE_TYPE, "FT-1", "host"), pipe);
        final DeviceAcquisitionContext context = new DeviceAcquisitionContext((source, ctx) -> new DataPipeBuilder(source, ctx)
                .attach(null, new NoOpProcessor()).toDestination(NoOpProcessor.CHANNEL_DATA, EDestination.STORAGE).build());
        final BlockingQueue<Throwable> errors = new LinkedBlockingQueue<>();
        // Errors raised inside the acquisition are queued here, so the test can assert on them.
        context.setErrorHandler(errors::add);
        context.addDevice(host, StreamerProfile1kHzStandard.getProfile());
        final CachingDestinationManager storage = new CachingDestinationManager();
        context.putDestinationManager(EDestination.STORAGE, storage);
        // The server connects before the context starts the host.
        server.connect();
        context.start();
        try {
            await(() -> server.usbAttachedProperty().get(), 5000, "gadget not attached");
            host.startStreaming();
            // each frame is flushed: the command arrives at once
            await(() -> server.streamingProperty().get(), 500, "START not received");
            // poll waits up to one second and returns null if the callback never ran, which fails
            // the equality.
            assertEquals("start", calls.poll(1, TimeUnit.SECONDS));

            // A noise-free norm recording at 1 kHz, matching the 1 kHz profile of the host.
            final IImmutableSampleList2D ecg = ECTSNormData.ANE20000.loadData1kHz(ECTSNoise.NoNoise);
            server.sendEcgData(ecg);
            // Waits until the stored channel holds at least as many samples as were sent.
            await(() -> !storage.getChannelInfos().isEmpty() && storage.getData(storage.getChannelInfos().iterator().next()).getSampleCount() >= ecg.getSampleCount(), 5000, "no ECG");
            final ISampleList2D received = storage.getData(storage.getChannelInfos().iterator().next());
            for (int signal = 0; signal < ecg.getSignalCount(); signal++) {
                // Stored signals may be in another order, so each sent signal is matched to its
                // stored column through the signal itself.
                final int target = received.getMetaData().getSignalIdx(ecg.getMetaData().getSignal(signal));
                for (int i = 0; i < ecg.getSampleCount(); i++) {
                    // Exact equality: no rescaling or rounding may happen between server and
                    // storage.
                    assertEquals(ecg.getValue(i, signal), received.getValue(i, target));
                }
            }

            // a frame of two signals where twelve are expected reaches the acquisition's error handler
            server.sendEcgData(MutableSampleArray2D.createFilledArray(new SignalMetaData2DBuilder().frequency(SamplingFrequency._1000HZ).bandwidth(SignalBandwidthFactory.RAW_DATA_32BIT)
                    .resolution(1, EResolution.MICRO).signals(EECGSignal.ECG_I, EECGSignal.ECG_II).toMetaDataObject(), 10));
            assertInstanceOf(java.io.IOException.class, errors.poll(2, TimeUnit.SECONDS));
            // The server is still attached, so the stop must reach its callback as stop.
            host.stopStreaming();
            await(() -> !server.streamingProperty().get(), 500, "STOP not received");
            assertEquals("stop", calls.poll(1, TimeUnit.SECONDS));
        } finally {
            // The context stops before the server disconnects.
            context.stop();
            server.disconnect();
        }
        // Checked after the finally block: once both sides are closed, the factory must hold no
        // connected device.
        assertTrue(StreamerDeviceFactory.getInstance().lookupConnectedDevices().isEmpty());
    }
}
