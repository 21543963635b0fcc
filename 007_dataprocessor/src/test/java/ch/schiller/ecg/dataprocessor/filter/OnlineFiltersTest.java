/*
 * Tests the online filters by running them over generated signals from FilterTestSignals and
 * measuring the output once it has settled. The dc helper feeds a constant 1000 and the gain
 * helper a sine of amplitude 1000. Both signals last ten seconds and are measured from the middle
 * on. Other tests cover the filter parameters reported in output meta data, rescaling that keeps
 * states and markers, and up- and downsampling. They also cover wrappers that chain, parallelize
 * or resample other filters, delays that move markers along with the values, and filter state that
 * starts at the first sample handed over.
 */
package ch.schiller.ecg.dataprocessor.filter;

import ch.schiller.ecg.data.sample.EMarker;
import ch.schiller.ecg.data.sample.IMutableSampleList2D;
import ch.schiller.ecg.data.sample.meta.EPowerlineFilter;
import ch.schiller.ecg.data.sample.meta.Resolution;
import ch.schiller.ecg.data.sample.meta.SamplingFrequency;
import ch.schiller.ecg.data.sample.meta.SignalMetaData2D;
import ch.schiller.ecg.dataprocessor.filter.algo.AlgorithmSecondOrderIIR;
import ch.schiller.ecg.dataprocessor.filter.exercise.OnlineExerciseFilter;
import ch.schiller.ecg.dataprocessor.filter.highpass.OnlineFullyDiagnosticBaselineFilter;
import ch.schiller.ecg.dataprocessor.filter.highpass.OnlineHighpassFilter;
import ch.schiller.ecg.dataprocessor.filter.highpass.OnlineHighpassForBitreductionFilter;
import ch.schiller.ecg.dataprocessor.filter.highpass.OnlineInverseHighpassFilter;
import ch.schiller.ecg.dataprocessor.filter.lowpass.EMyogramConfiguration;
import ch.schiller.ecg.dataprocessor.filter.lowpass.OnlineAECSMyogramFilter;
import ch.schiller.ecg.dataprocessor.filter.lowpass.OnlineAdaptiveLPFilter;
import ch.schiller.ecg.dataprocessor.filter.lowpass.OnlineLowpassFilter;
import ch.schiller.ecg.dataprocessor.filter.lowpass.OnlineMyogramFilter;
import ch.schiller.ecg.dataprocessor.filter.powerline.OnlineAdaptivePowerlineFilter;
import ch.schiller.ecg.dataprocessor.filter.powerline.OnlinePowerlineFilter;
import ch.schiller.ecg.dataprocessor.filter.rnsf2.OnlineRNSF2Filter;
import ch.schiller.ecg.dataprocessor.spi.DataProcessorException;
import ch.schiller.ecg.dataprocessor.spi.filter.IOnlineSignalFilter;

import java.util.function.Function;

import org.junit.jupiter.api.Test;

import static ch.schiller.ecg.dataprocessor.filter.FilterTestSignals.*;
import static org.junit.jupiter.api.Assertions.*;

class OnlineFiltersTest {

    /**
     * Shared meta data at the two sampling rates the online filters are tested at.
     */
    private static final SignalMetaData2D M500 = meta(SamplingFrequency._500HZ);
    private static final SignalMetaData2D M1K = meta(SamplingFrequency._1000HZ);

    /** Gain of the filter for a DC level of 1000 and for a sine of amplitude 1000, after it settled. */
    private static double dc(Function<SignalMetaData2D, IOnlineSignalFilter> filter, SignalMetaData2D meta) {
        // Ten seconds of input, for example 5000 samples at 500 Hz. The mean is taken from sample
        // count / 2, after the start-up has passed.
        final int count = (int) meta.getSamplingFrequency().getHertz() * 10;
        return mean(online(filter.apply(meta), sine(meta, count, 1000, 0, 0)), count / 2) / 1000;
    }

    /**
     * Same length and start as dc, but with a sine of frequency hz around zero, so the result is
     * amplitude out over amplitude in.
     */
    private static double gain(Function<SignalMetaData2D, IOnlineSignalFilter> filter, SignalMetaData2D meta, double hz) {
        final int count = (int) meta.getSamplingFrequency().getHertz() * 10;
        return amplitude(online(filter.apply(meta), sine(meta, count, 0, hz, 1000)), count / 2) / 1000;
    }

