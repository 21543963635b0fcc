/*
 * Maps a resting ECG recording between a SEMA file and a RestingEcgData object. loadData reads the
 * root event list, rhythm wave 1, average wave 2, measurement set 1 and optional patient
 * demographics, plus an average wave and measurement set for each REINTERPRETATION event.
 * storeData writes the same entries back in the same layout. restructureData rebuilds the event
 * list from the other fields, and storeData writes that list as it stands. So the REINTERPRETATION
 * numbers it assigns must agree with the directory numbers storeReinterpretationGroups uses, and
 * both count from 1 over the same map.
 */
package ch.schiller.ecg.fileformat.sema.recordingtype;

import ch.schiller.ecg.data.event.EEventType;
import ch.schiller.ecg.data.event.Event;
import ch.schiller.ecg.data.event.IEventList;
import ch.schiller.ecg.data.event.IMutableEventList;
import ch.schiller.ecg.data.event.MutableEventList;
import ch.schiller.ecg.data.measurement.IMutableMeasurementSet;
import ch.schiller.ecg.data.measurement.ImmutableMeasurementSet;
import ch.schiller.ecg.data.sample.IImmutableSampleList2D;
import ch.schiller.ecg.data.sample.ISampleList2D;
import ch.schiller.ecg.fileformat.sema.entity.EFileGroup;
import ch.schiller.ecg.fileformat.sema.recordingtype.validator.helper.EValidationStrength;
import ch.schiller.ecg.fileformat.spi.model.EDisplayedFilter;
import ch.schiller.ecg.fileformat.spi.model.RestingEcgData;
import ch.schiller.ecg.fileformat.spi.model.RestingEcgData.RestingRemeasure;
import ch.schiller.ecg.pdms.model.ERecordingType;
import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.ecg.pdms.model.event.CalcMeasurementEvent;
import ch.schiller.ecg.pdms.model.event.DisplayedFilterEvent;
import ch.schiller.ecg.pdms.model.event.EndRecordEvent;
import ch.schiller.ecg.pdms.model.event.ReinterpretationEvent;
import ch.schiller.ecg.pdms.model.event.StartRecordEvent;

import java.io.IOException;
import java.nio.file.Path;
import java.time.ZonedDateTime;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Objects;
import java.util.SortedMap;
import java.util.TreeMap;

public final class RestingECG extends AbstractRecordingType<RestingEcgData> {

   /**
    * Returned by getRecordingTypeVersion; RestingRhythm keeps its own separate value.
    */
   public static final int RECORDINGTYPE_VERSION = 2;


   public RestingECG(final EValidationStrength validationStrength_) {
      super(validationStrength_);
   }


   @Override
   protected RestingEcgData createRecordingDataObject() {
      return new RestingEcgData();
   }


   @Override
   public Class<RestingEcgData> getRecordingDataType() {
      return RestingEcgData.class;
   }


   @Override
   public ERecordingType getRecordingType() {
      return ERecordingType.RestingECG;
   }


   @Override
   public int getRecordingTypeVersion() {
      return RECORDINGTYPE_VERSION;
   }


