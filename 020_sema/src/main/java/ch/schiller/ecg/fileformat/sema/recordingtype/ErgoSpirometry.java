/*
 * Reads and writes an ergospirometry recording in a SEMA file tree, moving data between the file's
 * root entries and numbered subgroup directories and an ErgoSpirometryData object. loadData reads
 * the root event list and renumbers its exercise subrecord events. It then loads the rhythm wave,
 * the numbered trends, the measurements and the demographics, and finally the reinterpretation,
 * step and reference groups, which are found through events in that list. restructureData
 * completes the event list with start and end record events and rebuilds the reinterpretation
 * events from the date-sorted map. storeData writes the event list and entries it finds in the
 * data object, and writes each group into a directory named by an event file number, so the stored
 * event list and the group maps must agree.
 */
package ch.schiller.ecg.fileformat.sema.recordingtype;

import ch.schiller.ecg.data.event.EEventType;
import ch.schiller.ecg.data.event.Event;
import ch.schiller.ecg.data.event.IEventList;
import ch.schiller.ecg.data.event.IMutableEventList;
import ch.schiller.ecg.data.measurement.IImmutableMeasurementSet;
import ch.schiller.ecg.data.sample.IImmutableSampleList2D;
import ch.schiller.ecg.data.sample.ISampleList2D;
import ch.schiller.ecg.data.sample.SampleList2DCache;
import ch.schiller.ecg.fileformat.sema.entity.EFileGroup;
import ch.schiller.ecg.fileformat.sema.recordingtype.validator.helper.EValidationStrength;
import ch.schiller.ecg.fileformat.spi.model.ErgoSpirometryData;
import ch.schiller.ecg.fileformat.spi.model.ExerciseReference;
import ch.schiller.ecg.fileformat.spi.model.ExerciseRemeasure;
import ch.schiller.ecg.fileformat.spi.model.ExerciseStep;
import ch.schiller.ecg.pdms.model.EExerciseReferenceType;
import ch.schiller.ecg.pdms.model.ERecordingType;
import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.ecg.pdms.model.event.EndRecordEvent;
import ch.schiller.ecg.pdms.model.event.ReinterpretationEvent;
import ch.schiller.ecg.pdms.model.event.StartRecordEvent;
import ch.schiller.ecg.pdms.model.event.exercise.ExerciseReferenceEvent;
import ch.schiller.ecg.pdms.model.event.exercise.StartExerciseSubrecordEvent;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Recording type for ergospirometry files; the base class drives the load, restructure and store
 * steps through the overridden hooks below.
 */
