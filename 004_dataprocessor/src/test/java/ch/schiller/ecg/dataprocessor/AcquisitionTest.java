package ch.schiller.ecg.dataprocessor;

import ch.schiller.ecg.ELeadConfiguration;
import ch.schiller.ecg.data.EECGSignal;
import ch.schiller.ecg.data.sample.ISampleList2D;
import ch.schiller.ecg.data.sample.cts.ECTSNoise;
import ch.schiller.ecg.data.sample.cts.ECTSNormData;
import ch.schiller.ecg.data.sample.meta.Resolution;
import ch.schiller.ecg.data.sample.meta.SamplingFrequency;
import ch.schiller.ecg.data.sample.meta.SignalBandwidthFactory;
import ch.schiller.ecg.data.sample.meta.SignalMetaData2DBuilder;
import ch.schiller.ecg.dataprocessor.destination.CachingDestinationManager;
import ch.schiller.ecg.dataprocessor.destination.DispatcherDestinationManager;
import ch.schiller.ecg.dataprocessor.destination.RingBufferDestinationManager;
import ch.schiller.ecg.dataprocessor.device.SimuDeviceFactory;
import ch.schiller.ecg.dataprocessor.factory.AsyncExecutionProcessor;
import ch.schiller.ecg.dataprocessor.factory.BarrierProcessor;
import ch.schiller.ecg.dataprocessor.factory.NoOpProcessor;
import ch.schiller.ecg.dataprocessor.factory.SignalResolutionProcessor;
import ch.schiller.ecg.dataprocessor.pipe.DataPipeBuilder;
import ch.schiller.ecg.dataprocessor.pipe.DynamicDataPipeFactory;
import ch.schiller.ecg.dataprocessor.pipe.IDataPipeFactory;
import ch.schiller.ecg.dataprocessor.spi.BoundedChannelBuffer;
import ch.schiller.ecg.dataprocessor.spi.ChannelMetaData;
import ch.schiller.ecg.dataprocessor.spi.DataDeviceProfile;
import ch.schiller.ecg.dataprocessor.spi.EDataType;
import ch.schiller.ecg.dataprocessor.spi.EDestination;
import ch.schiller.ecg.dataprocessor.spi.IDataPipe;
import ch.schiller.ecg.dataprocessor.spi.device.IEcgDevice;

import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

public class AcquisitionTest {

    /** The pipe a program builds for ECG sources: barrier, no-op, asynchronous hand-over, resolution, destinations. */
    public static final IDataPipeFactory ECG_PIPE = (source, context) -> new DataPipeBuilder(source, context)
            .attach(null, new BarrierProcessor(50, true))
            .attach(BarrierProcessor.CHANNEL_DATA, new NoOpProcessor())
            .attach(NoOpProcessor.CHANNEL_DATA, new AsyncExecutionProcessor(context))
            .attach(AsyncExecutionProcessor.OUTPUT_CHANNEL, new SignalResolutionProcessor(Resolution.ONE_MICRO))
            .toDestination(SignalResolutionProcessor.OUTPUT_CHANNEL, EDestination.STORAGE)
            .toDestination(SignalResolutionProcessor.OUTPUT_CHANNEL, EDestination.VISUALISATION)
            .build();

    /**
     * The first profile with that configuration. orElseThrow ends the test if the device has none.
     */
    public static DataDeviceProfile profile(IEcgDevice device, ELeadConfiguration configuration) {
        return device.getProfiles().stream().filter(p -> p.getLeadConfiguration() == configuration).findFirst().orElseThrow();
    }

    /**
     * Polls every 20 ms for up to ten seconds until the first stored channel holds count samples.
     * nanoTime is monotonic, so wall-clock changes cannot shorten or stretch the wait.
     */
    public static void awaitSamples(CachingDestinationManager storage, int count) throws InterruptedException {
        final long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(10);
        while (System.nanoTime() < end) {
            if (!storage.getChannelInfos().isEmpty()
                    && storage.getData(storage.getChannelInfos().iterator().next()).getSampleCount() >= count) {
                return;
            }
            Thread.sleep(20);
        }
        fail("no " + count + " samples stored in time");
    }