   @Override
   protected void loadData(final SemaFile semaFile_, final RestingEcgData recordingData_) throws IOException {
      // EventList
      IEventList eventList = semaFile_.loadEventList(semaFile_.getRoot(), SemaFile.NO_NUMBER);
      // Runs on the list as read from the file, before that list is attached to the data object.
      extractStartEvent(eventList, recordingData_);
      recordingData_.setEventList(eventList);
      // Rhythmwave
      IImmutableSampleList2D rhythmSampleList = semaFile_.loadWaveWithMarkers(semaFile_.getRoot(), 1);
      // Root wave index 1 holds the rhythm samples and index 2 the average samples; storeData
      // writes them under the same indexes, so swapping an index here would swap the waves on
      // disk.
      recordingData_.setRhythmSampleList(rhythmSampleList);
      // Averagewave
      IImmutableSampleList2D averageSampleList = semaFile_.loadWaveWithMarkers(semaFile_.getRoot(), 2);
      recordingData_.setAverageSampleList(averageSampleList);
      // GlobalMeasurements
      IMutableMeasurementSet measurements = semaFile_.loadMeasurements(semaFile_.getRoot(), 1).cloneWritable();
      // The set is cloned to a writable one so it can be passed with the average wave to
      // extractGlobalMeasurementsFromMarker. createWithoutClone then wraps that same local set,
      // and storeData runs the map through filterGlobalMeasurementMarkers before writing.
      extractGlobalMeasurementsFromMarker(averageSampleList, measurements);
      recordingData_.setMeasurementMap(ImmutableMeasurementSet.createWithoutClone(measurements));
      // Recording
      final Recording recording = semaFile_.loadPatientDemographics();
      // A missing demographics entry marks the data anonymous and leaves any recording already on
      // the data object in place; storeData then skips writing demographics.
      recordingData_.setAnonymous(recording == null);
      if (recording != null)
         recordingData_.setRecording(recording);
      // Reinterpretation
      SortedMap<ZonedDateTime, RestingRemeasure> reinterpretationMap = new TreeMap<>();
      // The TreeMap orders remeasures by date time, and a second event with the same date time
      // replaces the first.
      loadReinterpretationGroups(eventList, reinterpretationMap, semaFile_);
      recordingData_.setReinterpretationMap(reinterpretationMap);
   }


   @Override
   protected void restructureData(final RestingEcgData recordingData_) throws IOException {
      Recording recording = recordingData_.getRecording();
      // Both the recording and its start time go into the start event, so a missing one fails here
      // with a NullPointerException and a clear message.
      Objects.requireNonNull(recording, "Recording is not set");
      Objects.requireNonNull(recording.getStartTime(), "Recording->Starttime is not set");
      // Construct EventList
      ISampleList2D rhythmSampleList = recordingData_.getRhythmSampleList();
      // The end sits one millisecond before the wave duration: if the call returns 10000 for the
      // rhythm sample count, endTimestamp is 9999, the last millisecond inside the recording.
      long endTimestamp = rhythmSampleList.getMetaData().getSamplingFrequency().getMillisecondsForSamples(rhythmSampleList.getSampleCount()) - 1;
      IMutableEventList events = new MutableEventList();
      events.add(new StartRecordEvent(0, recording.getStartTime(), recording.getRecordingType(), recordingData_.getLeadConfig(),
            recordingData_.getDisplayedPowerlineFilter()));
      // The measurement event and the end event share the final timestamp, narrowed to int as the
      // event constructors take it.
      events.add(new CalcMeasurementEvent((int)endTimestamp, (short)1));
      events.add(new EndRecordEvent((int)endTimestamp));
      // A displayed-filter event is added only when filters exist; its array holds each filter id
      // narrowed to short, in the collection's iteration order.
      if (!recordingData_.getDisplayedFilters().isEmpty()) {
         int displayedFilterIdx = 0;
         short[] displayedfilterIds = new short[recordingData_.getDisplayedFilters().size()];
         for (EDisplayedFilter displayedFilter : recordingData_.getDisplayedFilters())
            displayedfilterIds[displayedFilterIdx++] = (short)displayedFilter.getId();
         events.add(new DisplayedFilterEvent(0, displayedfilterIds));
      }
      // Numbers start at 1 and follow the map's entry order, the order storeReinterpretationGroups
      // also uses for directory numbers, so event N points at REINTERPRETATION directory N. For
      // example, three remeasures get 1, 2 and 3.
      int reinterpretationFileNr = 1;
      for (Entry<ZonedDateTime, RestingRemeasure> entry : recordingData_.getReinterpretationMap().entrySet()) {
         events.add(new ReinterpretationEvent(entry.getKey(), (short)reinterpretationFileNr));
         ++reinterpretationFileNr;
      }
      // Complete recording data object
      recordingData_.setEventList(events);
   }


