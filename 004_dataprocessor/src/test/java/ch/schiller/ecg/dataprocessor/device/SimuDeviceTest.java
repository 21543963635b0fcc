package ch.schiller.ecg.dataprocessor.device;

import ch.schiller.ecg.ELeadConfiguration;
import ch.schiller.ecg.data.EECGSignal;
import ch.schiller.ecg.data.sample.EMarker;
import ch.schiller.ecg.data.sample.ISampleList2D;
import ch.schiller.ecg.data.sample.cts.ECTSNoise;
import ch.schiller.ecg.data.sample.cts.ECTSNormData;
import ch.schiller.ecg.data.sample.meta.SamplingFrequency;
import ch.schiller.ecg.dataprocessor.DeviceAcquisitionContext;
import ch.schiller.ecg.dataprocessor.destination.CachingDestinationManager;
import ch.schiller.ecg.dataprocessor.spi.DataDeviceProfile;
import ch.schiller.ecg.dataprocessor.spi.EDestination;
import ch.schiller.ecg.dataprocessor.spi.device.IEcgDevice;

import java.util.EnumSet;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import static ch.schiller.ecg.dataprocessor.AcquisitionTest.ECG_PIPE;
import static ch.schiller.ecg.dataprocessor.AcquisitionTest.awaitSamples;
import static ch.schiller.ecg.dataprocessor.AcquisitionTest.profile;
import static org.junit.jupiter.api.Assertions.*;

class SimuDeviceTest {

    @Test
    void everyProfileCarriesTheSignalsOfItsLeadConfiguration() {
        // At each supported frequency, every profile must carry that frequency and its
        // configuration's signals. The signals are compared as sets, so their order is not
        // checked.
        for (SamplingFrequency frequency : new SamplingFrequency[] {SamplingFrequency._500HZ, SamplingFrequency._1000HZ}) {
            final IEcgDevice device = new SimuDeviceFactory(ECTSNormData.ANE20000, frequency).createSimuDevice("simu");
            final Set<ELeadConfiguration> configurations = EnumSet.noneOf(ELeadConfiguration.class);
            for (DataDeviceProfile profile : device.getProfiles()) {
                configurations.add(profile.getLeadConfiguration());
                final var meta = profile.getDataSourceMetaData().iterator().next().getSampleDataInfo();
                assertEquals(frequency, meta.getSamplingFrequency());
                assertEquals(new HashSet<>(profile.getLeadConfiguration().getSignals()), new HashSet<>(meta.getSignalIds()),
                        profile.getLeadConfiguration().name());
            }
            // Each device offers 11 distinct lead configurations.
            assertEquals(11, configurations.size());
        }
        // 250 Hz is rejected by the factory itself.
        assertThrows(IllegalArgumentException.class, () -> new SimuDeviceFactory(ECTSNormData.ANE20000, SamplingFrequency._250HZ));
    }

    @Test
    void noisyOneKilohertzNehbProfileWithPacemakerMarkers() throws Exception {
        final IEcgDevice device = new SimuDeviceFactory(ECTSNormData.CAL10000, SamplingFrequency._1000HZ)
                .createSimuDevice("simu", "id-1", ECTSNoise._25uV_peak_50Hz);
        // Protection is switched on before the context starts; the pacemaker markers are checked
        // below.
        device.setPaceMakerProtectionState(true);
        final DeviceAcquisitionContext context = new DeviceAcquisitionContext(ECG_PIPE);
        context.addDevice(device, profile(device, ELeadConfiguration.Nehb_Chest));
        final CachingDestinationManager storage = new CachingDestinationManager();
        context.putDestinationManager(EDestination.STORAGE, storage);
        context.start();
        // The context is stopped even if waiting fails.
        try {
            awaitSamples(storage, 1200);
        } finally {
            context.stop();
        }
        final ISampleList2D stored = storage.getData(storage.getChannelInfos().iterator().next());
        assertEquals(SamplingFrequency._1000HZ, stored.getMetaData().getSamplingFrequency());
        assertEquals(160, stored.findMarker(EMarker.PM_TRIGGER, 0));
        // Searching from 161 skips the first marker. The next is 1000 samples later, one second at
        // 1 kHz.
        assertEquals(1160, stored.findMarker(EMarker.PM_TRIGGER, 161));

        final int leadD = stored.getMetaData().getSignalIdx(EECGSignal.ECG_D);
        boolean noisy = false;
        // Over the first 400 samples, lead D must stay within 30 of 1000 yet differ somewhere,
        // which shows the noise was added.
        for (int i = 0; i < 400; i++) {
            final int deviation = Math.abs(stored.getValue(i, leadD) - 1000);
            assertTrue(deviation <= 30, "sample " + i + " deviates by " + deviation);
            noisy |= deviation > 0;
        }
        assertTrue(noisy);
    }
}
