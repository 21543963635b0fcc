/*
 * Maps a resting rhythm recording between a SEMA file and a RestingRhythmEcgData object. loadData
 * reads the root event list, one event list per remeasure from the REINTERPRETATION directories
 * named by that list, rhythm wave 1, consecutive trend waves from index 1 and optional
 * demographics. storeData writes them back in the same layout. restructureData keeps the events
 * already present: it checks or adds a single start event, adds an end event if none exists and
 * renumbers reinterpretation events from 1. That numbering matches the directory numbers
 * storeReinterpretationGroups assigns by iterating the same map.
 */
package ch.schiller.ecg.fileformat.sema.recordingtype;

import ch.schiller.ecg.data.event.EEventType;
import ch.schiller.ecg.data.event.Event;
import ch.schiller.ecg.data.event.IEventList;
import ch.schiller.ecg.data.event.IMutableEventList;
import ch.schiller.ecg.data.sample.IImmutableSampleList2D;
import ch.schiller.ecg.data.sample.ISampleList2D;
import ch.schiller.ecg.fileformat.sema.entity.EFileGroup;
import ch.schiller.ecg.fileformat.sema.recordingtype.validator.helper.EValidationStrength;
import ch.schiller.ecg.fileformat.spi.model.RestingRhythmEcgData;
import ch.schiller.ecg.fileformat.spi.model.RestingRhythmEcgData.RhythmRemeasure;
import ch.schiller.ecg.pdms.model.ERecordingType;
import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.ecg.pdms.model.event.EndRecordEvent;
import ch.schiller.ecg.pdms.model.event.ReinterpretationEvent;
import ch.schiller.ecg.pdms.model.event.StartRecordEvent;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

public final class RestingRhythm extends AbstractRecordingType<RestingRhythmEcgData> {

   public static final int RECORDINGTYPE_VERSION = 1;


   public RestingRhythm(final EValidationStrength validationStrength_) {
      super(validationStrength_);
   }


   @Override
   protected RestingRhythmEcgData createRecordingDataObject() {
      return new RestingRhythmEcgData();
   }


   @Override
   public Class<RestingRhythmEcgData> getRecordingDataType() {
      return RestingRhythmEcgData.class;
   }


   @Override
   public ERecordingType getRecordingType() {
      return ERecordingType.RestingRhythm;
   }


   @Override
   public int getRecordingTypeVersion() {
      return RECORDINGTYPE_VERSION;
   }


   @Override
   protected void loadData(final SemaFile semaFile_, final RestingRhythmEcgData recordingData_) throws IOException {
      // Eventlist
      IEventList eventList = semaFile_.loadEventList(semaFile_.getRoot(), SemaFile.NO_NUMBER);
      extractStartEvent(eventList, recordingData_);
      recordingData_.setEventList(eventList);
      // Reinterpretations
      SortedMap<ZonedDateTime, RhythmRemeasure> reinterpretationMap = new TreeMap<>();
      // Remeasures are read after the root event list because their directories are found through
      // its REINTERPRETATION events.
      loadReinterpretationGroups(eventList, reinterpretationMap, semaFile_);
      recordingData_.setReinterpretMap(reinterpretationMap);
      // Wave
      IImmutableSampleList2D rhythmSampleList = semaFile_.loadWaveWithMarkers(semaFile_.getRoot(), 1);
      recordingData_.setRhythmSampleList(rhythmSampleList);
      // Trendwaves
      List<IImmutableSampleList2D> trendSampleLists = new ArrayList<>();
      IImmutableSampleList2D trendSampleList;
      int index = 0;
      // Trends are read at 1, 2, 3 and so on until loadTrend returns null, so a gap ends the
      // series: with trends at 1, 2 and 4, only 1 and 2 are kept.
      while ((trendSampleList = semaFile_.loadTrend(semaFile_.getRoot(), ++index)) != null)
         trendSampleLists.add(trendSampleList);
      recordingData_.setTrendSampleLists(trendSampleLists);
      // Recording
      final Recording recording = semaFile_.loadPatientDemographics();
      recordingData_.setAnonymous(recording == null);
      if (recording != null)
         recordingData_.setRecording(recording);
   }


