package ch.schiller.ecg.dataprocessor.fidoli.factory;

import ch.schiller.ecg.ELeadConfiguration;
import ch.schiller.ecg.data.sample.ISampleList2D;
import ch.schiller.ecg.data.sample.cts.ECTSNormData;
import ch.schiller.ecg.data.sample.meta.EPowerlineFilter;
import ch.schiller.ecg.data.sample.meta.SamplingFrequency;
import ch.schiller.ecg.dataprocessor.DeviceAcquisitionContext;
import ch.schiller.ecg.dataprocessor.destination.CachingDestinationManager;
import ch.schiller.ecg.dataprocessor.device.SimuDeviceFactory;
import ch.schiller.ecg.dataprocessor.factory.NoOpProcessor;
import ch.schiller.ecg.dataprocessor.factory.OnlineSignalFilterProcessor;
import ch.schiller.ecg.dataprocessor.filter.OnlineDownsamplingFilter;
import ch.schiller.ecg.dataprocessor.filter.powerline.OnlinePowerlineFilter;
import ch.schiller.ecg.dataprocessor.pipe.DataPipeBuilder;
import ch.schiller.ecg.dataprocessor.spi.EDestination;
import ch.schiller.ecg.dataprocessor.spi.device.IEcgDevice;

import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class PipeProcessorsTest {

    /** The data of the channel that received samples (a filter set later re-registers the channel). */
    private static ISampleList2D stored(CachingDestinationManager manager) {
        return manager.getChannelInfos().stream().map(manager::getData)
                .max(java.util.Comparator.comparingInt(ISampleList2D::getSampleCount)).orElseThrow();
    }

    @Test
    void filterProcessorsInAnAcquisitionOfTheSimulatedDevice() throws Exception {
        final IEcgDevice device = new SimuDeviceFactory(ECTSNormData.CAL10000, SamplingFrequency._1000HZ).createSimuDevice("simu");
        final DownsampleProcessor downsample = new DownsampleProcessor(SamplingFrequency._500HZ, DownsampleProcessor.EAntiAliasingType.CIC2, 100);
        final DeviceAcquisitionContext context = new DeviceAcquisitionContext((source, ctx) -> new DataPipeBuilder(source, ctx)
                .attach(null, new NoOpProcessor())
                .attach(NoOpProcessor.CHANNEL_DATA, downsample).toDestination(AbstractOnlineFilterProcessor.WAVE_OUTPUT_CHANNEL, EDestination.STORAGE).end()
                .attach(NoOpProcessor.CHANNEL_DATA, new FullyDiagnosticBaselineFilterProcessor())
                .toDestination(AbstractOnlineFilterProcessor.WAVE_OUTPUT_CHANNEL, EDestination.VISUALISATION).end()
                .attach(NoOpProcessor.CHANNEL_DATA, new HighpassFilterForBitreductionProcessor(true))
                .toDestination(AbstractOnlineFilterProcessor.WAVE_OUTPUT_CHANNEL, EDestination.PRINT).end()
                .attach(NoOpProcessor.CHANNEL_DATA, new InverseHighpassFilterProcessor())
                .toDestination(AbstractOnlineFilterProcessor.WAVE_OUTPUT_CHANNEL, EDestination.EXPORT).end()
                .attach(NoOpProcessor.CHANNEL_DATA, new OnlineSignalFilterProcessor("powerline"))
                .toDestination(OnlineSignalFilterProcessor.OUTPUT_CHANNEL, EDestination.VISUALISATION_TREND)
                .build());
        context.addDevice(device, device.getProfiles().stream()
                .filter(p -> p.getLeadConfiguration() == ELeadConfiguration.Standard12).findFirst().orElseThrow());
        final Map<EDestination, CachingDestinationManager> managers = new EnumMap<>(EDestination.class);
        for (EDestination destination : EDestination.values()) {
            managers.put(destination, new CachingDestinationManager());
            context.putDestinationManager(destination, managers.get(destination));
        }
        context.setSignalFilterFactory("powerline", channel -> new OnlinePowerlineFilter(channel.getSampleDataInfo(), EPowerlineFilter._50HZ_NOTCH));

        context.start();
        try {
            final long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(10);
            while (managers.get(EDestination.STORAGE).getChannelInfos().isEmpty() || stored(managers.get(EDestination.STORAGE)).getSampleCount() < 500) {
                assertTrue(System.nanoTime() < end, "no data");
                Thread.sleep(20);
            }
        } finally {
            context.stop();
        }

        final ISampleList2D downsampled = stored(managers.get(EDestination.STORAGE));
        assertEquals(SamplingFrequency._500HZ, downsampled.getMetaData().getSamplingFrequency());
        assertInstanceOf(OnlineDownsamplingFilter.CIC2OnlineDownsamplingFilter.class, downsample.getSignalFilter());
        final ISampleList2D baseline = stored(managers.get(EDestination.VISUALISATION));
        assertTrue(baseline.getMetaData().getSignalBandwidth().getFilterLowFrequency() > 0);
        final ISampleList2D reduced = stored(managers.get(EDestination.PRINT));
        for (int i = 0; i < reduced.getSampleCount(); i++) {
            assertTrue(Math.abs(reduced.getValue(i, 0)) <= Short.MAX_VALUE);
        }
        assertEquals(0, stored(managers.get(EDestination.EXPORT)).getMetaData().getSignalBandwidth().getFilterLowFrequency());
        assertEquals(32, stored(managers.get(EDestination.EXPORT)).getMetaData().getSignalBandwidth().getBits());
        assertEquals(EPowerlineFilter._50HZ_NOTCH, stored(managers.get(EDestination.VISUALISATION_TREND)).getMetaData().getPowerlineFilter());
    }
}
