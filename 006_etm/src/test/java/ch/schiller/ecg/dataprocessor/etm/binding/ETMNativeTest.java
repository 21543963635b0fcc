package ch.schiller.ecg.dataprocessor.etm.binding;

import ch.schiller.ecg.ELeadConfiguration;
import ch.schiller.ecg.ELeadMeasurement;
import ch.schiller.ecg.data.ECalculatedSignal;
import ch.schiller.ecg.data.EECGSignal;
import ch.schiller.ecg.data.ENumericSignal;
import ch.schiller.ecg.data.measurement.IImmutableMeasurementSet;
import ch.schiller.ecg.data.sample.EMarker;
import ch.schiller.ecg.data.sample.IImmutableSampleList2D;
import ch.schiller.ecg.data.sample.IMutableSampleList2D;
import ch.schiller.ecg.data.sample.ISampleList2D;
import ch.schiller.ecg.data.sample.MutableSampleArray2D;
import ch.schiller.ecg.data.sample.calc.GoldbergLeadCalculator;
import ch.schiller.ecg.data.sample.cts.ECTSNoise;
import ch.schiller.ecg.data.sample.cts.ECTSNormData;
import ch.schiller.ecg.data.sample.meta.SamplingFrequency;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class ETMNativeTest {

    private static ETMConfig config(SamplingFrequency frequency) {
        final ETMConfig config = new ETMConfig();
        config.setLeadConfiguration(ELeadConfiguration.Standard12);
        config.setSamplingFrequency(frequency);
        return config;
    }

    /** Ten seconds of the CTS beat at 60 bpm. */
    public static IMutableSampleList2D rhythm(SamplingFrequency frequency) {
        return rhythm(ECTSNormData.ANE20000.loadData(frequency, ECTSNoise.NoNoise));
    }

    /** Ten seconds of the beat. */
    private static IMutableSampleList2D rhythm(ISampleList2D beat) {
        final IMutableSampleList2D rhythm = MutableSampleArray2D.createEmptyArray(beat.getMetaData(), beat.getSampleCount() * 10);
        for (int second = 0; second < 10; second++) {
            rhythm.add(beat, 0, beat.getSampleCount());
        }
        return rhythm;
    }

    private static int max(IImmutableSampleList2D list) {
        int max = Integer.MIN_VALUE;
        for (int i = 0; i < list.getSampleCount(); i++) {
            max = Math.max(max, list.getValue(i, 1));
        }
        return max;
    }

    @Test
    void restingAndExerciseMeasurementAt500HzAnd1kHz() {
        for (SamplingFrequency frequency : new SamplingFrequency[]{SamplingFrequency._500HZ, SamplingFrequency._1000HZ}) {
            try (ETMNative etm = new ETMNative(config(frequency))) {
                assertTrue(etm.getVersionString().startsWith("ETM V"));
                etm.setRhythmData(rhythm(frequency));
                etm.measureResting();

                final IImmutableMeasurementSet globals = etm.getGlobalResults();
                assertEquals(60, globals.get(ENumericSignal.HR).getValue(), 1);
                final int qrs = globals.get(ECalculatedSignal.QRS).getValue();
                assertTrue(qrs > 40 && qrs < 160, "QRS " + qrs);
                assertTrue(globals.get(ECalculatedSignal.QT).getValue() > qrs);
                final IImmutableSampleList2D average = etm.getAverageLeads();
                assertEquals(etm.getAverageSampleCount(), average.getSampleCount());
                final int qrsOn = average.findMarker(EMarker.QRS_ONSET, 0);
                final int qrsOff = average.findMarker(EMarker.QRS_OFFSET, 0);
                assertTrue(qrsOn > 0 && qrsOff > qrsOn);
                final IImmutableMeasurementSet leads = etm.getLeadSpecificResults();
                assertTrue(leads.get(ELeadMeasurement.R_AMPL.getSignalForLead(EECGSignal.ECG_II)).getValue() > 500);

                etm.remeasureResting(-1, -1, qrsOn, qrsOn + (qrsOff - qrsOn) / 2, -1);
                assertEquals(qrs / 2, etm.getGlobalResults().get(ECalculatedSignal.QRS).getValue(), 4);

                etm.measureExercise(EExercisePhase.INIT);
                etm.measureExercise(EExercisePhase.REFERENCE);
                etm.measureExercise(EExercisePhase.TEST);
                assertEquals(60, etm.getGlobalResults().get(ENumericSignal.HR).getValue(), 1);
                // the averaged rhythm carries the average beat at each trigger
                assertEquals(max(etm.getAverageLeads()), max(etm.getRhythmAA()));
            }
        }
    }

    @Test
    void pWaveIsMeasuredAgainstTheIsoelectricLevelOnBeatsWithQWaves() {
        final SamplingFrequency frequency = SamplingFrequency._500HZ;
        final IMutableSampleList2D beat = ECTSNormData.ANE20000.loadData(frequency, ECTSNoise.NoNoise).cloneMutable();
        // the CTS beat: P measured from the isoelectric PR segment is 90 ms (lead II's P between its
        // 20 % points, 155 to 245 ms), PQ 168 ms, QRS 62 ms, QT 340 ms
        try (ETMNative etm = new ETMNative(config(frequency))) {
            etm.setRhythmData(rhythm(beat));
            etm.measureResting();
            final IImmutableMeasurementSet globals = etm.getGlobalResults();
            assertEquals(90, globals.get(ECalculatedSignal.P_DUR).getValue());
            assertEquals(168, globals.get(ECalculatedSignal.PQ).getValue());
            assertEquals(62, globals.get(ECalculatedSignal.QRS).getValue());
            assertEquals(340, globals.get(ECalculatedSignal.QT).getValue());
        }
        // a Q wave of 200 uV in I, V5 and V6 from 295 to 335 ms: QRS onset lies on its slope, off the
        // baseline, while the P wave stays as it is
        for (EECGSignal lead : new EECGSignal[] {EECGSignal.ECG_I, EECGSignal.ECG_V5, EECGSignal.ECG_V6}) {
            final int signal = beat.getMetaData().getSignalIdx(lead);
            for (int ms = 296; ms < 335; ms += 2) {
                beat.setValue(ms / 2, signal, beat.getValue(ms / 2, signal) - (int) Math.round(200 * Math.sin(Math.PI * (ms - 295) / 40.0)));
            }
        }
        new GoldbergLeadCalculator(beat.getMetaData(), beat.getMetaData(), GoldbergLeadCalculator.ESourceLeads.I_and_II).calculateSignals(beat, beat);
        try (ETMNative etm = new ETMNative(config(frequency))) {
            etm.setRhythmData(rhythm(beat));
            etm.measureResting();
            final IImmutableMeasurementSet globals = etm.getGlobalResults();
            assertEquals(90, globals.get(ECalculatedSignal.P_DUR).getValue());
            assertEquals(168, globals.get(ECalculatedSignal.PQ).getValue(), 10);
        }
    }

    @Test
    void pWaveAtExerciseRatesIsNotThePreviousBeatsTWave() {
        // 100 beats a minute at 1 kHz in every lead: P 180 ms before R (sigma 20 ms), T 280 ms after
        // it (sigma 40 ms), so the previous beat's T wave lies within 300 ms before QRS onset. P alone
        // spans 216 to 144 ms before R between its 20 % points and the QRS begins 28 ms before R, so
        // PQ is near 188 ms and P near 72 ms
        try (ETMNative etm = new ETMNative(config(SamplingFrequency._1000HZ))) {
            final IMutableSampleList2D rhythm = MutableSampleArray2D.createFilledArray(etm.getRhythmDataInfo(), etm.getRhythmSampleCount());
            for (int i = 0; i < rhythm.getSampleCount(); i++) {
                double value = 0;
                for (int r = i % 600 - 900; r < i % 600 + 900; r += 600) {
                    value += 150 * Math.exp(-Math.pow(r + 180, 2) / 800) + 1500 * Math.exp(-r * r / 200.0) + 300 * Math.exp(-Math.pow(r - 280, 2) / 3200);
                }
                for (int signal = 0; signal < rhythm.getSignalCount(); signal++) {
                    rhythm.setValue(i, signal, (int) Math.round(value));
                }
            }
            etm.setRhythmData(rhythm);
            etm.measureResting();
            final IImmutableMeasurementSet globals = etm.getGlobalResults();
            assertEquals(100, globals.get(ENumericSignal.HR).getValue(), 1);
            assertEquals(188, globals.get(ECalculatedSignal.PQ).getValue(), 10);
            assertEquals(72, globals.get(ECalculatedSignal.P_DUR).getValue(), 10);
        }
    }

    @Test
    void tooFewQrsComplexesFailTheMeasurement() {
        try (ETMNative etm = new ETMNative(config(SamplingFrequency._500HZ))) {
            etm.setRhythmData(MutableSampleArray2D.createFilledArray(etm.getRhythmDataInfo(), etm.getRhythmSampleCount()));
            assertEquals(6, assertThrows(ETMMeasurementException.class, etm::measureResting).getErrorCode());
            assertEquals(106, assertThrows(ETMMeasurementException.class, () -> etm.measureExercise(EExercisePhase.REFERENCE)).getErrorCode());
        }
    }
}
