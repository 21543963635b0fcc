/*
 * Builds fixed fixtures for the SEMA round-trip tests and checks what is read back against them.
 * The fixtures are a recording linked to a patient and a visit, a rhythm and an average beat built
 * from the CTS norm beat ANE20000, a two-second flow curve, and a measurement set. The builders
 * are independent static methods that make new objects on each call and share only START.
 * assertSamplesEqual runs assertValuesEqual first and then compares markers sample by sample.
 * assertValuesEqual matches signals by identity rather than by position, so a reader that reorders
 * the signals still passes.
 */
package ch.schiller.ecg.fileformat.sema;

import ch.schiller.ecg.ELeadConfiguration;
import ch.schiller.ecg.data.ECalculatedSignal;
import ch.schiller.ecg.data.ENumericSignal;
import ch.schiller.ecg.data.EResolution;
import ch.schiller.ecg.data.measurement.IImmutableMeasurementSet;
import ch.schiller.ecg.data.measurement.Measurement;
import ch.schiller.ecg.data.measurement.MutableMeasurementSet;
import ch.schiller.ecg.data.sample.EMarker;
import ch.schiller.ecg.data.sample.IImmutableSampleList2D;
import ch.schiller.ecg.data.sample.IMutableSampleList2D;
import ch.schiller.ecg.data.sample.ISampleList2D;
import ch.schiller.ecg.data.sample.ImmutableSampleList2D;
import ch.schiller.ecg.data.sample.MutableSampleArray2D;
import ch.schiller.ecg.data.sample.cts.ECTSNoise;
import ch.schiller.ecg.data.sample.cts.ECTSNormData;
import ch.schiller.ecg.data.EECGSignal;
import ch.schiller.ecg.data.sample.meta.EPowerlineFilter;
import ch.schiller.ecg.data.sample.meta.Resolution;
import ch.schiller.ecg.data.sample.meta.SamplingFrequency;
import ch.schiller.ecg.data.sample.meta.SignalBandwidthFactory;
import ch.schiller.ecg.data.sample.meta.SignalMetaData2D;
import ch.schiller.ecg.pdms.model.ERecordingType;
import ch.schiller.ecg.pdms.model.Patient;
import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.ecg.pdms.model.Visit;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/** Recordings as a program builds them for storing, and the comparisons of what comes back. */
public final class SemaTestData {

    /**
     * The visit and the recording both start at this UTC time, so a test can compare either time
     * it reads back against this one constant.
     */
    public static final ZonedDateTime START = ZonedDateTime.of(2026, 3, 4, 10, 15, 0, 0, ZoneOffset.UTC);

    private SemaTestData() {
    }

    /** A recording of a known patient in a visit. */
    public static Recording recording(ERecordingType type) {
        // The recording is added to the visit and the visit to the patient, so the recording
        // returned is the end of a patient, visit and recording chain rather than a loose object.
        final Patient patient = new Patient();
        patient.setPatientId("P-0815");
        patient.setLastname("Muster");
        patient.setFirstname("Anna");
        patient.setBirthdate(LocalDate.of(1970, 5, 6));
        final Visit visit = new Visit();
        visit.setStartTime(START);
        patient.addVisit(visit);
        final Recording recording = new Recording();
        recording.setStartTime(START);
        recording.setRecordingType(type);
        visit.addRecording(recording);
        return recording;
    }

    /** Seconds of the CTS beat on twelve leads. */
    public static IImmutableSampleList2D ecg(SamplingFrequency frequency, int seconds) {
        final IImmutableSampleList2D beat = ECTSNormData.ANE20000.loadData(frequency, ECTSNoise.NoNoise);
        // The capacity is the beat length times seconds, and the loop adds that many samples. For
        // example, a 500-sample beat and 10 seconds gives 5000 samples.
        final IMutableSampleList2D rhythm = MutableSampleArray2D.createEmptyArray(beat.getMetaData(), beat.getSampleCount() * seconds);
        for (int second = 0; second < seconds; second++) {
            rhythm.add(beat, 0, beat.getSampleCount());
        }
        // The marker goes at sample 100 after all copies are added, so its index is the same at
        // any frequency. assertSamplesEqual checks that it survives the round trip.
        rhythm.setMarker(100, EMarker.QRS_TRIGGER);
        return ImmutableSampleList2D.createWithoutClone(rhythm);
    }

