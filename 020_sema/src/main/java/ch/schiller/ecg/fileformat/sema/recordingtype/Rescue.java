/*
 * Reads and writes rescue recordings in a SEMA container: the root event list, numbered wave lists
 * with markers, numbered trend lists, numbered reinterpretation groups, an origin group and
 * optional patient demographics. loadData fills a RescueData from the file and adds an end record
 * event derived from the wave data when none was stored. restructureData prepares the event list
 * before storeData runs, adding missing start and end record events and one reinterpretation event
 * per map entry. storeData then writes all parts back, numbering reinterpretation directories in
 * the same map order that restructureData used for the event file numbers.
 */
package ch.schiller.ecg.fileformat.sema.recordingtype;

import ch.schiller.ecg.data.EECGSignal;
import ch.schiller.ecg.data.event.EEventType;
import ch.schiller.ecg.data.event.Event;
import ch.schiller.ecg.data.event.IEventList;
import ch.schiller.ecg.data.event.IMutableEventList;
import ch.schiller.ecg.data.event.MutableEventList;
import ch.schiller.ecg.data.sample.IImmutableSampleList2D;
import ch.schiller.ecg.data.sample.ISampleList2D;
import ch.schiller.ecg.data.sample.SampleList2DCache;
import ch.schiller.ecg.fileformat.sema.entity.EFileGroup;
import ch.schiller.ecg.fileformat.sema.module.EFileType;
import ch.schiller.ecg.fileformat.sema.recordingtype.validator.helper.EValidationStrength;
import ch.schiller.ecg.fileformat.spi.model.RescueData;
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

/**
 * Implementation of Recording type for rescue recordings.
 */
public final class Rescue extends AbstractRecordingType<RescueData> {
    public static final int RECORDINGTYPE_VERSION = 3;

    public Rescue(final EValidationStrength validationStrength) {
        super(validationStrength);
    }

    @Override
    protected RescueData createRecordingDataObject() {
        return new RescueData();
    }

    @Override
    public Class<RescueData> getRecordingDataType() {
        return RescueData.class;
    }

    @Override
    public ERecordingType getRecordingType() {
        return ERecordingType.Rescue;
    }

    @Override
    public int getRecordingTypeVersion() {
        return RECORDINGTYPE_VERSION;
    }

    @Override
    protected void loadData(final SemaFile semaFile, final RescueData recordingData) throws IOException {
        // The main event list sits in the root directory without a number; reinterpretation groups
        // are found through the REINTERPRETATION events in it.
        final IEventList eventList = semaFile.loadEventList(semaFile.getRoot(), SemaFile.NO_NUMBER);
        extractStartEvent(eventList, recordingData);
        recordingData.setEventList(eventList);

        // A TreeMap keeps reinterpretations in ascending date-time order; two events with the same
        // date-time leave only the later-loaded group.
        final SortedMap<ZonedDateTime, RescueData.RescueReinterpretation> reinterpretationMap = new TreeMap<>();
        loadReinterpretationGroups(eventList, reinterpretationMap, semaFile);
        recordingData.setReinterpretationMap(reinterpretationMap);

        // Wave lists must be loaded before addEndRecordingEventIfMissing, which derives the end
        // time from them.
        addWaveDataLists(semaFile, recordingData);
        addTrendDataLists(semaFile, recordingData);
        addEndRecordingEventIfMissing(recordingData);

        final Recording recording = semaFile.loadPatientDemographics();
        // Missing demographics mark the recording anonymous, and storeData then skips writing
        // demographics.
        recordingData.setAnonymous(recording == null);

        if (recording != null) {
            recordingData.setRecording(recording);
        }
    }

