/*
 * Stores each kind of recording data with SemaFileWriter into a temporary directory, loads it back
 * with SemaFileLoader and checks that samples, measurements, events and settings come back. Each
 * test builds a data object from the SemaTestData helpers (ecg, average, measurements, flow,
 * recording, START). It passes the object to roundTrip, which fills in the shared recording
 * fields, writes and reloads the file and checks those fields, and then asserts on the content
 * specific to that type. Some tests store the loaded object a second time to check how added
 * reinterpretations or an empty wave list are written.
 */
package ch.schiller.ecg.fileformat.sema;

import ch.schiller.ecg.ELeadConfiguration;
import ch.schiller.ecg.data.ENumericSignal;
import ch.schiller.ecg.data.EResolution;
import ch.schiller.ecg.data.measurement.Measurement;
import ch.schiller.ecg.data.measurement.MutableMeasurementSet;
import ch.schiller.ecg.data.event.EEventType;
import ch.schiller.ecg.data.event.IEventList;
import ch.schiller.ecg.data.event.IMutableEventList;
import ch.schiller.ecg.data.event.MutableEventList;
import ch.schiller.ecg.data.sample.IImmutableSampleList2D;
import ch.schiller.ecg.data.sample.meta.SamplingFrequency;
import ch.schiller.ecg.fileformat.spi.model.ErgoSpirometryData;
import ch.schiller.ecg.fileformat.spi.model.ExerciseEcgData;
import ch.schiller.ecg.fileformat.spi.model.ExerciseRemeasure;
import ch.schiller.ecg.fileformat.spi.model.MonitoringEcgData;
import ch.schiller.ecg.fileformat.spi.model.RecordingData;
import ch.schiller.ecg.fileformat.spi.model.RescueData;
import ch.schiller.ecg.fileformat.spi.model.RestingEcgData;
import ch.schiller.ecg.fileformat.spi.model.RestingRhythmEcgData;
import ch.schiller.ecg.fileformat.spi.model.SaEcgData;
import ch.schiller.ecg.fileformat.spi.model.SpirometryData;
import ch.schiller.ecg.pdms.model.ERecordingType;
import ch.schiller.ecg.pdms.model.ESpirometryStepType;
import ch.schiller.ecg.pdms.model.event.EndRecordEvent;
import ch.schiller.ecg.pdms.model.EExerciseType;
import ch.schiller.ecg.pdms.model.event.exercise.ExerciseRecordConfigEvent;
import ch.schiller.ecg.pdms.model.event.EndSubrecordEvent;
import ch.schiller.ecg.pdms.model.event.monitoring.StartMonitoringSubrecordEvent;
import ch.schiller.ecg.pdms.model.event.rescue.MarkerEvent;
import ch.schiller.ecg.pdms.model.event.StartRecordEvent;
import ch.schiller.ecg.pdms.model.event.saecg.ESaMasterlead;
import ch.schiller.ecg.pdms.model.event.saecg.ESaPolarity;
import ch.schiller.ecg.data.sample.meta.EPowerlineFilter;

import java.nio.file.Path;
import java.time.ZonedDateTime;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static ch.schiller.ecg.fileformat.sema.SemaTestData.*;
import static org.junit.jupiter.api.Assertions.*;

class RecordingTypesTest {

    /**
     * JUnit injects a fresh directory for each test, so files from one test never reach another;
     * inside one test, storing the same recording type twice overwrites the same file.
     */
    @TempDir
    Path dir;

