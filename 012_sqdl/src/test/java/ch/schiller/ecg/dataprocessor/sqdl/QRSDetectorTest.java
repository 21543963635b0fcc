/*
 * Tests the QRS detector in two ways. The first runs it in an acquisition pipe fed by a simulated
 * 500 Hz ECG device (barrier, conversion to one-microvolt resolution, then the detector), with the
 * wave output going to storage and the heart rate going to the trend display. The second calls the
 * native detector directly on 1 kHz norm data in 100-sample chunks. Both count QRS trigger markers
 * and expect a heart rate of about 60.
 */
package ch.schiller.ecg.dataprocessor.sqdl;

import ch.schiller.ecg.ELeadConfiguration;
import ch.schiller.ecg.data.sample.EMarker;
import ch.schiller.ecg.data.sample.IImmutableSampleList2D;
import ch.schiller.ecg.data.sample.ISampleList2D;
import ch.schiller.ecg.data.sample.ImmutableSampleList2D;
import ch.schiller.ecg.data.sample.cts.ECTSNoise;
import ch.schiller.ecg.data.sample.cts.ECTSNormData;
import ch.schiller.ecg.data.sample.meta.Resolution;
import ch.schiller.ecg.data.sample.meta.SamplingFrequency;
import ch.schiller.ecg.dataprocessor.DeviceAcquisitionContext;
import ch.schiller.ecg.dataprocessor.destination.CachingDestinationManager;
import ch.schiller.ecg.dataprocessor.device.SimuDeviceFactory;
import ch.schiller.ecg.dataprocessor.factory.BarrierProcessor;
import ch.schiller.ecg.dataprocessor.factory.SignalResolutionProcessor;
import ch.schiller.ecg.dataprocessor.pipe.DataPipeBuilder;
import ch.schiller.ecg.dataprocessor.spi.EDestination;
import ch.schiller.ecg.dataprocessor.spi.device.IEcgDevice;
import ch.schiller.ecg.dataprocessor.sqdl.config.EDelayType;
import ch.schiller.ecg.dataprocessor.sqdl.config.EQRSDetectorAlgorithm;
import ch.schiller.ecg.dataprocessor.sqdl.config.SQDLConfig;
import ch.schiller.ecg.dataprocessor.sqdl.impl.SQDLNative;

import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import static ch.schiller.ecg.dataprocessor.AcquisitionTest.profile;
import static org.junit.jupiter.api.Assertions.*;

class QRSDetectorTest {

    /**
     * Counts the samples from index from up to the end that carry a QRS trigger marker.
     */
    private static int triggers(ISampleList2D data, int from) {
        int count = 0;
        for (int i = from; i < data.getSampleCount(); i++) {
            if (data.isMarkerSet(i, EMarker.QRS_TRIGGER)) {
                count++;
            }
        }
        return count;
    }

    @Test
    void detectorInAPipeMarksBeatsAndGivesTheHeartRate() throws Exception {
        final IEcgDevice device = new SimuDeviceFactory(ECTSNormData.ANE20000, SamplingFrequency._500HZ).createSimuDevice("simu");
        // Each processor is attached to the output channel of the one before it; the first attach,
        // with null, takes the device's own data.
        final DeviceAcquisitionContext context = new DeviceAcquisitionContext((source, ctx) -> new DataPipeBuilder(source, ctx)
                .attach(null, new BarrierProcessor(50, true))
                .attach(BarrierProcessor.CHANNEL_DATA, new SignalResolutionProcessor(Resolution.ONE_MICRO))
                .attach(SignalResolutionProcessor.OUTPUT_CHANNEL, new QRSDetector(4, EQRSDetectorAlgorithm.QDLSTD))
                .toDestination(QRSDetector.WAVE_OUTPUT_CHANNEL, EDestination.STORAGE)
                .toDestination(QRSDetector.HR_OUTPUT_CHANNEL, EDestination.VISUALISATION_TREND)
                .build());
        // The device's Standard12 profile comes from the helper shared with AcquisitionTest.
        context.addDevice(device, profile(device, ELeadConfiguration.Standard12));
        final CachingDestinationManager wave = new CachingDestinationManager();
        final CachingDestinationManager hr = new CachingDestinationManager();
        context.putDestinationManager(EDestination.STORAGE, wave);
        context.putDestinationManager(EDestination.VISUALISATION_TREND, hr);

        context.start();
        try {
            final long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(15);
            // Waits up to 15 seconds, polling every 20 ms, until a heart rate channel exists and
            // holds at least three values.
            while (hr.getChannelInfos().isEmpty() || hr.getData(hr.getChannelInfos().iterator().next()).getSampleCount() < 3) {
                assertTrue(System.nanoTime() < end, "no heart rate");
                Thread.sleep(20);
            }
        } finally {
            context.stop();
        }

        final ISampleList2D rates = hr.getData(hr.getChannelInfos().iterator().next());
        // The last heart rate must be 60 within a delta of 2.
        assertEquals(60, rates.getValue(rates.getSampleCount() - 1, 0), 2);
        final ISampleList2D stored = wave.getData(wave.getChannelInfos().iterator().next());
        // one beat a second, after the first second in which the threshold settles
        final int seconds = (stored.getSampleCount() - 500) / 500;
        assertEquals(seconds, triggers(stored, 500), 1);
    }

    @Test
    void nativeDetectorUsedDirectly() {
        final IImmutableSampleList2D data = ECTSNormData.ANE20000.loadData1kHz(ECTSNoise.NoNoise);
        final SQDLConfig config = new SQDLConfig(data.getMetaData());
        config.setNumberOfIntervalsForHR((short) 2);
        config.setQrsDetectorAlgorithm(EQRSDetectorAlgorithm.QDLMINDELAY);
        assertFalse(SQDLNative.getVersion().isEmpty());

        // try-with-resources closes the native detector even when an assertion fails.
        try (SQDLNative detector = new SQDLNative(config)) {
            assertTrue(detector.getDelay(EDelayType.ONLINE_SAMPLES) >= 0);
            int beats = 0;
            for (int second = 0; second < 5; second++) {
                // The whole record is fed five times in 100-sample windows, and the triggers
                // marked in each processed window are added up.
                for (int offset = 0; offset < data.getSampleCount(); offset += 100) {
                    beats += triggers(detector.processData(ImmutableSampleList2D.createWithoutClone(data.getSubList(offset, 100))), 0);
                }
            }
            assertEquals(5, beats, 1);
            assertEquals(60, detector.getHeartRate(), 2);

            // After reset the heart rate reads 0.
            detector.reset();
            assertEquals(0, detector.getHeartRate());
        }
    }
}