    @Override
    protected void restructureData(final RescueData recordingData) throws IOException {
        // The event list is cloned so the loaded list is not modified.
        IMutableEventList eventList = recordingData.getEventList().cloneMutable();
        final Recording recording = recordingData.getRecording();

        // Start event is not contained -> create synthetic one on the fly
        if (eventList.getEvents(EEventType.START_RECORD).isEmpty()) {
            // A new list is built so the synthetic start event comes first; its time and type come
            // from getRecording(), so a recording must be set when no start event exists.
            final IMutableEventList newEventList = new MutableEventList();

            // add start event (first element)
            newEventList.add(new StartRecordEvent(0, recording.getStartTime(), recording.getRecordingType(), recordingData.getLeadConfig(),
                    recordingData.getDisplayedPowerlineFilter()));
            newEventList.addAll(eventList);
            eventList = newEventList;
        }

        // no end record event found - manually create one now
        if (eventList.getEvents(EEventType.END_RECORD).isEmpty()) {
            // The first wave list is treated as the rhythm; its duration, from the sample count
            // and sampling frequency, is the end time.
            final ISampleList2D rhythmSampleList = recordingData.getWaveDataLists().get(0);
            // Throws if there are no wave lists; unlike addEndRecordingEventIfMissing, raw audio
            // lists are not skipped here.
            final long endTimestamp = rhythmSampleList.getMetaData().getSamplingFrequency().getMillisecondsForSamples(rhythmSampleList.getSampleCount());
            eventList.add(new EndRecordEvent((int) endTimestamp));
        }

        // create synthetic reinterpretation events, one per reinterpretation group
        final SortedMap<ZonedDateTime, RescueData.RescueReinterpretation> reinterpretMap = recordingData.getReinterpretationMap();
        if (reinterpretMap != null) {
            // Numbers start at 1 and follow ascending date-time, the same order
            // storeReinterpretationGroups uses for its directory indices, so each event points to
            // its group's directory.
            short fileNumber = 1;
            for (final ZonedDateTime dateTime : reinterpretMap.keySet()) {
                eventList.add(new ReinterpretationEvent(dateTime, fileNumber));
                fileNumber++;
            }
        }

        recordingData.setEventList(eventList);
    }

    @Override
    protected void storeData(final SemaFile semaFile, final RescueData recordingData) throws IOException {
        semaFile.storeEventList(semaFile.getRoot(), SemaFile.NO_NUMBER, recordingData.getEventList(), true);
        // loadData always sets a map, possibly empty, so this call normally gets a non-null map.
        storeReinterpretationGroups(recordingData.getReinterpretationMap(), semaFile);
        storeOriginGroup(recordingData, semaFile);

        if (recordingData.getWaveDataLists() != null) {
            int index = 1;
            for (final ISampleList2D waveDataList : recordingData.getWaveDataLists()) {
                semaFile.storeWave(semaFile.getRoot(), index, waveDataList, false);

                // Outside delta mode every marker is written; in delta mode a marker is rewritten
                // only when a marker entry already exists for this index.
                if (!semaFile.isDeltaMode() || Files.exists(semaFile.getEntryPath(semaFile.getRoot(), EFileType.MARKER.getTypeId(), index))) {
                    semaFile.storeMarker(semaFile.getRoot(), index, waveDataList, false);
                }

                index++;
            }
        }

        if (recordingData.getTrendDataLists() != null) {
            int index = 1;
            for (final ISampleList2D trendDataList : recordingData.getTrendDataLists()) {
                semaFile.storeTrend(semaFile.getRoot(), index, trendDataList, false);
                index++;
            }
        }

        if (!recordingData.isAnonymous()) {
            semaFile.storePatientDemographics(recordingData.getRecording(), true);
        }
    }

    private void addWaveDataLists(final SemaFile semaFile, final RescueData recordingData) throws IOException {
        final List<IImmutableSampleList2D> waveDataLists = new ArrayList<>();

        // Pre-incrementing makes the first index 1; loading stops at the first index that returns
        // null, so lists after a gap are not read.
        int index = 0;
        while (true) {
            index++;

            // Each wave list gets its own new cache instead of sharing one across indices.
            final IImmutableSampleList2D waveDataList = semaFile.loadLazyWaveWithMarker(semaFile.getRoot(), index, new SampleList2DCache(1));
            if (waveDataList == null) {
                // The list is set even when empty, so later code sees an empty list rather than
                // null.
                recordingData.setWaveDataLists(waveDataLists);
                break;
            }

            waveDataLists.add(waveDataList);
        }
    }

