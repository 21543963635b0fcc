/*
 * Holds the data of one ExerciseECG recording: an event list, rhythm and trend samples,
 * measurements, timestamped re-measurements, numbered steps and references by type, plus accessors
 * that read the exercise configuration. The exercise type and protocol come from the single
 * EXERCISE_RECORD_CONFIG event in the stored event list, so that event must be present once events
 * are set. Setters copy incoming collections and the map getters return fresh copies, which keeps
 * the stored maps out of callers' reach. getLatestEventList prefers the newest re-measurement over
 * the original list, and getTrendSamples searches the trend lists for one signal.
 */
package ch.schiller.ecg.fileformat.spi.model;

import ch.schiller.ecg.data.ISignal;
import ch.schiller.ecg.data.event.EEventType;
import ch.schiller.ecg.data.event.EventListUtils;
import ch.schiller.ecg.data.event.IEventList;
import ch.schiller.ecg.data.measurement.IImmutableMeasurementSet;
import ch.schiller.ecg.data.measurement.MeasurementUtils;
import ch.schiller.ecg.data.sample.IImmutableSampleList2D;
import ch.schiller.ecg.data.sample.ISampleList;
import ch.schiller.ecg.pdms.model.EExerciseReferenceType;
import ch.schiller.ecg.pdms.model.EExerciseType;
import ch.schiller.ecg.pdms.model.EJPoint;
import ch.schiller.ecg.pdms.model.ERecordingType;
import ch.schiller.ecg.pdms.model.event.exercise.ExerciseRecordConfigEvent;

import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public final class ExerciseEcgData extends RecordingData {
    /**
     * These defaults keep the nonnull getters from returning null on a new object; only
     * rhythmSampleList starts as null.
     */
    private IEventList eventList = EventListUtils.EMPTY_EVENTLIST;
    private IImmutableSampleList2D rhythmSampleList;
    private List<IImmutableSampleList2D> trendSampleLists = Collections.emptyList();
    private IImmutableMeasurementSet measurementSet = MeasurementUtils.EMPTY_SET;
    private SortedMap<ZonedDateTime, ExerciseRemeasure> reinterpretationMap = new TreeMap<>();
    private SortedMap<Integer, ExerciseStep> stepMap = new TreeMap<>();
    private Map<EExerciseReferenceType, ExerciseReference> referenceMap = new EnumMap<>(EExerciseReferenceType.class);

    /**
     * Creates a new empty ExerciseEcgData object.
     */
    public ExerciseEcgData() {
        // Nothing to do
    }

    @Override
    public ERecordingType getRecordingType() {
        return ERecordingType.ExerciseECG;
    }

    public EExerciseType getExerciseType() {
        // The cast assumes the event stored for EXERCISE_RECORD_CONFIG is an
        // ExerciseRecordConfigEvent. A null result means the configuration is missing and is
        // reported as an IllegalStateException.
        ExerciseRecordConfigEvent exerciseRecordConfigEvent = (ExerciseRecordConfigEvent) eventList.getSingleEvent(EEventType.EXERCISE_RECORD_CONFIG);
        if (exerciseRecordConfigEvent == null) {
            throw new IllegalStateException("ExerciseRecordConfigEvent is mandatory and was missing");
        }

        return exerciseRecordConfigEvent.getExerciseType();
    }

    public String getProtocol() {
        // Unlike getExerciseType, an empty event list yields null here instead of an exception;
        // only a non-empty list that lacks the config event throws.
        if (eventList != null && !eventList.isEmpty()) {
            ExerciseRecordConfigEvent exerciseRecordConfigEvent = (ExerciseRecordConfigEvent) eventList.getSingleEvent(EEventType.EXERCISE_RECORD_CONFIG);
            if (exerciseRecordConfigEvent == null) {
                throw new IllegalStateException("ExerciseRecordConfigEvent is mandatory and was missing");
            }
            return exerciseRecordConfigEvent.getProtocol();
        }

        //No events available
        return null;
    }

    @Nonnull
    public IEventList getEventList() {
        return this.eventList;
    }

    public void setEventList(final IEventList eventList) {
        this.eventList = eventList.cloneImmutable();
    }

    public IEventList getLatestEventList() {
        // lastKey of the timestamp-sorted map is the newest re-measurement, and its event list
        // takes precedence over the original. With no re-measurements, the original list is
        // returned.
        if (!reinterpretationMap.isEmpty()) {
            return reinterpretationMap.get(reinterpretationMap.lastKey()).getEventList();
        }

        return eventList;
    }

    public IImmutableSampleList2D getRhythmSampleList() {
        return this.rhythmSampleList;
    }

    public void setRhythmSampleList(final IImmutableSampleList2D rhythmSampleList) {
        this.rhythmSampleList = rhythmSampleList;
    }

    public List<IImmutableSampleList2D> getTrendSampleLists() {
        return Collections.unmodifiableList(trendSampleLists);
    }

    /**
     * Returns the samples of the first trend list whose metadata contains the signal, checking
     * lists in the order they were set; no match gives an empty Optional. For example, with two
     * lists where only the second holds the signal, the second one's samples are returned.
     */
    public Optional<ISampleList> getTrendSamples(final ISignal trendSignal) {
        for (IImmutableSampleList2D sampleList : trendSampleLists) {
            if (sampleList.getMetaData().containsSignal(trendSignal)) {
                return Optional.of(sampleList.getSampleList(trendSignal));
            }
        }
        //No trend samples for given signal found
        return Optional.empty();
    }

    public void setTrendSampleLists(final List<? extends IImmutableSampleList2D> trendSampleLists) {
        this.trendSampleLists = new ArrayList<>(trendSampleLists);
    }

    @Nonnull
    public IImmutableMeasurementSet getMeasurementMap() {
        return this.measurementSet;
    }

    public void setMeasurementMap(@Nonnull final IImmutableMeasurementSet measurementMap) {
        this.measurementSet = measurementMap;
    }

    public SortedMap<ZonedDateTime, ExerciseRemeasure> getReinterpretationMap() {
        // Each copy keeps the ordering of the stored TreeMap while shielding it from edits made to
        // the returned map.
        return new TreeMap<>(reinterpretationMap);
    }

    public void setReinterpretationMap(final SortedMap<ZonedDateTime, ExerciseRemeasure> reinterpretMap) {
        this.reinterpretationMap = new TreeMap<>(reinterpretMap);
    }

    public SortedMap<Integer, ExerciseStep> getStepMap() {
        return new TreeMap<>(stepMap);
    }

    public void setStepMap(final SortedMap<Integer, ExerciseStep> stepMap) {
        this.stepMap = new TreeMap<>(stepMap);
    }

    public ExerciseReference getSTMaxStep(final EJPoint jPoint) {
        // Returns null both for an empty map and for a jPoint whose reference type has no entry.
        if (referenceMap.isEmpty()) {
            return null;
        }
        return referenceMap.get(EExerciseReferenceType.fromJPoint(jPoint));
    }

    public Map<EExerciseReferenceType, ExerciseReference> getReferenceMap() {
        return new EnumMap<>(referenceMap);
    }

    public void setReferenceMap(Map<EExerciseReferenceType, ExerciseReference> referenceMap) {
        // Uses putAll into a fresh EnumMap to avoid the EnumMap(Map) constructor, which throws on
        // an empty map that is not an EnumMap.
        this.referenceMap = new EnumMap<>(EExerciseReferenceType.class);
        this.referenceMap.putAll(referenceMap);
    }
}