   /**
    * Writes the event list first, then the rhythm and average waves with their markers,
    * measurement set 1, the reinterpretation directories, and finally demographics for
    * non-anonymous data only. The event list must already hold the REINTERPRETATION events that
    * loadReinterpretationGroups looks for on the next load.
    */
   @Override
   protected void storeData(final SemaFile semaFile_, final RestingEcgData recordingData_) throws IOException {
      // EventList
      semaFile_.storeEventList(semaFile_.getRoot(), SemaFile.NO_NUMBER, recordingData_.getEventList(), true);
      // Rhythm
      semaFile_.storeWave(semaFile_.getRoot(), 1, recordingData_.getRhythmSampleList(), false);
      semaFile_.storeMarker(semaFile_.getRoot(), 1, recordingData_.getRhythmSampleList(), false);
      // Average
      semaFile_.storeWave(semaFile_.getRoot(), 2, recordingData_.getAverageSampleList(), false);
      semaFile_.storeMarker(semaFile_.getRoot(), 2, recordingData_.getAverageSampleList(), false);
      // Measurements
      semaFile_.storeMeasurements(semaFile_.getRoot(), 1, filterGlobalMeasurementMarkers(recordingData_.getMeasurementMap()), false);
      // Reinterpretations
      storeReinterpretationGroups(recordingData_.getReinterpretationMap(), semaFile_);
      // Recording
      if (!recordingData_.isAnonymous())
         semaFile_.storePatientDemographics(recordingData_.getRecording(), true);
   }


   /**
    * Each REINTERPRETATION event's file number selects a REINTERPRETATION directory under the
    * root. From it, average wave 1 and measurement set 1 are loaded and combined the same way as
    * the root data in loadData, and the result is keyed by the event's date time. Events of other
    * types are skipped, and with none the map stays empty.
    */
   private void loadReinterpretationGroups(final IEventList eventList_,
         final Map<ZonedDateTime, RestingRemeasure> reinterpretationMap_,
         final SemaFile semaFile_) throws IOException {
      for (Event event : eventList_.getAllEvents())
         if (event.getEventType() == EEventType.REINTERPRETATION) {
            ReinterpretationEvent eventReinterpret = (ReinterpretationEvent)event;
            final Path parentPath = semaFile_.getEntryPath(semaFile_.getRoot(),
                  EFileGroup.REINTERPRETATION.name(), (int) eventReinterpret.getFileNumber());
            IImmutableSampleList2D averageSampleData = semaFile_.loadWaveWithMarkers(parentPath, 1);
            IMutableMeasurementSet measList = semaFile_.loadMeasurements(parentPath, 1).cloneWritable();
            extractGlobalMeasurementsFromMarker(averageSampleData, measList);
            reinterpretationMap_.put(
                  eventReinterpret.getDateTime(),
                  new RestingRemeasure(eventReinterpret.getDateTime(), averageSampleData, ImmutableMeasurementSet.createWithoutClone(measList)));
         }
   }


   /**
    * Directory numbers depend only on position in the map's iteration order. For example, a
    * remeasure once loaded from directory 3 that is now the first entry is written to directory 1.
    */
   private void storeReinterpretationGroups(final Map<ZonedDateTime, RestingRemeasure> reinterpretationMap_,
         final SemaFile semaFile_) throws IOException {
      int fileNumber = 1;
      for (RestingRemeasure reinterpretationGroup : reinterpretationMap_.values()) {
         Path reinterpretationDir = semaFile_.getEntryPath(semaFile_.getRoot(),
               EFileGroup.REINTERPRETATION.name(), fileNumber);
         ++fileNumber;
         // Average
         semaFile_.storeWave(reinterpretationDir, 1, reinterpretationGroup.getAverageSamples(), false);
         semaFile_.storeMarker(reinterpretationDir, 1, reinterpretationGroup.getAverageSamples(), false);
         // Measurements
         semaFile_.storeMeasurements(reinterpretationDir, 1,
               filterGlobalMeasurementMarkers(reinterpretationGroup.getMeasurements()), false);
      }
   }

}