    @Test
    void lowpassFamilies() {
        // Each lowpass cutoff at 500 Hz must pass DC exactly, keep 5 Hz above 0.95 and damp 100 Hz
        // below 0.35.
        for (int cutOff : new int[] {25, 35, 40}) {
            assertEquals(1.0, dc(m -> new OnlineLowpassFilter(m, cutOff), M500), 0.001);
            assertTrue(gain(m -> new OnlineLowpassFilter(m, cutOff), M500, 5) > 0.95);
            assertTrue(gain(m -> new OnlineLowpassFilter(m, cutOff), M500, 100) < 0.35, "LP" + cutOff);
        }
        assertTrue(gain(m -> new OnlineLowpassFilter(m, 150), M1K, 50) > 0.95);
        assertTrue(gain(m -> new OnlineLowpassFilter(m, 150), M1K, 400) < 0.5);
        // A 40 Hz lowpass cannot be built for 1000 Hz data and throws DataProcessorException.
        assertThrows(DataProcessorException.class, () -> new OnlineLowpassFilter(M1K, 40));

        assertEquals(1.0, dc(m -> new OnlineMyogramFilter(m, EMyogramConfiguration.STDiagnostic), M1K), 0.001);
        assertTrue(gain(m -> new OnlineMyogramFilter(m, EMyogramConfiguration.STDiagnostic), M500, 100) < 0.05);
        assertEquals(1.0, dc(OnlineAECSMyogramFilter::new, M1K), 0.001);
        assertTrue(gain(OnlineAECSMyogramFilter::new, M1K, 100) < 0.05);
        assertEquals(1.0, dc(OnlineAdaptiveLPFilter::new, M500), 0.001);
        assertTrue(gain(OnlineAdaptiveLPFilter::new, M500, 60) < 0.05);
    }

    @Test
    void highpassAndBaselineFamilies() {
        final OnlineHighpassFilter highpass = new OnlineHighpassFilter(M500, 300);
        // The highpass reports its cutoff as the lower frequency of the output bandwidth.
        assertEquals(300, highpass.getOutputMetaData().getSignalBandwidth().getFilterLowFrequency());
        assertEquals(0.0, dc(m -> new OnlineHighpassFilter(m, 300), M500), 0.001);
        assertTrue(gain(m -> new OnlineHighpassFilter(m, 300), M500, 10) > 0.99);
        for (Function<SignalMetaData2D, IOnlineSignalFilter> baseline : java.util.List.<Function<SignalMetaData2D, IOnlineSignalFilter>>of(
                OnlineFullyDiagnosticBaselineFilter::new, m -> new OnlineHighpassForBitreductionFilter(m, true),
                m -> new OnlineExerciseFilter(m, true), OnlineRNSF2Filter::new)) {
            assertEquals(0.0, dc(baseline, M500), 0.002);
            assertTrue(gain(baseline, M500, 10) > 0.9);
        }
        assertTrue(gain(OnlineRNSF2Filter::new, M500, 50) < 0.01);
        // the inverse high pass lifts what a device's high pass took from the low frequencies
        assertTrue(dc(OnlineInverseHighpassFilter::new, M500) > 1.01);
        assertEquals(1.0, gain(OnlineInverseHighpassFilter::new, M500, 10), 0.01);
    }

    @Test
    void powerlineFiltersRemoveTheMainsFrequency() {
        for (Function<SignalMetaData2D, IOnlineSignalFilter> powerline : java.util.List.<Function<SignalMetaData2D, IOnlineSignalFilter>>of(
                m -> new OnlinePowerlineFilter(m, EPowerlineFilter._50HZ_NOTCH), m -> new OnlineAdaptivePowerlineFilter(m, EPowerlineFilter._50HZ_NOTCH))) {
            assertTrue(gain(powerline, M1K, 50) < 0.01);
            assertTrue(gain(powerline, M1K, 60) > 0.95);
            assertEquals(1.0, dc(powerline, M1K), 0.001);
        }
        assertEquals(EPowerlineFilter._60HZ_NOTCH, new OnlinePowerlineFilter(M1K, EPowerlineFilter._60HZ_NOTCH).getOutputMetaData().getPowerlineFilter());
    }

