package ch.schiller.ecg.dataprocessor.adlib;

import ch.schiller.ecg.ELeadConfiguration;
import ch.schiller.ecg.data.sample.IImmutableSampleList2D;
import ch.schiller.ecg.data.sample.IMutableSampleList2D;
import ch.schiller.ecg.data.sample.MutableSampleArray2D;
import ch.schiller.ecg.data.sample.cts.ECTSNoise;
import ch.schiller.ecg.data.sample.cts.ECTSNormData;
import ch.schiller.ecg.data.sample.meta.SamplingFrequency;
import ch.schiller.ecg.dataprocessor.AcquisitionTest;
import ch.schiller.ecg.dataprocessor.DeviceAcquisitionContext;
import ch.schiller.ecg.dataprocessor.destination.DispatcherDestinationManager;
import ch.schiller.ecg.dataprocessor.device.SimuDeviceFactory;
import ch.schiller.ecg.dataprocessor.spi.EDestination;
import ch.schiller.ecg.dataprocessor.spi.device.IEcgDevice;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class VebrCounterTest {

    @BeforeAll
    static void startToolkit() {
        try {
            Platform.startup(() -> { });
        } catch (IllegalStateException alreadyStarted) {
            // started by an earlier test
        }
    }

    @Test
    void counterListensToAnAcquisitionOfTheSimulatedDevice() throws Exception {
        final IEcgDevice device = new SimuDeviceFactory(ECTSNormData.ANE20000, SamplingFrequency._500HZ).createSimuDevice("simu");
        final DeviceAcquisitionContext context = new DeviceAcquisitionContext(AcquisitionTest.ECG_PIPE);
        context.addDevice(device, AcquisitionTest.profile(device, ELeadConfiguration.Standard12));
        final DispatcherDestinationManager dispatcher = new DispatcherDestinationManager();
        final VebrCounter counter = new VebrCounter();
        dispatcher.addSampleDataListener(counter);
        context.putDestinationManager(EDestination.VISUALISATION, dispatcher);
        final CountDownLatch updated = new CountDownLatch(1);
        counter.vebrPerMinuteProperty().addListener((property, old, value) -> updated.countDown());

        context.start();
        try {
            assertTrue(updated.await(10, TimeUnit.SECONDS));
        } finally {
            context.stop();
        }
        assertEquals(0, counter.vebrPerMinuteProperty().get());
        assertNull(counter.arrythmiaEventProperty().get());

        final CountDownLatch cleared = new CountDownLatch(1);
        counter.vebrPerMinuteProperty().addListener((property, old, value) -> cleared.countDown());
        counter.reset();
        assertTrue(cleared.await(5, TimeUnit.SECONDS));
        assertNull(counter.vebrPerMinuteProperty().get());
    }

    @Test
    void prematureBeatsAreExtrasystolesAndSilenceIsAsystole() {
        final IImmutableSampleList2D beat = ECTSNormData.ANE20000.loadData500Hz(ECTSNoise.NoNoise);
        final IMutableSampleList2D rhythm = MutableSampleArray2D.createEmptyArray(beat.getMetaData(), 20 * beat.getSampleCount());
        for (int second = 0; second < 12; second++) {
            // the eighth beat ends after 760 ms, so the next one comes early
            rhythm.add(beat, 0, second == 7 ? 380 : beat.getSampleCount());
        }
        rhythm.add(MutableSampleArray2D.createFilledArray(beat.getMetaData(), 5 * beat.getSampleCount()), 0, 5 * beat.getSampleCount());

        final ADLibNative adlib = new ADLibNative(new ADLibConfig(beat.getMetaData()));
        final List<ADLibResult> beats = new ArrayList<>();
        for (int offset = 0; offset + 50 <= rhythm.getSampleCount(); offset += 50) {
            final ADLibResult result = adlib.processSamples(rhythm.getSubList(offset, 50));
            if (result.getBeatAnnotation() != null) {
                beats.add(result);
            }
        }
        adlib.close();

        assertEquals(1, beats.stream().filter(b -> b.getBeatAnnotation() == EBeatAnnotation.VES_BEAT).count());
        final ADLibResult ves = beats.stream().filter(b -> b.getBeatAnnotation() == EBeatAnnotation.VES_BEAT).findFirst().orElseThrow();
        // the early beat's R wave: seven full beats and 760 ms on, plus the trigger's place in a beat
        assertEquals(7760 + 340, ves.getTimestamp(), 30);
        assertEquals(1, beats.get(beats.size() - 2).getVebrPerMinute());
        assertEquals(EBeatAnnotation.ASYS_RHYTHM, beats.get(beats.size() - 1).getBeatAnnotation());
        assertTrue(adlib.isClosed());
    }
}
