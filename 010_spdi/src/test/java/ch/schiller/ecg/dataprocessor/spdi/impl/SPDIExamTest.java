/*
 * Tests the spirometry exam and calibration classes over the native library with flow curves in
 * ml/s at 200 Hz, either synthetic or read from recorded resources. Every object goes through the
 * same order: set the manoeuvre or reference data, init, loadFlowData, then createTrial and
 * addPreTrial for exams, and close at the end. Three identical FVC trials must give best values
 * equal to the latest, an A grade and one interpretation code. SVC and MVV use recordings of the
 * simulator. Calibration compares a stroke of the exact syringe volume with one 10 percent short.
 */
package ch.schiller.ecg.dataprocessor.spdi.impl;

import ch.schiller.ecg.data.EECGSignal;
import ch.schiller.ecg.data.ENumericSignal;
import ch.schiller.ecg.data.measurement.IImmutableMeasurementSet;
import ch.schiller.ecg.data.measurement.Measurement;
import ch.schiller.ecg.data.sample.IMutableSampleList2D;
import ch.schiller.ecg.data.sample.MutableSampleArray2D;
import ch.schiller.ecg.data.sample.meta.EPowerlineFilter;
import ch.schiller.ecg.data.sample.meta.Resolution;
import ch.schiller.ecg.data.sample.meta.SamplingFrequency;
import ch.schiller.ecg.data.sample.meta.SignalBandwidthFactory;
import ch.schiller.ecg.data.sample.meta.SignalMetaData2D;
import ch.schiller.ecg.dataprocessor.spdi.model.ESPDIManeuver;
import ch.schiller.ecg.dataprocessor.spdi.model.SpirometryTrial;
import ch.schiller.ecg.pdms.model.event.spirometry.ESpirometryGender;
import ch.schiller.ecg.pdms.model.event.spirometry.ESpirometryQualityGrade;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.Period;
import java.util.List;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class SPDIExamTest {

    /**
     * One flow signal at 200 Hz with one milli unit per bit, raw bandwidth and no powerline
     * filter.
     */
    private static final SignalMetaData2D FLOW = new SignalMetaData2D(SignalBandwidthFactory.RAW_DATA_32BIT, EPowerlineFilter.OFF,
            Resolution.ONE_MILLI, SamplingFrequency.fromHertz(200.0), List.of(EECGSignal.SPIRO_FLOW));

    private static IMutableSampleList2D flow(int... values) {
        final IMutableSampleList2D list = MutableSampleArray2D.createFilledArray(FLOW, values.length);
        for (int i = 0; i < values.length; i++) {
            list.setValue(i, 0, values[i]);
        }
        return list;
    }

    /** A recorded manoeuvre of the spirometry simulator, in ml/s at 200 Hz. */
    private static IMutableSampleList2D recorded(String name) throws Exception {
        // Each non-blank line holds one integer sample; a line with anything else makes parseInt
        // throw NumberFormatException.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                SPDIExamTest.class.getResourceAsStream("/ch/schiller/ecg/dataprocessor/spi/device/" + name), StandardCharsets.UTF_8))) {
            return flow(reader.lines().filter(line -> !line.isBlank()).mapToInt(line -> Integer.parseInt(line.trim())).toArray());
        }
    }

    private static SPDIExam exam(ESPDIManeuver maneuver) {
        final SPDIExam exam = new SPDIExam();
        exam.setManeuver(maneuver);
        exam.setGender(ESpirometryGender.Male);
        exam.setAge(Period.ofYears(40));
        exam.setHeight(180);
        exam.setWeight(80);
        // init comes after the manoeuvre and patient data are set and before any loadFlowData.
        exam.init();
        return exam;
    }

    private static int value(IImmutableMeasurementSet set, ENumericSignal signal) {
        return set.get(signal).getValue();
    }

    /** A forced expiration of 8 s from a peak flow of 8 l/s (6.4 l), then 2 s of inspiration. */
    private static IMutableSampleList2D forcedVitalCapacity() {
        // 2020 samples are 10.1 s at 200 Hz: 0.1 s of zero flow, 8 s of exponential decay from
        // 8000 ml/s with a time constant of 160 samples (0.8 s), then 2 s of inspiration as a
        // negative half-sine peaking at 5000 ml/s. Volume is 8000 × 0.8 = 6400 ml, as the tail
        // after 10 time constants is negligible. In the first second (1.25 time constants) 1 −
        // e^-1.25 ≈ 0.713 of it is expired, hence 713 per mille.
        final int[] values = new int[2020];
        for (int i = 0; i < 1600; i++) {
            values[20 + i] = (int) Math.round(8000 * Math.exp(-i / 160.0));
        }
        for (int i = 0; i < 400; i++) {
            values[1620 + i] = (int) -Math.round(5000 * Math.sin(Math.PI * i / 400.0));
        }
        return flow(values);
    }

    @Test
    void fvcTrialsMakeAnExamWithBestValuesGradeAndInterpretation() {
        final IMutableSampleList2D fvc = forcedVitalCapacity();
        final SPDIExam exam = exam(ESPDIManeuver.FVC);
        assertTrue(SPDINative.getVersionStringStatic().startsWith("SPDI V"));
        for (int trial = 0; trial < 3; trial++) {
            assertTrue(exam.loadFlowData(fvc, false));
            // each trial replaces the input of the one before
            assertEquals(fvc.getSampleCount(), exam.getInputData().getSampleCount());
            // Each trial is built from the flow loaded just before it, so three identical trials
            // are added.
            exam.addPreTrial(ESPDIManeuver.FVC, exam.createTrial());
        }

        final IImmutableMeasurementSet latest = exam.getLatestMeasurements();
        // The peak is the first decay sample, exactly 8000.
        assertEquals(8000, exam.getPeakExpiratoryFlow());
        assertEquals(6400, exam.getForcedVitalCapacity(), 50);
        assertEquals(713, value(latest, ENumericSignal.SPIRO_FEV1_0_FVC_RAT), 10);
        assertTrue(exam.getForcedExpirationTime().toMillis() > 6000);
        assertTrue(exam.getLatestZScores().get(ENumericSignal.SPIRO_FVC_Z).getValue() > 0);

        final IImmutableMeasurementSet best = exam.getBestPreMeasurements();
        // With identical trials the best values equal the latest ones.
        assertEquals(value(latest, ENumericSignal.SPIRO_FVC), value(best, ENumericSignal.SPIRO_FVC));
        assertEquals(value(latest, ENumericSignal.SPIRO_FIF50_FEF50_RAT), value(best, ENumericSignal.SPIRO_FIF50_FEF50_RAT));
        final IImmutableMeasurementSet bestZ = exam.getBestPreZScores();
        assertEquals(exam.getLatestZScores().get(ENumericSignal.SPIRO_FVC_Z).getValue(), value(bestZ, ENumericSignal.SPIRO_FVC_Z));
        // The best z-score set holds only z entries, so the plain FVC value is absent from it.
        assertNull(bestZ.get(ENumericSignal.SPIRO_FVC));
        for (Measurement z : bestZ) {
            assertNotEquals(SPDIExam.INVALID_ZSCORE_VALUE, z.getValue(), z.toString());
        }

        // Three equal trials grade A; no post trial exists, so the post grade stays Undefined.
        assertEquals(ESpirometryQualityGrade.A, exam.getPreQualityGrade());
        assertEquals(ESpirometryQualityGrade.Undefined, exam.getPostQualityGrade());
        // FVC and FEV1/FVC above their lower limits: normal
        assertEquals(1, exam.getPreInterpretationCodes().size());
        assertEquals(2, exam.getPreInterpretationCodes().get(0));
        assertTrue(value(exam.getReferenceMeasurements(), ENumericSignal.SPIRO_FVC) > value(exam.getLowerLimitMeasurements(), ENumericSignal.SPIRO_FVC));
        exam.close();
    }

    @Test
    void slowVitalCapacityAndMaximalVoluntaryVentilation() throws Exception {
        final SPDIExam svc = exam(ESPDIManeuver.SVC);
        assertTrue(svc.loadFlowData(recorded("SvcData.txt"), false));
        final IImmutableMeasurementSet slow = svc.getLatestMeasurements();
        // Expected vital capacity and tidal volume of the recorded slow manoeuvre, within 60 and
        // 20 ml.
        assertEquals(3050, value(slow, ENumericSignal.SPIRO_SVC), 60);
        assertEquals(636, value(slow, ENumericSignal.SPIRO_SVC_TV), 20);
        final SpirometryTrial trial = svc.createTrial();
        svc.addPreTrial(ESPDIManeuver.SVC, trial);
        // The same trial is added twice, and two trials already reach grade A here.
        svc.addPreTrial(ESPDIManeuver.SVC, trial);
        assertEquals(ESpirometryQualityGrade.A, svc.getPreQualityGrade());
        svc.close();

        final SPDIExam mvv = exam(ESPDIManeuver.MVV);
        assertTrue(mvv.loadFlowData(recorded("MvvData.txt"), false));
        // 1.5 breaths a second of 637 ml: 57 l/min
        assertEquals(5700, value(mvv.getLatestMeasurements(), ENumericSignal.SPIRO_MVV), 300);
        mvv.close();
    }

    @Test
    void calibrationStrokeOfTheReferenceSyringe() {
        // 3000 ml matches the reference syringe; 2700 ml is a stroke 10 percent short.
        for (int volume : new int[]{3000, 2700}) {
            final int[] values = new int[600];
            for (int i = 0; i < 200; i++) {
                // in and out through the 3 l syringe, one second each
                final int flow = (int) Math.round(volume * Math.PI / 2 * Math.sin(Math.PI * i / 200.0));
                values[100 + i] = -flow;
                values[300 + i] = flow;
            }
            final SPDICalibration calibration = new SPDICalibration();
            calibration.setReferenceVolume(3000);
            calibration.setTemperature(22);
            calibration.setHumidity(50);
            calibration.init();
            assertTrue(calibration.loadFlowData(flow(values), false));
            // Only the stroke matching the 3000 ml reference counts as a successful calibration.
            assertEquals(volume == 3000, calibration.isSuccess());
            assertEquals(volume, calibration.getAbsExpirationVolume(), 10);
            // The correction is reference over measured volume in thousandths: 1000 for 3000 ml,
            // about 1111 for 2700 ml, within 5.
            assertEquals(3000_000 / volume, calibration.getExpirationGainCorrection(), 5);
            // At 22 degrees and 50 percent humidity the factor, in thousandths, must be above
            // 1000.
            assertTrue(calibration.getExpirationBTPSGainFactor() > 1000);
            calibration.close();
        }
    }
}
