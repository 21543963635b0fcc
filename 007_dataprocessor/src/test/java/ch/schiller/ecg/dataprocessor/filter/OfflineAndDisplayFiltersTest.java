/*
 * Tests offline filters, which process a whole sample list in one call, and the combined display
 * filters applied to stored recordings. The signals and the measurements come from the
 * FilterTestSignals helpers: meta, sine, offline, amplitude and mean. The gain helper turns each
 * filter into one number, where 1.0 means the input passed and values near 0 mean it was removed.
 * Later tests check the myogram filter's tail, the combined filter's predicted meta data and
 * pass-through, and which filter conditions each recording type allows.
 */
package ch.schiller.ecg.dataprocessor.filter;

import ch.schiller.ecg.data.sample.IImmutableSampleList2D;
import ch.schiller.ecg.data.sample.IMutableSampleList2D;
import ch.schiller.ecg.data.sample.meta.EBaselineFilter;
import ch.schiller.ecg.data.sample.meta.EPowerlineFilter;
import ch.schiller.ecg.data.sample.meta.Resolution;
import ch.schiller.ecg.data.sample.meta.SamplingFrequency;
import ch.schiller.ecg.data.sample.meta.SignalMetaData2D;
import ch.schiller.ecg.dataprocessor.filter.combined.CombinedApplicationFilter;
import ch.schiller.ecg.dataprocessor.filter.combined.LazyFilteredSampleList2D;
import ch.schiller.ecg.dataprocessor.filter.exercise.OfflineExerciseFilter;
import ch.schiller.ecg.dataprocessor.filter.highpass.OfflineFullyDiagnosticBaselineFilter;
import ch.schiller.ecg.dataprocessor.filter.highpass.OfflineHighpassForBitreductionFilter;
import ch.schiller.ecg.dataprocessor.filter.lowpass.EMyogramConfiguration;
import ch.schiller.ecg.dataprocessor.filter.lowpass.OfflineAECSMyogramFilter;
import ch.schiller.ecg.dataprocessor.filter.lowpass.OfflineLowpassFilter;
import ch.schiller.ecg.dataprocessor.filter.lowpass.OfflineMyogramFilter;
import ch.schiller.ecg.dataprocessor.filter.powerline.OfflineAdaptivePowerlineFilter;
import ch.schiller.ecg.dataprocessor.filter.powerline.OfflinePowerlineFilter;
import ch.schiller.ecg.dataprocessor.filter.rnsf2.OfflineRNSF2Filter;
import ch.schiller.ecg.dataprocessor.filtercondition.BaselineFilterCondition;
import ch.schiller.ecg.dataprocessor.filtercondition.MyogramFilterCondition;
import ch.schiller.ecg.dataprocessor.filtercondition.PowerlineFilterCondition;
import ch.schiller.ecg.dataprocessor.spi.filter.IOfflineSignalFilter;
import ch.schiller.ecg.pdms.model.ERecordingType;
import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.ecg.pdms.model.filter.EApplicableFilter;

import java.util.List;
import java.util.function.Function;

import org.junit.jupiter.api.Test;

import static ch.schiller.ecg.dataprocessor.filter.FilterTestSignals.*;
import static org.junit.jupiter.api.Assertions.*;

class OfflineAndDisplayFiltersTest {

    /**
     * Shared meta data at the two sampling rates the filters are tested at.
     */
    private static final SignalMetaData2D M500 = meta(SamplingFrequency._500HZ);
    private static final SignalMetaData2D M1K = meta(SamplingFrequency._1000HZ);

    /**
     * For hz above 0, the input is a sine of amplitude 1000 around dc, and the result is the
     * measured amplitude. For hz 0, the amplitude is 0, so the input is the constant dc and the
     * result is the mean. Both are divided by 1000, so DC gains are measured with dc 1000.
     * Example: at 500 Hz, count is 5000 and the sub list starts at sample 1250.
     */
    private static double gain(Function<SignalMetaData2D, IOfflineSignalFilter> filter, SignalMetaData2D meta, double dc, double hz) {
        final int count = (int) meta.getSamplingFrequency().getHertz() * 10;
        // the middle half, away from the start-up and the held last value at the end
        final ch.schiller.ecg.data.sample.ISampleList2D out = offline(filter.apply(meta),
                sine(meta, count, dc, hz, hz > 0 ? 1000 : 0), count).getSubList(count / 4, count / 2);
        return (hz > 0 ? amplitude(out, 0) : mean(out, 0)) / 1000;
    }

