package ch.schiller.ecg.data.sample.cts;

import ch.schiller.ecg.data.EECGSignal;
import ch.schiller.ecg.data.sample.IImmutableSampleList2D;
import ch.schiller.ecg.data.sample.meta.SamplingFrequency;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

class CTSNormDataTest {

    @Test
    void everyNormDataSetLoadsAtBothFrequencies() {
        // Every set must load at both frequencies, with exactly twice the samples at 1 kHz.
        for (ECTSNormData data : ECTSNormData.values()) {
            final IImmutableSampleList2D at500 = data.loadData500Hz(ECTSNoise.NoNoise);
            final IImmutableSampleList2D at1k = data.loadData1kHz(ECTSNoise.NoNoise);
            assertEquals(SamplingFrequency._500HZ, at500.getMetaData().getSamplingFrequency());
            assertEquals(2 * at500.getSampleCount(), at1k.getSampleCount(), data.name());
        }
    }

    @Test
    void calibrationPatternAndComputedLeads() {
        final IImmutableSampleList2D data = ECTSNormData.CAL10000.loadData1kHz(ECTSNoise.NoNoise);
        final int i = data.getMetaData().getSignalIdx(EECGSignal.ECG_I);
        final int v6 = data.getMetaData().getSignalIdx(EECGSignal.ECG_V6);
        assertEquals(1000, data.getValue(10, i));
        assertEquals(1000, data.getValue(10, v6));
        assertEquals(0, data.getValue(data.getSampleCount() - 1, i));
        assertEquals(0, data.getValue(10, data.getMetaData().getSignalIdx(EECGSignal.ECG_III)));
        assertEquals(-1000, data.getValue(10, data.getMetaData().getSignalIdx(EECGSignal.ECG_aVR)));
    }

    @Test
    void noiseChangesTheSignal() {
        final IImmutableSampleList2D clean = ECTSNormData.ANE20000.loadData500Hz(ECTSNoise.NoNoise);
        // Two noise-free loads compare equal, so any difference below comes from the noise
        // setting.
        assertTrue(clean.compareData(ECTSNormData.ANE20000.loadData500Hz(ECTSNoise.NoNoise)));
        assertFalse(clean.compareData(ECTSNormData.ANE20000.loadData500Hz(ECTSNoise._25uV_peak_50Hz)));
        assertFalse(clean.compareData(ECTSNormData.ANE20000.loadData500Hz(ECTSNoise._05mV_peak_03Hz_15uV_RMS_HF)));
    }

    @Test
    void loaderReadsAFileAndRejectsOtherFrequencies(@TempDir Path dir) throws IOException {
        final Path file = dir.resolve("TEST.CYC");
        // Two rows of eight values follow the header, giving two samples.
        Files.writeString(file, "2 8 500\n1 2 3 4 5 6 7 8\n-1 -2 -3 -4 -5 -6 -7 -8\n");
        final IImmutableSampleList2D data = new CTSDataLoader(SamplingFrequency._500HZ, ECTSNoise.NoNoise, file.toUri()).loadData();
        assertEquals(2, data.getSampleCount());
        assertEquals(-8, data.getValue(1, data.getMetaData().getSignalIdx(EECGSignal.ECG_V6)));
        assertEquals(1, data.getValue(0, data.getMetaData().getSignalIdx(EECGSignal.ECG_III)));
        // at 1 kHz each 500 Hz line stands twice
        final IImmutableSampleList2D at1k = new CTSDataLoader(SamplingFrequency._1000HZ, ECTSNoise.NoNoise, file.toUri()).loadData();
        final int v6 = at1k.getMetaData().getSignalIdx(EECGSignal.ECG_V6);
        // Indices 0 and 1 hold the first row and 2 and 3 the second, so V6 reads 8 and then -8.
        assertEquals(8, at1k.getValue(1, v6));
        assertEquals(-8, at1k.getValue(3, v6));
        // 250 Hz is rejected when the loader is built, before any file is read.
        assertThrows(IllegalArgumentException.class,
                () -> new CTSDataLoader(SamplingFrequency._250HZ, ECTSNoise.NoNoise, file.toUri()));
    }
}