    /**
     * Mutates the given data before writing it: it sets the recording built for its recording
     * type, turns anonymity off and, except for spirometry, sets a 12-lead configuration. After
     * reloading as the requested class, it checks the start time, the patient's last name and the
     * lead configuration, and returns the loaded object so the caller can check the rest.
     */
    private <T extends RecordingData> T roundTrip(T data, Class<T> type, boolean compact) throws Exception {
        data.setRecording(recording(data.getRecordingType()));
        data.setAnonymous(false);
        // Spirometry data keeps whatever lead configuration it already has, and the assertion
        // below compares that value as it is with the loaded one.
        if (!(data instanceof SpirometryData)) {
            data.setLeadConfig(ELeadConfiguration.Standard12);
        }
        // The extension is the lower-cased recording type name; for example, ERecordingType.Rescue
        // gives "recording.rescue".
        final Path file = dir.resolve("recording." + data.getRecordingType().name().toLowerCase());
        final SemaFileWriter writer = new SemaFileWriter();
        // Only restingEcgInPlainAndCompactSampleEncoding passes true; every other test writes
        // plain sample encoding.
        writer.setUseCompactSampleEncoding(compact);
        writer.storeFile(file.toUri(), data);
        final T loaded = new SemaFileLoader().loadFile(file.toUri(), type);
        assertEquals(START, loaded.getRecording().getStartTime());
        assertEquals("Muster", loaded.getRecording().getVisit().getPatient().getLastname());
        assertEquals(data.getLeadConfig(), loaded.getLeadConfig());
        return loaded;
    }

    @Test
    void restingEcgInPlainAndCompactSampleEncoding() throws Exception {
        // The data is rebuilt for each pass, and the second pass overwrites the file written by
        // the first, so both encodings are checked with identical input.
        for (boolean compact : new boolean[]{false, true}) {
            final RestingEcgData data = new RestingEcgData();
            data.setRhythmSampleList(ecg(SamplingFrequency._500HZ, 10));
            data.setAverageSampleList(average(SamplingFrequency._500HZ));
            data.setMeasurementMap(measurements());
            final RestingEcgData loaded = roundTrip(data, RestingEcgData.class, compact);
            assertSamplesEqual(data.getRhythmSampleList(), loaded.getRhythmSampleList());
            assertSamplesEqual(data.getAverageSampleList(), loaded.getAverageSampleList());
            // The heart rate that measurements() puts in must come back as 60, which shows the
            // measurement map survived the round trip.
            assertEquals(60, loaded.getMeasurementMap().get(ENumericSignal.HR).getValue());
        }
    }

    @Test
    void restingRhythm() throws Exception {
        final RestingRhythmEcgData data = new RestingRhythmEcgData();
        data.setEventList(new MutableEventList());
        data.setRhythmSampleList(ecg(SamplingFrequency._500HZ, 10));
        // A single reinterpretation, keyed one day after START, with an empty event list.
        data.setReinterpretMap(new TreeMap<>(Map.of(START.plusDays(1), new RestingRhythmEcgData.RhythmRemeasure(new MutableEventList()))));
        final RestingRhythmEcgData loaded = roundTrip(data, RestingRhythmEcgData.class, false);
        assertSamplesEqual(data.getRhythmSampleList(), loaded.getRhythmSampleList());
        // Exactly one END_RECORD event is expected after loading, although the data was given an
        // empty event list.
        assertEquals(1, loaded.getEventList().getEvents(EEventType.END_RECORD).size());
        // stored again with an earlier reinterpretation added, each is listed once, numbered anew
        final SortedMap<ZonedDateTime, RestingRhythmEcgData.RhythmRemeasure> reinterpretations = loaded.getReinterpretMap();
        // START plus one hour sorts ahead of the existing one-day key, so the new entry becomes
        // the first in the sorted map.
        reinterpretations.put(START.plusHours(1), new RestingRhythmEcgData.RhythmRemeasure(new MutableEventList()));
        loaded.setReinterpretMap(reinterpretations);
        // The loaded object goes through roundTrip again, which sets its recording anew before
        // writing; two entries in the map must give exactly two REINTERPRETATION events.
        assertEquals(2, roundTrip(loaded, RestingRhythmEcgData.class, false).getEventList()
                .getEvents(EEventType.REINTERPRETATION).size());
    }

    private static IEventList exerciseEvents() {
        final IMutableEventList events = new MutableEventList();
        // A single exercise configuration event at timestamp 0 is what both exerciseEcg and
        // ergoSpirometry start from.
        events.add(new ExerciseRecordConfigEvent(0, (short) 60, EExerciseType.Bicycle, "Bruce"));
        return events;
    }