    @Test
    void iirRescaleAndResampling() {
        // At its own 10 Hz cutoff, each first-order filter gives about 0.707, one over the square
        // root of two.
        assertEquals(0.707, gain(m -> new FirstOrderIIRFilter(m, 10, FirstOrderIIRFilter.EFilterType.HIGHPASS), M1K, 10), 0.01);
        assertEquals(0.707, gain(m -> new FirstOrderIIRFilter(m, 10, FirstOrderIIRFilter.EFilterType.LOWPASS), M1K, 10), 0.01);
        // y = 0.25 x + 0.5 x1 + 0.25 x2 + 0.25 y1 - 0.25 y2 has unity gain at DC and a zero at half the sampling rate
        final Function<SignalMetaData2D, IOnlineSignalFilter> biquad = m -> new SecondOrderIIRFilter(m, m,
                new AlgorithmSecondOrderIIR(-0.25, 0.25, 0.25, 0.5, 0.25), 0, 0);
        assertEquals(1.0, dc(biquad, M500), 0.001);
        assertEquals(0.0, gain(biquad, M500, 250), 0.001);

        // A constant 1000 rescaled to a resolution of 5 micro units becomes 1000 / 5 = 200. The
        // state 2 and the marker at sample 99 pass through unchanged.
        final RescaleFilter rescale = new RescaleFilter(M500, Resolution.create(5, ch.schiller.ecg.data.EResolution.MICRO));
        final IMutableSampleList2D leadOff = sine(M500, 100, 1000, 0, 0);
        leadOff.setState(99, 0, (byte) 2);
        leadOff.setMarker(99, EMarker.QRS_TRIGGER);
        final IMutableSampleList2D rescaled = online(rescale, leadOff);
        assertEquals(200, rescaled.getValue(99, 0));
        assertEquals(2, rescaled.getState(99, 0));
        assertTrue(rescaled.isMarkerSet(99, EMarker.QRS_TRIGGER));

        // Triangular upsampling from 500 to 1000 Hz. A block of zeros comes first, then a block of
        // 1000. Both calls write from output index 0, and after the step the last of the 200
        // output samples reaches 1000.
        final UpsampleFilter.Online upsample = new UpsampleFilter.Online(M500, SamplingFrequency._1000HZ, UpsampleFilter.EAlgorithm.Triangular);
        final IMutableSampleList2D up = ch.schiller.ecg.data.sample.MutableSampleArray2D.createFilledArray(upsample.getOutputMetaData(), 200);
        upsample.processBlockwise(sine(M500, 100, 0, 0, 0), 0, up, 0, 100);
        upsample.processBlockwise(sine(M500, 100, 1000, 0, 0), 0, up, 0, 100);
        assertEquals(SamplingFrequency._1000HZ, up.getMetaData().getSamplingFrequency());
        assertEquals(1000, up.getValue(199, 0));
        final IMutableSampleList2D input = sine(M1K, 2000, 0, 200, 1000);
        // Both downsamplers take the same 200 Hz input at 1 kHz down to 500 Hz, and each amplitude
        // is measured from output sample 500.
        final double cic1 = amplitude(online(new OnlineDownsamplingFilter.CIC1OnlineDownsamplingFilter(M1K, SamplingFrequency._500HZ), input, 1000), 500);
        final double cic2 = amplitude(online(new OnlineDownsamplingFilter.CIC2OnlineDownsamplingFilter(M1K, SamplingFrequency._500HZ), input, 1000), 500);
        // one and two averaging stages: gains cos(pi f / fs) = 0.81 and its square for 200 Hz at 1 kHz
        assertEquals(0.81, cic2 / cic1, 0.03);
    }

    @Test
    void compoundConcurrentAndUpDownSamplingWrappers() {
        // The notch is built on the lowpass's output meta data, so the two stages chain in order.
        final Function<SignalMetaData2D, IOnlineSignalFilter> compound = m -> {
            final OnlineLowpassFilter lowpass = new OnlineLowpassFilter(m, 25);
            return new CompoundOnlineFilter(lowpass, new OnlinePowerlineFilter(lowpass.getOutputMetaData(), EPowerlineFilter._50HZ_NOTCH));
        };
        assertTrue(gain(compound, M500, 100) < 0.05);
        assertTrue(gain(compound, M500, 50) < 0.01);
        assertEquals(1.0, dc(compound, M500), 0.001);
        final IMutableSampleList2D input = sine(M500, 1000, 0, 60, 1000);
        // The concurrent wrapper must give the same samples as the lowpass run directly.
        assertTrue(ch.schiller.ecg.data.sample.SampleListUtils.equals(online(new OnlineLowpassFilter(M500, 25), input),
                online(new ConcurrentOnlineFilter(new OnlineLowpassFilter(M500, 25)), input)));
        // the AECS myogram filter only runs at 1 kHz: the wrapper brings 500 Hz data there and back
        assertTrue(gain(m -> new UpDownSamplingWrapperOnlineFilter(m, OnlineAECSMyogramFilter::new), M500, 100) < 0.1);
        assertEquals(1.0, dc(m -> new UpDownSamplingWrapperOnlineFilter(m, OnlineAECSMyogramFilter::new), M500), 0.01);

        // a filter made for one lead fails on the second lead of the input
        final IOnlineSignalFilter failing = new OnlineLowpassFilter(M500.derive(ch.schiller.ecg.data.sample.meta.SamplingFrequency._500HZ)
                .getSignalCount() == 2 ? new ch.schiller.ecg.data.sample.meta.SignalMetaData2DBuilder().frequency(SamplingFrequency._500HZ)
                .bandwidth(M500.getSignalBandwidth()).resolution(Resolution.ONE_MICRO).signals(M500.getSignal(0)).toMetaDataObject() : M500, 25);
        // Skipping the meta data check lets the lead mismatch reach processing, where it surfaces
        // through the concurrent wrapper as DataProcessorException.
        failing.setSkipMetaDataCheck(true);
        assertThrows(DataProcessorException.class, () -> online(new ConcurrentOnlineFilter(failing), input));
    }