   @Override
   protected void restructureData(final RestingRhythmEcgData recordingData_) throws IOException {
      // Works on the list returned by cloneMutable; the data object's list is replaced only by
      // setEventList at the end.
      IMutableEventList eventList = recordingData_.getEventList().cloneMutable();
      Recording recording = recordingData_.getRecording();
      // Eventlist
      final ISampleList2D rhythmSampleList = recordingData_.getRhythmSampleList();
      // Used only when no end event exists; if the call returns 10000 for the sample count, the
      // added end event sits at 10000.
      long endTimestamp = rhythmSampleList.getMetaData().getSamplingFrequency().getMillisecondsForSamples(rhythmSampleList.getSampleCount());
      List<Event> startEvents = eventList.getEvents(EEventType.START_RECORD);
      // With no start event, one is built from the recording, which must then be non-null. With
      // exactly one, it must name RestingRhythm and the data's lead config. With more than one,
      // the data is rejected.
      if (startEvents.isEmpty())
         eventList.add(new StartRecordEvent(0, recording.getStartTime(), recording.getRecordingType(),
               recordingData_.getLeadConfig(), recordingData_.getDisplayedPowerlineFilter()));
      else if (startEvents.size() > 1)
         throw new IllegalArgumentException("Multiple start events in recording data");
      else {
         StartRecordEvent startEvent = (StartRecordEvent)startEvents.get(0);
         if (startEvent.getRecordingType() != ERecordingType.RestingRhythm)
            throw new IllegalArgumentException(String.format("Recording type %s in start event does not match expected %s",
                  startEvent.getRecordingType(), ERecordingType.RestingRhythm));
         if (startEvent.getLeadConfiguration() != recordingData_.getLeadConfig())
            throw new IllegalArgumentException(String.format("Lead config %s in start event does not match expected %s",
                  startEvent.getLeadConfiguration(), recordingData_.getLeadConfig()));
      }
      // An existing end event is kept as is, whatever its timestamp.
      if (eventList.getEvents(EEventType.END_RECORD).isEmpty())
         eventList.add(new EndRecordEvent((int)endTimestamp));
      // Add Reinterpretations events for completing eventlist
      SortedMap<ZonedDateTime, RhythmRemeasure> reinterpretMap = recordingData_.getReinterpretMap();
      // Reinterpretation events already in the list are replaced, so each is listed once.
      if (reinterpretMap != null) {
         // The events to remove are taken from the data object's list, which still holds them.
         // With a null map, existing reinterpretation events stay untouched.
         eventList.removeAll(recordingData_.getEventList().getEvents(EEventType.REINTERPRETATION));
         // Numbering restarts at 1 in the map's key order, as storeReinterpretationGroups numbers
         // directories, so event N refers to directory N.
         short fileNumber = 1;
         for (ZonedDateTime dateTime : reinterpretMap.keySet()) {
            eventList.add(new ReinterpretationEvent(dateTime, fileNumber));
            ++fileNumber;
         }
      }
      recordingData_.setEventList(eventList);
   }


   /**
    * Writes the root event list, the remeasure directories, rhythm wave and markers at index 1,
    * and trends numbered from 1 without gaps so loadData's scan finds them all. Demographics are
    * written only when the data is not anonymous, and a null trend list writes no trends.
    */
   @Override
   protected void storeData(final SemaFile semaFile_, final RestingRhythmEcgData recordingData_) throws IOException {
      // Eventlist
      semaFile_.storeEventList(semaFile_.getRoot(), SemaFile.NO_NUMBER, recordingData_.getEventList(), true);
      // Reinterpretations
      storeReinterpretationGroups(recordingData_.getReinterpretMap(), semaFile_);
      // Wave
      semaFile_.storeWave(semaFile_.getRoot(), 1, recordingData_.getRhythmSampleList(), false);
      semaFile_.storeMarker(semaFile_.getRoot(), 1, recordingData_.getRhythmSampleList(), false);
      // Trends
      if (recordingData_.getTrendSampleLists() != null) {
         int index = 1;
         for (ISampleList2D trendList : recordingData_.getTrendSampleLists()) {
            semaFile_.storeTrend(semaFile_.getRoot(), index, trendList, false);
            ++index;
         }
      }
      // Recording
      if (!recordingData_.isAnonymous())
         semaFile_.storePatientDemographics(recordingData_.getRecording(), true);
   }


   /**
    * Each remeasure is only the event list at index 1 in the directory named by the event's file
    * number, keyed by the event's date time. When date times repeat, the last one read wins.
    */
   private void loadReinterpretationGroups(final IEventList eventList_,
         final Map<ZonedDateTime, RhythmRemeasure> reinterpretationMap_,
         final SemaFile semaFile_) throws IOException {
      for (Event event : eventList_.getAllEvents()) {
         if (event.getEventType() == EEventType.REINTERPRETATION) {
            ReinterpretationEvent eventReinterpret = (ReinterpretationEvent)event;
            final Path reinterpretationDir = semaFile_.getEntryPath(semaFile_.getRoot(),
                  EFileGroup.REINTERPRETATION.name(), (int) eventReinterpret.getFileNumber());
            IEventList reinterpretationEventList = semaFile_.loadEventList(reinterpretationDir, 1);
            reinterpretationMap_.put(eventReinterpret.getDateTime(),
                  new RhythmRemeasure(reinterpretationEventList));
         }
      }
   }


   /**
    * Numbers directories from 1 in the map's iteration order, not by any earlier file number, and
    * writes each remeasure's event list at index 1.
    */
   private void storeReinterpretationGroups(final Map<ZonedDateTime, RhythmRemeasure> reinterpretationGroupMap_, final SemaFile semaFile_) throws IOException {
      int fileIdx = 1;
      for (RhythmRemeasure reinterpretationGroup : reinterpretationGroupMap_.values()) {
         Path reinterpretationDir = semaFile_.getEntryPath(semaFile_.getRoot(),
               EFileGroup.REINTERPRETATION.name(), fileIdx);
         // createDirectories does not fail when the directory already exists, so rewriting an
         // existing file is not blocked here.
         Files.createDirectories(reinterpretationDir);
         ++fileIdx;
         semaFile_.storeEventList(reinterpretationDir, 1, reinterpretationGroup.getEventList(), false);
      }
   }

}