public final class ErgoSpirometry
      extends
      AbstractRecordingType<ErgoSpirometryData> {

   /**
    * Returned by getRecordingTypeVersion.
    */
   public static final int RECORDINGTYPE_VERSION = 1;

   public ErgoSpirometry(
         final EValidationStrength validationStrength) {
      super(validationStrength);
   }

   @Override
   protected ErgoSpirometryData createRecordingDataObject() {
      return new ErgoSpirometryData();
   }

   @Override
   public Class<ErgoSpirometryData> getRecordingDataType() {
      return ErgoSpirometryData.class;
   }

   @Override
   public ERecordingType getRecordingType() {
      return ERecordingType.ErgoSpirometry;
   }

   @Override
   public int getRecordingTypeVersion() {
      return RECORDINGTYPE_VERSION;
   }

   @Override
   protected void loadData(
         final SemaFile semaFile,
         final ErgoSpirometryData recordingData) throws IOException {
      IEventList eventList = semaFile.loadEventList(semaFile.getRoot(), SemaFile.NO_NUMBER);
      // The renumbered list is the one kept in the data and used for all group loads below; only
      // the step index changes, while timestamp and file number are kept, so looking up groups by
      // file number is unaffected.
      eventList = updateSubrecordEventIndices(eventList);
      this.extractStartEvent(eventList, recordingData);
      recordingData.setEventList(eventList);

      // The root rhythm wave and its markers live at entry 1 and are loaded lazily through a new
      // SampleList2DCache; storeData writes them back to the same entry.
      IImmutableSampleList2D rhythmSampleList
            = semaFile.loadLazyWaveWithMarker(semaFile.getRoot(), 1, new SampleList2DCache(1));
      recordingData.setRhythmSampleList(rhythmSampleList);

      // trends are numbered from 1 upwards; the first missing one ends the list
      List<IImmutableSampleList2D> trendSampleLists = new ArrayList<IImmutableSampleList2D>();
      // The index is incremented before the first load, so the first trend read is entry 1. For
      // example, with trends 1 and 2 present and 3 missing, two lists are kept; a gap at 2 would
      // drop every trend after it.
      for (int index = 0;;) {
         ++index;
         IImmutableSampleList2D trendSampleList = semaFile.loadTrend(semaFile.getRoot(), index);
         if (trendSampleList == null) {
            break;
         } else {
            trendSampleLists.add(trendSampleList);
         }
      }
      recordingData.setTrendSampleLists(trendSampleLists);

      IImmutableMeasurementSet measurements = semaFile.loadMeasurements(semaFile.getRoot(), 1);
      recordingData.setMeasurementMap(measurements);

      Recording recording = semaFile.loadPatientDemographics();
      // Missing demographics mark the data anonymous and leave the recording unset, which makes
      // storeData skip writing demographics.
      recordingData.setAnonymous(recording == null);
      if (recording != null) {
         recordingData.setRecording(recording);
      }

      // A TreeMap keeps reinterpretations in ascending date order, which the numbering in
      // restructureData and storeReinterpretationGroups depends on.
      SortedMap<ZonedDateTime, ExerciseRemeasure> reinterpretationMap = new TreeMap<ZonedDateTime, ExerciseRemeasure>();
      this.loadReinterpretationGroups(eventList, reinterpretationMap, semaFile);
      recordingData.setReinterpretationMap(reinterpretationMap);

      // Steps are keyed by the timestamp of their subrecord event, the same key storeStepGroups
      // uses to find them again.
      SortedMap<Integer, ExerciseStep> stepMap = new TreeMap<Integer, ExerciseStep>();
      this.loadStepGroups(eventList, stepMap, semaFile);
      recordingData.setStepMap(stepMap);

      // One reference per type; a second reference event of the same type replaces the earlier
      // group.
      Map<EExerciseReferenceType, ExerciseReference> referenceMap
            = new EnumMap<EExerciseReferenceType, ExerciseReference>(EExerciseReferenceType.class);
      this.loadReferenceGroups(eventList, referenceMap, semaFile);
      recordingData.setReferenceMap(referenceMap);
   }

   /**
    * Renumbers the work and recover subrecord events, each type counting separately from 1.
    */
   private IEventList
         updateSubrecordEventIndices(
               final IEventList eventList) {
      // Every START_SUBRECORD event is cast to StartExerciseSubrecordEvent, so any other class
      // there causes a ClassCastException. The loop reads the original list while changing a
      // mutable clone, so removal does not disturb the iteration. Work and Recover each keep their
      // own counter: Work, Work, Recover, Work in the order getEvents returns them gives indices
      // 1, 2, 1, 3. Events of any other step type stay as they are.
      int workIdx = 1;
      int recoverIdx = 1;
      IMutableEventList mutableEventList = eventList.cloneMutable();
      for (Event subrecordEvent : eventList.getEvents(EEventType.START_SUBRECORD)) {
         StartExerciseSubrecordEvent event = (StartExerciseSubrecordEvent) subrecordEvent;
         switch (event.getStepType()) {
         case Work: {
            // Each event is replaced by a new one with the same timestamp, file number and step
            // type, differing only in the index.
            mutableEventList.remove(event);
            mutableEventList.add(
                  new StartExerciseSubrecordEvent(
                        event.getTimestamp(),
                        event.getFileNumber(),
                        event.getStepType(),
                        workIdx));
            ++workIdx;
         }
            break;
         case Recover: {
            mutableEventList.remove(event);
            mutableEventList.add(
                  new StartExerciseSubrecordEvent(
                        event.getTimestamp(),
                        event.getFileNumber(),
                        event.getStepType(),
                        recoverIdx));
            ++recoverIdx;
         }
            break;
         }
      }
      // An immutable copy is returned, so the caller's list is never changed.
      return mutableEventList.cloneImmutable();
   }

   @Override
   protected void restructureData(
         final ErgoSpirometryData recordingData) throws IOException {
      IMutableEventList eventList = recordingData.getEventList().cloneMutable();
      // A start event is added at timestamp 0 only when none exists; this reads from the
      // recording, so the data must hold a non-null recording here.
      if (eventList.getEvents(EEventType.START_RECORD).isEmpty()) {
         Recording recording = recordingData.getRecording();
         eventList.add(
               new StartRecordEvent(
                     0,
                     recording.getStartTime(),
                     recording.getRecordingType(),
                     recordingData.getLeadConfig(),
                     recordingData.getDisplayedPowerlineFilter()));
      }

      // When no end event exists, the end timestamp is the rhythm wave's sample count converted to
      // milliseconds through its sampling frequency, then narrowed to int for the event.
      if (eventList.getEvents(EEventType.END_RECORD).isEmpty()) {
         ISampleList2D exerciseSampleList = recordingData.getRhythmSampleList();
         long endTimestamp =
               exerciseSampleList.getMetaData().getSamplingFrequency()
                     .getMillisecondsForSamples(exerciseSampleList.getSampleCount());
         eventList.add(new EndRecordEvent((int) endTimestamp));
      }

      SortedMap<ZonedDateTime, ExerciseRemeasure> reinterpretMap = recordingData.getReinterpretationMap();
      if (reinterpretMap != null) {
         // Reinterpretation events are numbered 1, 2, ... in the ascending date order of the
         // sorted map. storeReinterpretationGroups walks the same map in the same order, so event
         // file numbers and directory numbers stay matched. Reordering either loop breaks the
         // link. Reinterpretation events already in the list are replaced, so each is listed once.
         eventList.removeAll(recordingData.getEventList().getEvents(EEventType.REINTERPRETATION));
         short fileNumber = 1;
         for (ZonedDateTime dateTime : reinterpretMap.keySet()) {
            eventList.add(
                  new ReinterpretationEvent(
                        dateTime,
                        fileNumber));
            ++fileNumber;
         }
      }
      // The edited list replaces the stored one, and storeData writes whatever list is set here.
      recordingData.setEventList(eventList);
   }

   @Override
   protected void storeData(
         final SemaFile semaFile,
         final ErgoSpirometryData recordingData) throws IOException {
      semaFile.storeEventList(semaFile.getRoot(), SemaFile.NO_NUMBER, recordingData.getEventList(), true);

      // Wave and markers of the rhythm share entry 1, matching the single load in loadData.
      semaFile.storeWave(semaFile.getRoot(), 1, recordingData.getRhythmSampleList(), false);
      semaFile.storeMarker(semaFile.getRoot(), 1, recordingData.getRhythmSampleList(), false);

      // Trends are written from index 1 in list order, the numbering the load loop expects; with
      // no trend list nothing is written.
      if (recordingData.getTrendSampleLists() != null) {
         int index = 1;
         for (ISampleList2D trendList : recordingData.getTrendSampleLists()) {
            semaFile.storeTrend(semaFile.getRoot(), index, trendList, false);
            ++index;
         }
      }

      // Measurements pass through the base class filter for global markers before they are
      // written.
      semaFile.storeMeasurements(
            semaFile.getRoot(),
            1,
            this.filterGlobalMeasurementMarkers(recordingData.getMeasurementMap()),
            true);

      if (!recordingData.isAnonymous()) {
         semaFile.storePatientDemographics(recordingData.getRecording(), true);
      }

      // Reinterpretation directories are numbered by walking the date-sorted map, not by the event
      // file numbers.
      if (recordingData.getReinterpretationMap() != null) {
         this.storeReinterpretationGroups(recordingData.getReinterpretationMap(), semaFile);
      }

      // Steps and references are written only for events in the list; an event without a matching
      // map entry throws an IOException.
      this.storeStepGroups(recordingData.getEventList(), recordingData.getStepMap(), semaFile);
      this.storeReferenceGroups(recordingData.getEventList(), recordingData.getReferenceMap(), semaFile);
   }

   private void loadStepGroups(
         final IEventList eventList,
         final Map<Integer, ExerciseStep> stepMap,
         final SemaFile semaFile) throws IOException {
      List<Event> events = eventList.getEvents(EEventType.START_SUBRECORD);
      for (Event event : events) {
         StartExerciseSubrecordEvent startExerciseSubrecordEvent = (StartExerciseSubrecordEvent) event;

         // The step directory sits under the root in the STEP group, numbered by the event's file
         // number.
         Path groupDir = semaFile.getEntryPath(
               semaFile.getRoot(),
               EFileGroup.STEP.name(),
               (int) startExerciseSubrecordEvent.getFileNumber());

         // Steps keep the rhythm at entry 1 and the average at entry 2, both loaded eagerly.
         IImmutableSampleList2D rhythmSampleList = semaFile.loadWaveWithMarkers(groupDir, 1);
         IImmutableSampleList2D averageSampleList = semaFile.loadWaveWithMarkers(groupDir, 2);
         IImmutableMeasurementSet measurements = semaFile.loadMeasurements(groupDir, 1);

         ExerciseStep group = new ExerciseStep(rhythmSampleList, averageSampleList);
         group.setMeasurementMap(measurements);

         // Two subrecord events with the same timestamp would share a key, and the later group
         // replaces the earlier.
         stepMap.put(startExerciseSubrecordEvent.getTimestamp(), group);
      }
   }

   private void storeStepGroups(
         final IEventList eventList,
         final Map<Integer, ExerciseStep> stepMap,
         final SemaFile semaFile) throws IOException {
      List<Event> events = eventList.getEvents(EEventType.START_SUBRECORD);
      for (Event event : events) {
         StartExerciseSubrecordEvent startExerciseSubrecordEvent = (StartExerciseSubrecordEvent) event;

         // A missing step stops the store with an IOException; groups already written for earlier
         // events stay on disk.
         ExerciseStep step = stepMap.get(startExerciseSubrecordEvent.getTimestamp());
         if (step == null) {
            throw new IOException("Exercise-Step not found!");
         }

         Path groupDir = semaFile.getEntryPath(
               semaFile.getRoot(),
               EFileGroup.STEP.name(),
               (int) startExerciseSubrecordEvent.getFileNumber());
         // The directory is created first so the wave, marker and measurement writes have a
         // target.
         Files.createDirectories(groupDir);

         // The step rhythm is optional, but the average is always written.
         if (step.getRhythmSampleList() != null) {
            semaFile.storeWave(groupDir, 1, step.getRhythmSampleList(), false);
            semaFile.storeMarker(groupDir, 1, step.getRhythmSampleList(), false);
         }
         semaFile.storeWave(groupDir, 2, step.getAverageSampleList(), false);
         semaFile.storeMarker(groupDir, 2, step.getAverageSampleList(), false);

         semaFile.storeMeasurements(groupDir, 1, step.getMeasurementMap(), true);
      }
   }

   private void loadReferenceGroups(
         final IEventList eventList,
         final Map<EExerciseReferenceType, ExerciseReference> referenceMap,
         final SemaFile semaFile) throws IOException {
      List<Event> events = eventList.getEvents(EEventType.REFERENCE);
      for (Event event : events) {
         ExerciseReferenceEvent exerciseReferenceEvent = (ExerciseReferenceEvent) event;

         Path groupDir = semaFile.getEntryPath(
               semaFile.getRoot(),
               EFileGroup.REFERENCE.name(),
               (int) exerciseReferenceEvent.getFileNumber());
         // A reference event must have its directory in the file; unlike steps, this is checked
         // before any entry is loaded.
         if (Files.notExists(groupDir)) {
            throw new IOException(
                  "Exercise-Reference not found, the file contains a reference event but no reference group in the file itself.");
         }

         // References reverse the step layout: the average is at entry 1 and the rhythm at entry
         // 2, and only the rhythm is loaded lazily.
         IImmutableSampleList2D rhythmSampleList = semaFile.loadLazyWaveWithMarker(groupDir, 2, new SampleList2DCache(1));
         IImmutableSampleList2D averageSampleList = semaFile.loadWaveWithMarkers(groupDir, 1);
         IImmutableMeasurementSet measurements = semaFile.loadMeasurements(groupDir, 1);

         ExerciseReference group = new ExerciseReference(rhythmSampleList, averageSampleList);
         group.setMeasurementMap(measurements);

         // Stored by reference type, the key storeReferenceGroups uses to find the group again.
         referenceMap.put(exerciseReferenceEvent.getReferenceType(), group);
      }
   }

   private void storeReferenceGroups(
         final IEventList eventList,
         final Map<EExerciseReferenceType, ExerciseReference> referenceMap,
         final SemaFile semaFile) throws IOException {
      List<Event> events = eventList.getEvents(EEventType.REFERENCE);
      for (Event event : events) {
         ExerciseReferenceEvent exerciseReferenceEvent = (ExerciseReferenceEvent) event;

         // A reference event without a matching group aborts the store with an IOException.
         ExerciseReference reference = referenceMap.get(exerciseReferenceEvent.getReferenceType());
         if (reference == null) {
            throw new IOException("Exercise-Reference not found!");
         }

         Path groupDir = semaFile.getEntryPath(
               semaFile.getRoot(),
               EFileGroup.REFERENCE.name(),
               (int) exerciseReferenceEvent.getFileNumber());
         Files.createDirectories(groupDir);

         semaFile.storeWave(groupDir, 1, reference.getAverageSampleList(), false);
         semaFile.storeMarker(groupDir, 1, reference.getAverageSampleList(), false);
         // The reference rhythm is optional; the average at entry 1 is always written.
         if (reference.getRhythmSampleList() != null) {
            semaFile.storeWave(groupDir, 2, reference.getRhythmSampleList(), false);
            semaFile.storeMarker(groupDir, 2, reference.getRhythmSampleList(), false);
         }

         semaFile.storeMeasurements(groupDir, 1, reference.getMeasurementMap(), false);
      }
   }

   private void loadReinterpretationGroups(
         final IEventList eventList,
         final Map<ZonedDateTime, ExerciseRemeasure> reinterpretationMap,
         final SemaFile semaFile) throws IOException {
      // All events are scanned and filtered by type, so each reinterpretation event yields one
      // group.
      for (Event event : eventList.getAllEvents()) {
         if (event.getEventType() == EEventType.REINTERPRETATION) {
            ReinterpretationEvent eventReinterpret = (ReinterpretationEvent) event;

            Path reinterpretationDir = semaFile.getEntryPath(
                  semaFile.getRoot(),
                  EFileGroup.REINTERPRETATION.name(),
                  (int) eventReinterpret.getFileNumber());

            // Each reinterpretation's own event list sits at entry 1 of its directory and gets the
            // same subrecord renumbering as the root list.
            IEventList reinterpretationEventList = semaFile.loadEventList(reinterpretationDir, 1);
            reinterpretationEventList = this.updateSubrecordEventIndices(reinterpretationEventList);

            // Keyed by the event's date, so two events with the same date leave only the later
            // group.
            reinterpretationMap.put(eventReinterpret.getDateTime(), new ExerciseRemeasure(reinterpretationEventList));
         }
      }
   }

   private void storeReinterpretationGroups(
         final Map<ZonedDateTime, ExerciseRemeasure> reinterpretationGroupMap,
         final SemaFile semaFile) throws IOException {
      // Directory numbers start at 1 and follow the map's date order, matching the event numbers
      // restructureData assigns.
      int fileIdx = 1;
      for (ExerciseRemeasure reinterpretationGroup : reinterpretationGroupMap.values()) {
         Path reinterpretationDir = semaFile.getEntryPath(
               semaFile.getRoot(),
               EFileGroup.REINTERPRETATION.name(),
               fileIdx);
         // The directory is created for the current number before the counter moves on, so each
         // group gets its own directory.
         Files.createDirectories(reinterpretationDir);
         ++fileIdx;

         semaFile.storeEventList(reinterpretationDir, 1, reinterpretationGroup.getEventList(), false);
      }
   }
}
