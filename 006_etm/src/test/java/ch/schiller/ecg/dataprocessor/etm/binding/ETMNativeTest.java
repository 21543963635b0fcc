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
import ch.schiller.ecg.data.sample.MutableSampleArray2D;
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
        final IImmutableSampleList2D beat = ECTSNormData.ANE20000.loadData(frequency, ECTSNoise.NoNoise);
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
    void tooFewQrsComplexesFailTheMeasurement() {
        try (ETMNative etm = new ETMNative(config(SamplingFrequency._500HZ))) {
            etm.setRhythmData(MutableSampleArray2D.createFilledArray(etm.getRhythmDataInfo(), etm.getRhythmSampleCount()));
            assertEquals(6, assertThrows(ETMMeasurementException.class, etm::measureResting).getErrorCode());
            assertEquals(106, assertThrows(ETMMeasurementException.class, () -> etm.measureExercise(EExercisePhase.REFERENCE)).getErrorCode());
        }
    }
}
