/*
 * Holds the data of one ErgoSpirometry recording: an event list, rhythm and trend sample lists,
 * measurements, timestamped re-measurements, numbered exercise steps and references keyed by
 * reference type. Setters copy incoming collections, and the three map getters return fresh
 * copies, so callers cannot change the stored maps afterwards. getLatestEventList combines the
 * re-measurements with the original event list and prefers the newest re-measurement.
 */
package ch.schiller.ecg.fileformat.spi.model;

import ch.schiller.ecg.data.event.EventListUtils;
import ch.schiller.ecg.data.event.IEventList;
import ch.schiller.ecg.data.measurement.IImmutableMeasurementSet;
import ch.schiller.ecg.data.measurement.MeasurementUtils;
import ch.schiller.ecg.data.sample.IImmutableSampleList2D;
import ch.schiller.ecg.pdms.model.EExerciseReferenceType;
import ch.schiller.ecg.pdms.model.EJPoint;
import ch.schiller.ecg.pdms.model.ERecordingType;

import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public final class ErgoSpirometryData extends RecordingData {

  /**
   * These defaults keep the nonnull getters from returning null on a fresh object; only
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
   * Creates a new empty ErgoSpirometryData object.
   */
  public ErgoSpirometryData() {
    // Nothing to do
  }

  @Override
  public ERecordingType getRecordingType() {
    return ERecordingType.ErgoSpirometry;
  }

  @Nonnull
  public IEventList getEventList() {
    return this.eventList;
  }

  public void setEventList(final IEventList eventList) {
    // Keeps the result of cloneImmutable, not the caller's list itself; a null argument fails here
    // with a NullPointerException.
    this.eventList = eventList.cloneImmutable();
  }

  public IEventList getLatestEventList() {
    // The reinterpretation map is sorted by timestamp, so lastKey is the newest re-measurement.
    // With entries at 10:00 and 10:05, the 10:05 event list is returned; with no entries, the
    // original list is returned.
    if (!this.reinterpretationMap.isEmpty()) {
      return this.reinterpretationMap.get(this.reinterpretationMap.lastKey()).getEventList();
    } else {
      return this.eventList;
    }
  }

  public IImmutableSampleList2D getRhythmSampleList() {
    return this.rhythmSampleList;
  }

  public void setRhythmSampleList(final IImmutableSampleList2D rhythmSampleList) {
    this.rhythmSampleList = rhythmSampleList;
  }

  public List<IImmutableSampleList2D> getTrendSampleLists() {
    // Read-only view over the list that setTrendSampleLists copied.
    return Collections.unmodifiableList(this.trendSampleLists);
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
    // A TreeMap built from a SortedMap keeps its ordering, and edits to the returned copy leave
    // the stored map untouched.
    return new TreeMap<>(this.reinterpretationMap);
  }

  public void setReinterpretationMap(final SortedMap<ZonedDateTime, ExerciseRemeasure> reinterpretMap) {
    this.reinterpretationMap = new TreeMap<>(reinterpretMap);
  }

  public SortedMap<Integer, ExerciseStep> getStepMap() {
    return new TreeMap<>(this.stepMap);
  }

  public void setStepMap(final SortedMap<Integer, ExerciseStep> stepMap) {
    this.stepMap = new TreeMap<>(stepMap);
  }

  public ExerciseReference getSTMaxStep(final EJPoint jPoint) {
    // Returns null both when no references exist and when none is stored for the type that
    // fromJPoint yields.
    if (this.referenceMap.isEmpty()) {
      return null;
    }
    return this.referenceMap.get(EExerciseReferenceType.fromJPoint(jPoint));
  }

  public Map<EExerciseReferenceType, ExerciseReference> getReferenceMap() {
    return new EnumMap<>(this.referenceMap);
  }

  public void setReferenceMap(Map<EExerciseReferenceType, ExerciseReference> referenceMap) {
    // Copies with putAll into a fresh EnumMap because the EnumMap(Map) constructor rejects an
    // empty map that is not itself an EnumMap.
    this.referenceMap = new EnumMap<>(EExerciseReferenceType.class);
    this.referenceMap.putAll(referenceMap);
  }
}
