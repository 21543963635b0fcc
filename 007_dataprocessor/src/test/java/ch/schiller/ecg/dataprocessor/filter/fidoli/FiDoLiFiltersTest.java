/*
 * Tests the online and offline wrappers around the native filter library, both built from one
 * configuration: two signals, 5000 samples, 1000 Hz in and out, 50 Hz notch and 40 Hz low-pass.
 * Input has 1000 uV of DC plus 1000 uV of 50 Hz on lead 0 and a flat level on lead 1. The online
 * test checks the output metadata, mains removal with the DC kept, that reset gives the same
 * start-up output again, and that filtering one signal leaves the other unwritten. The offline
 * test checks in-place use, single-signal use and the native object directly.
 */
package ch.schiller.ecg.dataprocessor.filter.fidoli;

import ch.schiller.ecg.data.sample.IMutableSampleList2D;
import ch.schiller.ecg.data.sample.MutableSampleArray2D;
import ch.schiller.ecg.data.sample.meta.ELowPassFilter;
import ch.schiller.ecg.data.sample.meta.EPowerlineFilter;
import ch.schiller.ecg.data.sample.meta.SamplingFrequency;
import ch.schiller.ecg.data.sample.meta.SignalMetaData2D;

import org.junit.jupiter.api.Test;

import static ch.schiller.ecg.dataprocessor.filter.FilterTestSignals.*;
import static org.junit.jupiter.api.Assertions.*;

class FiDoLiFiltersTest {

    private static final SignalMetaData2D META = meta(SamplingFrequency._1000HZ);

    private static FiDoLiConfig config() {
        final FiDoLiConfig config = new FiDoLiConfig();
        config.setSignalCount(2);
        config.setSampleCount(5000);
        config.setSignalIds(java.util.List.of(META.getSignal(0), META.getSignal(1)));
        config.setInputFrequency(META.getSamplingFrequency());
        config.setOutputFrequency(META.getSamplingFrequency());
        config.setInputResolution(META.getResolution());
        config.setOutputResolution(META.getResolution());
        config.setPowerlineFilter(EPowerlineFilter._50HZ_NOTCH);
        config.setLowpassFilter(ELowPassFilter._40HZ);
        return config;
    }

    /** 1000 uV of DC with 1000 uV of 50 Hz mains on lead I; lead II a plain DC level of 500 uV. */
    private static IMutableSampleList2D input() {
        // sine writes the same wave to both leads, so the loop below overwrites lead 1 to leave
        // the mains only on lead 0.
        final IMutableSampleList2D input = sine(META, 5000, 1000, 50, 1000);
        for (int i = 0; i < input.getSampleCount(); i++) {
            input.setValue(i, 1, 500);
        }
        return input;
    }

    @Test
    void onlineFilterRemovesTheMainsAndResetsAllItsNativeFilters() {
        final OnlineFiDoLiFilter filter = new OnlineFiDoLiFilter(META, config());
        assertEquals(EPowerlineFilter._50HZ_NOTCH, filter.getOutputMetaData().getPowerlineFilter());
        assertEquals(40000, filter.getOutputMetaData().getSignalBandwidth().getFilterHighFrequency());

        final IMutableSampleList2D first = online(filter, input());
        // Samples 2000 to 3000 skip the filters' settling; half the peak-to-peak range must drop
        // from 1000 uV to under 30 uV, while the mean stays at the 1000 uV DC within 20.
        assertTrue(amplitude(first.getSubList(2000, 3000), 0) < 30);
        assertEquals(1000, mean(first.getSubList(2000, 3000), 0), 20);

        // Comparing the first 100 samples after reset checks that the start-up transient repeats
        // exactly, so no filter state survives the reset.
        filter.reset();
        final IMutableSampleList2D again = online(filter, input());
        for (int i = 0; i < 100; i++) {
            assertEquals(first.getValue(i, 0), again.getValue(i, 0), "sample " + i);
        }

        final IMutableSampleList2D signalwise = MutableSampleArray2D.createFilledArray(filter.getOutputMetaData(), 5000);
        // The last argument selects signal 1 only: its flat 500 passes through, while lead 0 keeps
        // the value the filled array was created with.
        filter.processSignalBlockwise(input(), 0, signalwise, 0, 5000, 1);
        assertEquals(500, signalwise.getValue(4999, 1));
        assertEquals(0, signalwise.getValue(4999, 0));
    }

    @Test
    void offlineFilterWorksInPlaceAndOnOneSignalOfSeveral() {
        final OfflineFiDoLiFilter filter = new OfflineFiDoLiFilter(META, config());
        final IMutableSampleList2D inPlace = input();
        // The same list serves as input and output, and the call also replaces its metadata with
        // the filter's output metadata.
        filter.processOffline(inPlace, inPlace);
        assertEquals(filter.getOutputMetaData(), inPlace.getMetaData());
        assertTrue(amplitude(inPlace.getSubList(2000, 3000), 0) < 30);

        final IMutableSampleList2D output = MutableSampleArray2D.createFilledArray(filter.getOutputMetaData(), 5000);
        filter.processSignalOffline(input(), output, 1);
        assertEquals(500, output.getValue(4999, 1));
        assertEquals(0, output.getValue(4999, 0));

        // try-with-resources closes the native instance even when an assertion fails.
        try (FiDoLiNative fidoli = new FiDoLiNative(config())) {
            assertFalse(fidoli.getVersion().isEmpty());
            // A sine with zero DC and zero amplitude is just 6000 zero samples; the length differs
            // from the configured 5000, so the call throws.
            assertThrows(IllegalArgumentException.class, () -> fidoli.processOffline(sine(META, 6000, 0, 0, 0), MutableSampleArray2D.createFilledArray(META, 6000)));
        }
    }
}