    @Test
    void aecsMyogramFilterDelaysValuesStatesAndMarkersAlike() {
        final OnlineAECSMyogramFilter filter = new OnlineAECSMyogramFilter(M1K);
        // A step from 0 to 1000 at sample 300, with a QRS marker at the step.
        final IMutableSampleList2D step = sine(M1K, 600, 0, 0, 0);
        for (int i = 300; i < 600; i++) {
            step.setValue(i, 0, 1000);
        }
        step.setMarker(300, EMarker.QRS_TRIGGER);
        final IMutableSampleList2D out = online(filter, step);
        int crossing = 0;
        while (out.getValue(crossing, 0) < 500) {
            crossing++;
        }
        // The values cross half the step within two samples of 300 plus the filter delay, and the
        // marker moves by exactly that delay.
        assertEquals(300 + filter.getDelayInSamples(), crossing, 2);
        assertEquals(300 + filter.getDelayInSamples(), out.findMarker(EMarker.QRS_TRIGGER, 0));

        // Reset clears the filter's history, so zero input afterwards gives zero output, with
        // nothing left over from the step.
        filter.reset();
        final IMutableSampleList2D afterReset = online(filter, sine(M1K, 200, 0, 0, 0));
        assertEquals(0.0, amplitude(afterReset, 0));
    }

    @Test
    void myogramFilterDelaysMarkersLikeValuesAt500Hz() {
        // At 500 Hz the marker on a step at sample 100 must land within one sample of where the
        // output crosses 500.
        final OnlineMyogramFilter filter = new OnlineMyogramFilter(M500, EMyogramConfiguration.STDiagnostic);
        final IMutableSampleList2D step = sine(M500, 200, 0, 0, 0);
        for (int i = 100; i < 200; i++) {
            step.setValue(i, 0, 1000);
        }
        step.setMarker(100, EMarker.QRS_TRIGGER);
        final IMutableSampleList2D out = online(filter, step);
        int crossing = 0;
        while (out.getValue(crossing, 0) < 500) {
            crossing++;
        }
        assertEquals(crossing, out.findMarker(EMarker.QRS_TRIGGER, 0), 1);
    }

    @Test
    void rnsf2FilterStartsFromTheFirstSampleItIsGiven() {
        // The same 2000 samples are placed after 200 zero samples in padded. Processing padded
        // from offset 200 must equal processing the tail from 0, so samples before the source
        // offset never enter the filter.
        final IMutableSampleList2D tail = sine(M500, 2000, 800, 5, 300);
        final IMutableSampleList2D padded = sine(M500, 2200, 0, 0, 0);
        padded.set(tail, 0, 200, 2000);
        final OnlineRNSF2Filter fromStart = new OnlineRNSF2Filter(M500);
        final IMutableSampleList2D expected = ch.schiller.ecg.data.sample.MutableSampleArray2D.createFilledArray(fromStart.getOutputMetaData(), 2000);
        fromStart.processBlockwise(tail, 0, expected, 0, 2000);
        final OnlineRNSF2Filter fromOffset = new OnlineRNSF2Filter(M500);
        final IMutableSampleList2D actual = ch.schiller.ecg.data.sample.MutableSampleArray2D.createFilledArray(fromOffset.getOutputMetaData(), 2000);
        fromOffset.processBlockwise(padded, 200, actual, 0, 2000);
        assertTrue(ch.schiller.ecg.data.sample.SampleListUtils.equals(expected, actual));
    }
}