    private void addTrendDataLists(final SemaFile semaFile, final RescueData recordingData) throws IOException {
        final List<IImmutableSampleList2D> trendDataLists = new ArrayList<>();

        // Same index scheme as the wave loop: start at 1, stop at the first missing trend.
        int index = 0;
        while (true) {
            index++;

            final IImmutableSampleList2D trendDataList = semaFile.loadTrend(semaFile.getRoot(), index);
            if (trendDataList == null) {
                recordingData.setTrendDataLists(trendDataLists);
                break;
            }

            trendDataLists.add(trendDataList);
        }
    }

    private void loadReinterpretationGroups(final IEventList eventList, final Map<ZonedDateTime, RescueData.RescueReinterpretation> reinterpretationMap,
            final SemaFile semaFile) throws IOException {
        for (final Event event : eventList.getAllEvents()) {
            // Only reinterpretation events lead to a group; each one names its directory through
            // its file number, and the event list inside uses number 1.
            if (event.getEventType() == EEventType.REINTERPRETATION) {
                final ReinterpretationEvent eventReinterpret = (ReinterpretationEvent) event;

                final Path reinterpretationDir = semaFile.getEntryPath(semaFile.getRoot(), EFileGroup.REINTERPRETATION.name(), (int) eventReinterpret.getFileNumber());
                final IEventList reinterpretationEventList = semaFile.loadEventList(reinterpretationDir, 1);

                reinterpretationMap.put(eventReinterpret.getDateTime(), new RescueData.RescueReinterpretation(reinterpretationEventList));
            }
        }
    }

    private void storeReinterpretationGroups(final Map<ZonedDateTime, RescueData.RescueReinterpretation> reinterpretationGroupMap, final SemaFile semaFile)
            throws IOException {
        int fileIdx = 1;

        // Directories are numbered from 1 in the map's iteration order, not by any file number
        // stored in the events.
        for (final RescueData.RescueReinterpretation reinterpretationGroup : reinterpretationGroupMap.values()) {
            final Path reinterpretationDir = semaFile.getEntryPath(semaFile.getRoot(), EFileGroup.REINTERPRETATION.name(), fileIdx);
            Files.createDirectories(reinterpretationDir);
            fileIdx++;

            semaFile.storeEventList(reinterpretationDir, 1, reinterpretationGroup.getEventList(), false);
        }
    }

    private void storeOriginGroup(final RescueData recordingData, final SemaFile semaFile) throws IOException {
        // The origin directory is created even when there is no origin event list to write.
        final Path originDir = semaFile.getEntryPath(semaFile.getRoot(), EFileGroup.ORIGIN.name(), null);
        Files.createDirectories(originDir);

        if (recordingData.getOriginEventList().isPresent()) {
            semaFile.storeEventList(originDir, 1, recordingData.getOriginEventList().get(), false);
        }
    }

    private void addEndRecordingEventIfMissing(final RescueData recordingData) {
        // Only runs when the stored event list has no end record event.
        if (recordingData.getEventList().getEvents(EEventType.END_RECORD).isEmpty()) {
            long endTimestamp = 0;

            // Find longest length (ignoring raw audio) and use it for end event
            for (final IImmutableSampleList2D sampleList : recordingData.getWaveDataLists()) {
                // Raw audio lists are skipped so their length does not set the recording end.
                if (sampleList.getMetaData().containsSignal(EECGSignal.AUDIO_RAW)) {
                    continue;
                }

                // The longest non-audio list wins: lists of 10000 ms and 12000 ms plus a 15000 ms
                // raw audio list give an end at 12000 ms; with no wave lists the end stays at 0.
                endTimestamp = Math.max(endTimestamp,
                        sampleList.getMetaData().getSamplingFrequency().getMillisecondsForSamples(sampleList.getSampleCount()));
            }

            // A mutable clone is modified and set back instead of changing the loaded list in
            // place.
            final IMutableEventList eventList = recordingData.getEventList().cloneMutable();
            eventList.add(new EndRecordEvent((int) endTimestamp));
            recordingData.setEventList(eventList);
        }
    }
}