    @Test
    void offlineFiltersOverAWholeRecording() {
        // A 25 Hz lowpass at 500 Hz must damp 100 Hz below 0.1 and pass DC within 0.001.
        assertTrue(gain(m -> new OfflineLowpassFilter(m, 25), M500, 0, 100) < 0.1);
        assertEquals(1.0, gain(m -> new OfflineLowpassFilter(m, 25), M500, 1000, 0), 0.001);
        assertTrue(gain(m -> new OfflineMyogramFilter(m, EMyogramConfiguration.STDiagnostic), M1K, 0, 100) < 0.05);
        assertTrue(gain(OfflineAECSMyogramFilter::new, M1K, 0, 100) < 0.05);
        assertTrue(gain(m -> new OfflinePowerlineFilter(m, EPowerlineFilter._50HZ_NOTCH), M1K, 0, 50) < 0.01);
        assertTrue(gain(m -> new OfflineAdaptivePowerlineFilter(m, EPowerlineFilter._60HZ_NOTCH), M1K, 0, 60) < 0.01);
        // Each baseline filter must remove a constant level to within 0.002 while keeping more
        // than 90 % of a 10 Hz sine.
        for (Function<SignalMetaData2D, IOfflineSignalFilter> baseline : List.<Function<SignalMetaData2D, IOfflineSignalFilter>>of(
                OfflineFullyDiagnosticBaselineFilter::new, m -> new OfflineHighpassForBitreductionFilter(m, false),
                m -> new OfflineExerciseFilter(m, true), OfflineRNSF2Filter::new)) {
            assertEquals(0.0, gain(baseline, M500, 1000, 0), 0.002);
            assertTrue(gain(baseline, M500, 0, 10) > 0.9);
        }
        // A constant 5000 comes out as 5 after rescaling to one-milli resolution, a factor of
        // 1000.
        final IMutableSampleList2D rescaled = offline(new ResolutionFilter(M500, Resolution.ONE_MILLI), sine(M500, 10, 5000, 0, 0), 10);
        assertEquals(5, rescaled.getValue(9, 0));

        final IMutableSampleList2D input = sine(M500, 5000, 0, 60, 1000);
        final IMutableSampleList2D plain = offline(new OfflineLowpassFilter(M500, 25), input, 5000);
        // Running the lowpass through the concurrent wrapper, or behind a no-op stage in a
        // compound, must give output equal to the plain lowpass sample for sample.
        assertTrue(ch.schiller.ecg.data.sample.SampleListUtils.equals(plain,
                offline(new ConcurrentOfflineFilter(new OfflineLowpassFilter(M500, 25)), input, 5000)));
        assertTrue(ch.schiller.ecg.data.sample.SampleListUtils.equals(plain,
                offline(new CompoundOfflineFilter(new NoopOfflineFilter(M500), new OfflineLowpassFilter(M500, 25)), input, 5000)));
        // in place through a compound whose output meta data differ from its input
        final CompoundOfflineFilter myogram = new CompoundOfflineFilter(new OfflineMyogramFilter(M1K, EMyogramConfiguration.STDiagnostic));
        final IMutableSampleList2D inPlace = sine(M1K, 10000, 0, 100, 1000);
        myogram.processOffline(inPlace, inPlace);
        assertEquals(myogram.getOutputMetaData(), inPlace.getMetaData());
        assertTrue(amplitude(inPlace.getSubList(2500, 5000), 0) < 50);
        // Wrapped this way, the AECS myogram filter also runs on 500 Hz input.
        assertTrue(gain(m -> new UpDownSamplingWrapperOfflineFilter(m, OfflineAECSMyogramFilter::new), M500, 0, 100) < 0.1);
    }

    @Test
    void myogramTailAt500HzKeepsTheLastSamples() {
        // The zero-amplitude sine only serves as a blank list, which the loop fills with a ramp
        // rising 100 per sample.
        final IMutableSampleList2D ramp = sine(M500, 100, 0, 0, 0);
        for (int i = 0; i < 100; i++) {
            ramp.setValue(i, 0, 100 * i);
        }
        final IMutableSampleList2D out = offline(new OfflineMyogramFilter(M500, EMyogramConfiguration.STDiagnostic), ramp, 100);
        // a linear filter of a ramp gives a ramp that flattens at the end, where the last value is held:
        // no step between two samples exceeds the ramp's own step
        for (int i = 50; i < 99; i++) {
            final int step = out.getValue(i + 1, 0) - out.getValue(i, 0);
            // Each output step must be non-negative and at most 110.
            assertTrue(step >= 0 && step <= 110, "sample " + i + " step " + step);
        }
    }