    @Test
    void simulatedDeviceChunksReachListenerAndStoreInOrder() throws Exception {
        final IEcgDevice device = new SimuDeviceFactory(ECTSNormData.CAL10000, SamplingFrequency._500HZ).createSimuDevice("simu");
        final DeviceAcquisitionContext context = new DeviceAcquisitionContext(ECG_PIPE);
        context.addDevice(device, profile(device, ELeadConfiguration.Standard12));

        final CachingDestinationManager storage = new CachingDestinationManager();
        final RingBufferDestinationManager ring = new RingBufferDestinationManager(200);
        final DispatcherDestinationManager dispatcher = new DispatcherDestinationManager();
        final List<ISampleList2D> chunks = new ArrayList<>();
        dispatcher.addSampleDataListener((channel, data) -> {
            // The test thread reads this list later, so both sides lock on it.
            synchronized (chunks) {
                chunks.add(data);
            }
        });
        context.putDestinationManager(EDestination.STORAGE, storage);
        // A second manager for the same destination also receives the data, alongside the cache.
        context.putDestinationManager(EDestination.STORAGE, ring);
        context.putDestinationManager(EDestination.VISUALISATION, dispatcher);

        context.start();
        assertTrue(context.isRunning());
        // 600 samples cover the 500-sample pattern period checked below, plus one more chunk.
        awaitSamples(storage, 600);
        context.stop();
        assertFalse(context.isRunning());
        // Stopping the context disconnects the device.
        assertFalse(device.isConnected());

        final ChannelMetaData channel = storage.getChannelInfos().iterator().next();
        final ISampleList2D stored = storage.getData(channel);
        final int leadI = stored.getMetaData().getSignalIdx(EECGSignal.ECG_I);
        // the calibration pattern: 250 samples at 1 mV, then 250 at 0 mV, repeated
        for (int i = 0; i < 500; i++) {
            assertEquals(i < 250 ? 1000 : 0, stored.getValue(i, leadI), "sample " + i);
        }
        assertEquals(ELeadConfiguration.Standard12.getSignals(), stored.getMetaData().getSignalIds());
        // Created with 200, the ring keeps 100 samples of this 500 Hz channel.
        assertEquals(100, ring.getDataSampleCount(channel));
        synchronized (chunks) {
            // Each chunk is 50 samples, matching the barrier of 50 at the head of the pipe. 600
            // stored samples imply at least 600 / 50 = 12 chunks.
            assertTrue(chunks.size() >= 12);
            assertTrue(chunks.stream().allMatch(c -> c.getSampleCount() == 50));
        }
        // After stop, the source yields nothing and tryReadSamples returns null.
        assertNull(device.getDataSources().iterator().next().tryReadSamples());
    }

    @Test
    void dynamicFactoryPicksTheBuilderForTheSourceMetaData() {
        final ChannelMetaData at500 = new ChannelMetaData("ecg", EDataType.WAVEDATA,
                new SignalMetaData2DBuilder().frequency(SamplingFrequency._500HZ).resolution(Resolution.ONE_MICRO).bandwidth(SignalBandwidthFactory.DIAGNOSTIC)
                        .signals(EECGSignal.ECG_I).toMetaDataObject(), 10);
        final ChannelMetaData at1k = new ChannelMetaData("ecg", EDataType.WAVEDATA,
                at500.getSampleDataInfo().derive(SamplingFrequency._1000HZ), 10);
        final DeviceAcquisitionContext context = new DeviceAcquisitionContext(ECG_PIPE);
        final DynamicDataPipeFactory factory = new DynamicDataPipeFactory();
        final List<ChannelMetaData> built = new ArrayList<>();
        // A builder is registered for the 500 Hz meta data only. built records which source it was
        // asked to serve.
        factory.putBuilder(at500, (source, ctx) -> {
            built.add(source.getMetaData());
            return ECG_PIPE.buildDataPipe(source, ctx);
        });
        final IDataPipe pipe = factory.buildDataPipe(new BoundedChannelBuffer(at500, 10), context);
        assertNotNull(pipe);
        assertEquals(List.of(at500), built);
        // No builder matches the 1 kHz meta data, so the lookup fails with NoSuchElementException.
        assertThrows(NoSuchElementException.class, () -> factory.buildDataPipe(new BoundedChannelBuffer(at1k, 10), context));
    }
}