    @Test
    void exerciseEcg() throws Exception {
        final ExerciseEcgData data = new ExerciseEcgData();
        data.setEventList(exerciseEvents());
        data.setRhythmSampleList(ecg(SamplingFrequency._500HZ, 10));
        data.setMeasurementMap(measurements());
        // As for resting rhythm data, one reinterpretation one day after START is stored first.
        data.setReinterpretationMap(new TreeMap<>(Map.of(START.plusDays(1), new ExerciseRemeasure(new MutableEventList()))));
        final ExerciseEcgData loaded = roundTrip(data, ExerciseEcgData.class, false);
        assertSamplesEqual(data.getRhythmSampleList(), loaded.getRhythmSampleList());
        assertEquals(60, loaded.getMeasurementMap().get(ENumericSignal.HR).getValue());
        // stored again with an earlier reinterpretation added, each is listed once, numbered anew
        final SortedMap<ZonedDateTime, ExerciseRemeasure> reinterpretations = loaded.getReinterpretationMap();
        // The added entry sorts before the one-day entry, and the stored file must then hold two
        // REINTERPRETATION events.
        reinterpretations.put(START.plusHours(1), new ExerciseRemeasure(new MutableEventList()));
        loaded.setReinterpretationMap(reinterpretations);
        assertEquals(2, roundTrip(loaded, ExerciseEcgData.class, false).getEventList()
                .getEvents(EEventType.REINTERPRETATION).size());
    }

    @Test
    void ergoSpirometry() throws Exception {
        final ErgoSpirometryData data = new ErgoSpirometryData();
        data.setEventList(exerciseEvents());
        data.setRhythmSampleList(ecg(SamplingFrequency._500HZ, 10));
        data.setMeasurementMap(measurements());
        final ErgoSpirometryData loaded = roundTrip(data, ErgoSpirometryData.class, false);
        assertSamplesEqual(data.getRhythmSampleList(), loaded.getRhythmSampleList());
    }

    @Test
    void saEcg() throws Exception {
        final SaEcgData data = new SaEcgData();
        data.setMasterlead(ESaMasterlead.Saecg_Lead_X);
        data.setPolarity(ESaPolarity.Saecg_Polarity_Pos);
        data.setFilteredSampleList(average(SamplingFrequency._1000HZ));
        data.setReferenceSampleList(average(SamplingFrequency._1000HZ));
        data.setAverageSampleList(average(SamplingFrequency._1000HZ));
        final MutableMeasurementSet results = new MutableMeasurementSet();
        // Only signals whose enum name starts with "SAECG_" get a measurement, so the map holds
        // just the signal-averaged ECG results.
        for (ENumericSignal signal : ENumericSignal.values()) {
            if (signal.name().startsWith("SAECG_")) {
                // The name checks run in order: a name ending in "_MAN" gets 0 even if it also
                // contains "_OFF_", any other name with "_OFF_" gets 400, and the rest get 300.
                final int value = signal.name().endsWith("_MAN") ? 0 : signal.name().contains("_OFF_") ? 400 : 300;
                // The resolution depends only on whether the name contains "_QRS_" (MILLI) and not
                // on the value chosen above.
                results.put(new Measurement(signal, signal.name().contains("_QRS_") ? EResolution.MILLI : EResolution.NONE, value));
            }
        }
        // The map is stored as a read-only copy of the mutable set.
        data.setMeasurementMap(results.cloneReadOnly());
        final SaEcgData loaded = roundTrip(data, SaEcgData.class, false);
        assertValuesEqual(data.getReferenceSampleList(), loaded.getReferenceSampleList());
        assertEquals(ESaMasterlead.Saecg_Lead_X, loaded.getMasterlead());
    }