    @Test
    void displayFiltersOfAStoredRecording() {
        final Recording recording = new Recording();
        // The recording type chooses which display filters the combined filter applies.
        recording.setRecordingType(ERecordingType.ExerciseECG);
        // A 50 Hz sine of amplitude 500 around 300, at 500 Hz, is the raw stored signal.
        final IImmutableSampleList2D raw = sine(M500, 5000, 300, 50, 500).cloneReadOnly();
        final CombinedApplicationFilter combined = new CombinedApplicationFilter();

        // With the notch and the 25 Hz lowpass, the output meta data must match the prediction,
        // and the 50 Hz sine must drop below 20 from sample 2500 on.
        final IImmutableSampleList2D filtered = combined.process(raw, recording, EPowerlineFilter._50HZ_NOTCH, EApplicableFilter.LP_25HZ);
        assertEquals(combined.getPredictedOutputMetaData(raw, ERecordingType.ExerciseECG, null, EPowerlineFilter._50HZ_NOTCH,
                EApplicableFilter.LP_25HZ), filtered.getMetaData());
        assertEquals(EPowerlineFilter._50HZ_NOTCH, filtered.getMetaData().getPowerlineFilter());
        assertTrue(amplitude(filtered, 2500) < 20);
        // With the filters off for a spirometry recording, the very same list is returned,
        // unfiltered.
        assertSame(raw, combined.process(raw, ERecordingType.Spirometry, null, EPowerlineFilter.OFF, EApplicableFilter.OFF));
        // the 150 Hz lowpass alone still applies to data already baseline-stabilized and notch-filtered
        final IImmutableSampleList2D stabilized = sine(M500.derive(EPowerlineFilter._50HZ_NOTCH)
                .deriveAdditionalInfo(EBaselineFilter.BASELINE_STABILIZER), 5000, 0, 200, 500).cloneReadOnly();
        // A 200 Hz sine of amplitude 500 must be cut below 250 by the 150 Hz lowpass.
        assertTrue(amplitude(combined.process(stabilized, recording, EPowerlineFilter._50HZ_NOTCH, EApplicableFilter.LP_150HZ), 2500) < 250);

        for (EApplicableFilter display : new EApplicableFilter[] {EApplicableFilter.RNSF, EApplicableFilter.LP_150HZ}) {
            // The lazy list must predict its meta data before computing, and a computed clone must
            // carry exactly that prediction.
            final LazyFilteredSampleList2D lazy = new LazyFilteredSampleList2D(raw, recording, EPowerlineFilter._50HZ_NOTCH, display);
            final SignalMetaData2D predicted = lazy.getMetaData();
            assertEquals(5000, lazy.getSampleCount());
            assertEquals(predicted, lazy.cloneMutable().getMetaData(), display.name());
        }
    }

    @Test
    void filterConditionsByRecordingType() {
        // The baseline filter is allowed for resting ECGs and not for rescue recordings.
        assertTrue(new BaselineFilterCondition(M500, ERecordingType.RestingECG).isAllowed());
        assertFalse(new BaselineFilterCondition(M500, ERecordingType.Rescue).isAllowed());
        // Once the input already has the diagnostic bandwidth, the baseline filter is not allowed.
        assertFalse(new BaselineFilterCondition(M500.derive(ch.schiller.ecg.data.sample.meta.SignalBandwidthFactory.DIAGNOSTIC),
                ERecordingType.RestingECG).isAllowed());
        // The myogram filter is allowed for exercise ECGs and not for spirometry.
        assertTrue(new MyogramFilterCondition(M500, ERecordingType.ExerciseECG).isAllowed());
        assertFalse(new MyogramFilterCondition(M500, ERecordingType.Spirometry).isAllowed());
        // The powerline filter is allowed only when a notch is requested, and not when the input
        // already carries a notch.
        assertTrue(new PowerlineFilterCondition(M500, ERecordingType.RestingRhythm, EPowerlineFilter._60HZ_NOTCH).isAllowed());
        assertFalse(new PowerlineFilterCondition(M500, ERecordingType.RestingRhythm, EPowerlineFilter.OFF).isAllowed());
        assertFalse(new PowerlineFilterCondition(M500.derive(EPowerlineFilter._50HZ_NOTCH), ERecordingType.RestingRhythm,
                EPowerlineFilter._60HZ_NOTCH).isAllowed());
    }
}