    /** One beat with its fiducial markers. */
    public static IImmutableSampleList2D average(SamplingFrequency frequency) {
        // cloneMutable puts the markers on a copy, so the list that loadData returned is not
        // changed.
        final IMutableSampleList2D beat = ECTSNormData.ANE20000.loadData(frequency, ECTSNoise.NoNoise).cloneMutable();
        // The indices use integer division and rise in order. For a 500-sample beat they are 50,
        // 166 and 250.
        beat.setMarker(beat.getSampleCount() / 10, EMarker.P_ONSET);
        beat.setMarker(beat.getSampleCount() / 3, EMarker.QRS_ONSET);
        beat.setMarker(beat.getSampleCount() / 2, EMarker.QRS_OFFSET);
        return ImmutableSampleList2D.createWithoutClone(beat);
    }

    /** Two seconds of flow at 200 Hz. */
    public static IImmutableSampleList2D flow() {
        // 400 samples at 200 Hz make two seconds of one SPIRO_FLOW signal.
        final IMutableSampleList2D flow = MutableSampleArray2D.createFilledArray(new SignalMetaData2D(SignalBandwidthFactory.RAW_DATA_32BIT,
                EPowerlineFilter.OFF, Resolution.ONE_MILLI, SamplingFrequency.fromHertz(200.0), List.of(EECGSignal.SPIRO_FLOW)), 400);
        for (int i = 0; i < 400; i++) {
            // The values form a half sine: 0 at i = 0, a peak of 4000 at i = 200, and 31 at i =
            // 399, where 4000 times sin(pi times 399/400) is about 31.4.
            flow.setValue(i, 0, (int) Math.round(4000 * Math.sin(Math.PI * i / 400.0)));
        }
        return ImmutableSampleList2D.createWithoutClone(flow);
    }

    public static IImmutableMeasurementSet measurements() {
        final MutableMeasurementSet set = new MutableMeasurementSet();
        // HR is stored without resolution and QRS in milli resolution, so both kinds of resolution
        // are stored.
        set.put(new Measurement(ENumericSignal.HR, EResolution.NONE, 60));
        set.put(new Measurement(ECalculatedSignal.QRS, EResolution.MILLI, 96));
        return set.cloneReadOnly();
    }

    public static void assertSamplesEqual(ISampleList2D expected, ISampleList2D actual) {
        assertValuesEqual(expected, actual);
        // Indices run over the expected count. assertValuesEqual has already checked that the two
        // counts are equal, so actual stays in range.
        for (int i = 0; i < expected.getSampleCount(); i++) {
            assertEquals(expected.getMarkerValue(i), actual.getMarkerValue(i), "marker " + i);
        }
    }

    /** Values and states, for entries stored without markers. */
    public static void assertValuesEqual(ISampleList2D expected, ISampleList2D actual) {
        assertEquals(expected.getSampleCount(), actual.getSampleCount());
        assertEquals(expected.getSignalCount(), actual.getSignalCount());
        for (int signal = 0; signal < expected.getSignalCount(); signal++) {
            // The column in actual is looked up by the expected signal, so the two lists may store
            // their signals in different orders.
            final int target = actual.getMetaData().getSignalIdx(expected.getMetaData().getSignal(signal));
            for (int i = 0; i < expected.getSampleCount(); i++) {
                assertEquals(expected.getValue(i, signal), actual.getValue(i, target));
                assertEquals(expected.getState(i, signal), actual.getState(i, target));
            }
        }
    }
}