    @Test
    void spirometry() throws Exception {
        final SpirometryData data = new SpirometryData();
        data.setEventList(new MutableEventList());
        // One Pre_FVC step holding a single flow sample list and a single measurement set.
        final Map<ESpirometryStepType, SpirometryData.SpirometryStep> steps = new EnumMap<>(ESpirometryStepType.class);
        steps.put(ESpirometryStepType.Pre_FVC, new SpirometryData.SpirometryStep(List.of(flow()), List.of(measurements())));
        data.setStepMap(steps);
        data.setPredictedMap(measurements());
        data.setLowerLimitMap(measurements());
        final SpirometryData loaded = roundTrip(data, SpirometryData.class, false);
        // The flow curve is found through the step type and then the first sample list of that
        // step.
        assertSamplesEqual(flow(), loaded.getStepMap().get(ESpirometryStepType.Pre_FVC).getSampleLists().get(0));
        assertEquals(60, loaded.getPredictedMap().get(ENumericSignal.HR).getValue());
    }

    @Test
    void rescue() throws Exception {
        final RescueData data = new RescueData();
        final IMutableEventList events = new MutableEventList();
        // The rescue events are given explicitly: start of record at 0 without powerline filter,
        // end of record at 9999.
        events.add(new StartRecordEvent(0, START, ERecordingType.Rescue, ELeadConfiguration.Standard12, EPowerlineFilter.OFF));
        events.add(new EndRecordEvent(9999));
        data.setEventList(events);
        data.setWaveDataLists(List.of(ecg(SamplingFrequency._500HZ, 10)));
        final RescueData loaded = roundTrip(data, RescueData.class, false);
        assertSamplesEqual(data.getWaveDataLists().get(0), loaded.getWaveDataLists().get(0));

        // without waves, as loading gives when wave 1 is missing, the recording is stored again
        final Path noWave = dir.resolve("nowave.rescue");
        // An empty wave list must be writable and must load back as an empty list, not as a
        // missing list.
        loaded.setWaveDataLists(List.of());
        new SemaFileWriter().storeFile(noWave.toUri(), loaded);
        assertTrue(new SemaFileLoader().loadFile(noWave.toUri(), RescueData.class).getWaveDataLists().isEmpty());
    }

    @Test
    void monitoringWithSubrecordsNumberedOutOfOrder() throws Exception {
        final MonitoringEcgData data = new MonitoringEcgData();
        final IMutableEventList events = new MutableEventList();
        // Monitoring data also gets its start event explicitly, with the powerline filter off.
        events.add(new StartRecordEvent(0, START, ERecordingType.Monitoring, ELeadConfiguration.Standard12, EPowerlineFilter.OFF));
        // subrecords numbered 3 and 7, not 1 and 2
        events.add(new StartMonitoringSubrecordEvent(0, (short) 3));
        events.add(new EndSubrecordEvent(9999, (short) 3));
        // an event between the subrecords
        events.add(new MarkerEvent(EEventType.BATTERY_LOW, 15000));
        events.add(new StartMonitoringSubrecordEvent(20000, (short) 7));
        events.add(new EndSubrecordEvent(24999, (short) 7));
        events.add(new EndRecordEvent(24999));
        data.setEventList(events);
        final IImmutableSampleList2D first = ecg(SamplingFrequency._500HZ, 10);
        final IImmutableSampleList2D second = ecg(SamplingFrequency._500HZ, 5);
        // The comparator orders the groups by start time, so first() and last() below return the
        // groups starting at 0 and at 20000, matching the first and second wave lists.
        final TreeSet<MonitoringEcgData.MonitoringGroup> groups = new TreeSet<>(new MonitoringEcgData.StartTimeComparable());
        groups.add(new MonitoringEcgData.MonitoringGroup(0, List.of(first), List.of()));
        groups.add(new MonitoringEcgData.MonitoringGroup(20000, List.of(second), List.of()));
        data.setMonitoringGroups(groups);
        final MonitoringEcgData loaded = roundTrip(data, MonitoringEcgData.class, false);
        assertValuesEqual(first, loaded.getMonitoringGroups().first().getWaveDataLists().get(0));
        assertValuesEqual(second, loaded.getMonitoringGroups().last().getWaveDataLists().get(0));
        // The marker placed between the subrecords must keep its timestamp of 15000 after
        // reloading.
        assertEquals(15000, loaded.getEventList().getSingleEvent(EEventType.BATTERY_LOW).getTimestamp());
    }
}
