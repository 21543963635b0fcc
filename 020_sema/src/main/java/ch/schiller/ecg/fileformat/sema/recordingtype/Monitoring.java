package ch.schiller.ecg.fileformat.sema.recordingtype;

import ch.schiller.ecg.data.event.EEventType;
import ch.schiller.ecg.data.event.Event;
import ch.schiller.ecg.data.event.IEventList;
import ch.schiller.ecg.data.event.IMutableEventList;
import ch.schiller.ecg.data.event.MutableEventList;
import ch.schiller.ecg.data.sample.IImmutableSampleList2D;
import ch.schiller.ecg.data.sample.ISampleList2D;
import ch.schiller.ecg.data.sample.SampleList2DCache;
import ch.schiller.ecg.fileformat.sema.entity.EFileGroup;
import ch.schiller.ecg.fileformat.sema.recordingtype.validator.helper.EValidationStrength;
import ch.schiller.ecg.fileformat.spi.FileFormatException;
import ch.schiller.ecg.fileformat.spi.model.MonitoringEcgData;
import ch.schiller.ecg.pdms.model.ERecordingType;
import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.ecg.pdms.model.event.EndRecordEvent;
import ch.schiller.ecg.pdms.model.event.EndSubrecordEvent;
import ch.schiller.ecg.pdms.model.event.StartRecordEvent;
import ch.schiller.ecg.pdms.model.event.StartSubrecordEvent;
import ch.schiller.ecg.pdms.model.event.monitoring.StartMonitoringSubrecordEvent;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.annotation.Nonnull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation of Recording type for monitoring recordings. These recordings consist of multiple sub recordings
 */
public final class Monitoring extends AbstractRecordingType<MonitoringEcgData> {
    private static final Logger LOG = LoggerFactory.getLogger(Monitoring.class);

    public static final int RECORDINGTYPE_VERSION = 1;

    public Monitoring(final EValidationStrength validationStrength) {
        super(validationStrength);
    }

    @Override
    protected MonitoringEcgData createRecordingDataObject() {
        return new MonitoringEcgData();
    }

    @Override
    public Class<MonitoringEcgData> getRecordingDataType() {
        return MonitoringEcgData.class;
    }

    @Override
    public ERecordingType getRecordingType() {
        return ERecordingType.Monitoring;
    }

    @Override
    public int getRecordingTypeVersion() {
        return RECORDINGTYPE_VERSION;
    }

    @Override
    protected void loadData(final SemaFile semaFile, final MonitoringEcgData recordingData) throws IOException {
        // The global list is built first because sub-recording start and end events drive how the
        // monitoring groups are loaded below.
        final IEventList eventList = loadGlobalEventList(semaFile);
        extractStartEvent(eventList, recordingData);
        recordingData.setEventList(eventList);

        final Recording recording = semaFile.loadPatientDemographics();
        // A missing demographics entry marks the recording as anonymous, and storeData then writes
        // no demographics for it.
        recordingData.setAnonymous(recording == null);
        if (recording != null) {
            recordingData.setRecording(recording);
        }

        recordingData.setMonitoringGroups(loadMonitoringGroups(eventList, semaFile));
    }

    @Override
    protected void restructureData(final MonitoringEcgData recordingData) {
        // nothing to do here
    }

    @Override
    protected void storeData(final SemaFile semaFile, final MonitoringEcgData recordingData) throws IOException {
        storeGlobalEventList(semaFile, recordingData.getEventList());
        storeMonitoringGroups(recordingData.getEventList(), recordingData.getMonitoringGroups(), semaFile);
        if (!recordingData.isAnonymous()) {
            semaFile.storePatientDemographics(recordingData.getRecording(), true);
        }
    }

    /**
     * Builds one group per START_SUBRECORD event, ordered by start time. Each event is paired with
     * the next END_SUBRECORD at or after its timestamp.
     */
    private SortedSet<MonitoringEcgData.MonitoringGroup> loadMonitoringGroups(final IEventList eventList, final SemaFile semaFile) throws IOException {
        final SortedSet<MonitoringEcgData.MonitoringGroup> monitoringGroups = new TreeSet<>(new MonitoringEcgData.StartTimeComparable());
        final SampleList2DCache sampleListCache = new SampleList2DCache();

        for (final Event event : eventList.getEvents(EEventType.START_SUBRECORD)) {
            final List<IImmutableSampleList2D> waveDataLists = new ArrayList<>();

            final StartSubrecordEvent startSubrecordEvent = (StartSubrecordEvent) event;
            // This assumes every start has a later end, which loadGlobalEventList enforces per
            // sub-group. With no end event, the cast or the dereference below fails.
            final EndSubrecordEvent endSubrecordEvent = (EndSubrecordEvent) eventList.getNextEvent(EEventType.END_SUBRECORD, startSubrecordEvent.getTimestamp());
            // The end timestamp is inclusive, hence the +1. For example, a start at 1000 and an
            // end at 1999 give 1000 ms.
            final int subRecordingLengthInMillis = endSubrecordEvent.getTimestamp() - startSubrecordEvent.getTimestamp() + 1;

            // Load wave data
            final Path groupDirectory = semaFile.getEntryPath(semaFile.getRoot(), EFileGroup.MONITORING.name(), (int) startSubrecordEvent.getFileNumber());
            // Wave indices start at 1, and loading stops at the first index that has no file.
            int waveIndex = 1;

            // adding null terminated list of data with ascending indices
            IImmutableSampleList2D waveSampleList = semaFile.loadLazyWave(groupDirectory, waveIndex, sampleListCache);
            while (waveSampleList != null) {
                final long expectedSampleCount = waveSampleList.getMetaData().getSamplingFrequency().getSamplesForMilliseconds(subRecordingLengthInMillis);

                // A length mismatch is only logged, and the wave list is still kept.
                if (waveSampleList.getSampleCount() != expectedSampleCount) {
                    LOG.warn("Unexpected wave data length. Got {} but expected {} samples (length {} ms, frequency {})", waveSampleList.getSampleCount(),
                            expectedSampleCount, subRecordingLengthInMillis, waveSampleList.getMetaData().getSamplingFrequency());
                }

                waveIndex++;
                waveDataLists.add(waveSampleList);
                waveSampleList = semaFile.loadLazyWave(groupDirectory, waveIndex, sampleListCache);
            }


            // Load trend data
            int trendIndex = 1;
            final List<IImmutableSampleList2D> trendDataLists = new ArrayList<>();

            // adding null terminated list of data with ascending indices
            IImmutableSampleList2D trendSampleList = semaFile.loadTrend(groupDirectory, trendIndex);
            while (trendSampleList != null) {
                final long expectedSampleCount = trendSampleList.getMetaData().getSamplingFrequency().getSamplesForMilliseconds(subRecordingLengthInMillis);

                if (trendSampleList.getSampleCount() != expectedSampleCount) {
                    LOG.warn("Unexpected trend data length. Got {} but expected {} samples (length {} ms, frequency {})", trendSampleList.getSampleCount(),
                            expectedSampleCount, subRecordingLengthInMillis, trendSampleList.getMetaData().getSamplingFrequency());
                }

                trendIndex++;
                trendDataLists.add(trendSampleList);
                trendSampleList = semaFile.loadTrend(groupDirectory, trendIndex);
            }

            monitoringGroups.add(new MonitoringEcgData.MonitoringGroup(startSubrecordEvent.getTimestamp(), waveDataLists, trendDataLists));
        }

        return monitoringGroups;
    }

    /**
     * Each group is written to the directory of the file number of the START_SUBRECORD that
     * starts it, as storeGlobalEventList writes its events.
     */
    private void storeMonitoringGroups(final IEventList eventList, final SortedSet<MonitoringEcgData.MonitoringGroup> monitoringGroups, final SemaFile semaFile) throws IOException {
        for (final MonitoringEcgData.MonitoringGroup monitoringGroup : monitoringGroups) {
            // create dedicated sub folder for sub recording
            final StartSubrecordEvent startSubrecordEvent = (StartSubrecordEvent) eventList.getNextEvent(EEventType.START_SUBRECORD, monitoringGroup.getStartTimestamp() - 1);
            final Path groupDirectory = semaFile.getEntryPath(semaFile.getRoot(), EFileGroup.MONITORING.name(), (int) startSubrecordEvent.getFileNumber());
            // The directory may be empty of waves, but it is still created.
            Files.createDirectories(groupDirectory);

            // store wave data
            int waveIndex = 1;
            for (final ISampleList2D sampleList2D : monitoringGroup.getWaveDataLists()) {
                semaFile.storeWave(groupDirectory, waveIndex, sampleList2D, false);
                waveIndex++;
            }

            // store trend data
            int trendIndex = 1;
            for (final ISampleList2D sampleList2D : monitoringGroup.getTrendDataLists()) {
                semaFile.storeTrend(groupDirectory, trendIndex, sampleList2D, false);
                trendIndex++;
            }
        }
    }

    /**
     * See {@link #storeGlobalEventList(SemaFile, IEventList)}: The events of a monitoring recording are stored in several sub groups, each with its own
     * event list. This method combines the event lists of the sub groups into a global event list that is later used to map the events to the read sample
     * data
     *
     * @param semaFile containing recording
     * @return The assembled global event list
     */
    private IEventList loadGlobalEventList(final SemaFile semaFile) throws IOException {
        final IMutableEventList globalEventList = new MutableEventList();
        StartRecordEvent globalStartEvent = null;
        EndRecordEvent lastEndEvent = null;

        for (final Path subGroupDirectory : getSortedFolders(semaFile)) {
            final IEventList subGroupEvents = semaFile.loadEventList(subGroupDirectory, SemaFile.NO_NUMBER);

            final StartRecordEvent subGroupStart = getStartRecordEvent(subGroupEvents);
            if (globalStartEvent == null) {
                globalStartEvent = subGroupStart;
            } else if (subGroupStart.getDateTime().isBefore(globalStartEvent.getDateTime().plus(Duration.ofMillis(lastEndEvent.getTimestamp())))) {
                final long currentStartTimeOffset = ChronoUnit.MILLIS.between(globalStartEvent.getDateTime(), subGroupStart.getDateTime());
                final long lastEndTimeOffset = lastEndEvent.getTimestamp();
                throw new FileFormatException("Nested sub-groups detected: " + subGroupDirectory + " starts at " + currentStartTimeOffset
                        + " but previous end event was at " + lastEndTimeOffset);
            }

            // This is the offset of this sub-group from the recording start, in milliseconds. The
            // int cast overflows after about 24.8 days.
            final int timeOffset = (int) ChronoUnit.MILLIS.between(globalStartEvent.getDateTime(), subGroupStart.getDateTime());
            // The end event is kept shifted to the global time base. The last one seen becomes the
            // end of the whole recording.
            lastEndEvent = getEndRecordEvent(subGroupEvents).shiftBy(timeOffset);

            final short fileNumber = getDirectoryNumber(subGroupDirectory);
            mergeSubGroupEventList(globalStartEvent, globalEventList, subGroupEvents, fileNumber, timeOffset);
        }

        // Only the first sub-group's start event and the last sub-group's end event are used as
        // the recording's own start and end. An empty folder list leaves both null.
        globalEventList.add(globalStartEvent);
        globalEventList.add(lastEndEvent);
        return globalEventList;
    }

    /**
     * Merges the sub group event list into the global event list. Monitoring consists of several subgroups. Each subgroup holds its local event list.
     * The start and end record events of a subgroup are replaced by start and end subrecord events, all other events are shifted to the recording's time base.
     *
     * @param globalStartEvent   Start event of recording
     * @param globalEventList    The global event list to be assembled
     * @param subGroupEventList  The event list of a single subgroup
     * @param fileNumber         The directory id in which the event list resides
     * @param timestampDeviation The difference between the start of the subgroup to that of the recording
     */
    private void mergeSubGroupEventList(final StartRecordEvent globalStartEvent, final IMutableEventList globalEventList, final IEventList subGroupEventList,
            final short fileNumber, final int timestampDeviation) {
        boolean insideSubRecording = false;

        // Each sub-group must contain exactly one balanced START_RECORD/END_RECORD pair. Every
        // start must match the global start's recording type, lead configuration and powerline
        // filter.
        for (final Event event : subGroupEventList.getAllEvents()) {
            if (event.getEventType() == EEventType.START_RECORD) {
                if (insideSubRecording) {
                    throw new FileFormatException("Nested start record events not allowed. Found in sub-group " + fileNumber);
                }

                if (globalStartEvent.getRecordingType() != ((StartRecordEvent) event).getRecordingType()) {
                    throw new FileFormatException(
                            "The monitoring file does not support different Recording types in the same file! All start recording events must have the same recording type!");
                }

                if (globalStartEvent.getLeadConfiguration() != ((StartRecordEvent) event).getLeadConfiguration()) {
                    throw new FileFormatException(
                            "The monitoring file does not support different lead configurations in the same file! All start recording events must have the same lead configuration!");
                }

                if (globalStartEvent.getDisplayPowerlineFilter() != ((StartRecordEvent) event).getDisplayPowerlineFilter()) {
                    throw new FileFormatException(
                            "The monitoring file does not support different display powerline filter configurations in the same file! All start recording events must have the same display powerline filter!");
                }

                // The sub-record start is placed at the sub-group's global offset, not at the
                // local start event's timestamp.
                final StartMonitoringSubrecordEvent startEvent = new StartMonitoringSubrecordEvent(timestampDeviation, fileNumber);
                globalEventList.add(startEvent);
                insideSubRecording = true;
            } else if (event.getEventType() == EEventType.END_RECORD) {
                if (!insideSubRecording) {
                    throw new FileFormatException("End record event without matching start record event. Found in sub-group " + fileNumber);
                }

                final EndSubrecordEvent endEvent = new EndSubrecordEvent(event.getTimestamp() + timestampDeviation, fileNumber);
                globalEventList.add(endEvent);
                insideSubRecording = false;
            } else {
                // All other events are moved from sub-group-local time to recording time by adding
                // the offset.
                final Event normalizedEvent = event.shiftBy(timestampDeviation);
                globalEventList.add(normalizedEvent);
            }
        }

        if (insideSubRecording) {
            throw new FileFormatException("Sub-recording was not closed with 'End Record' event. Found in sub-group " + fileNumber);
        }
    }

    /**
     * Splits the global event list of a monitoring recording into sub groups. For every start/end subrecord pair a separate event list with synthetic start
     * and end record events is created and stored in the directory of that sub group.
     *
     * @param semaFile        target container of recording
     * @param globalEventList The global event list containing all Events for the recording
     */
    private void storeGlobalEventList(final SemaFile semaFile, final IEventList globalEventList) throws IOException {
        // This is the inverse of loadGlobalEventList. It relies on the global list being in time
        // order, so that each sub-group's events fall between its START_SUBRECORD and
        // END_SUBRECORD.
        final StartRecordEvent globalStartEvent = getStartRecordEvent(globalEventList);
        IMutableEventList subGroupEventList = new MutableEventList();
        StartSubrecordEvent startSubrecordEvent = null;
        int subGroupOffset = 0;
        Path closedGroupDirectory = null;

        for (final Event event : globalEventList.getAllEvents()) {
            // The global start and end are dropped here. Each sub-group instead gets its own
            // synthetic START_RECORD at local time 0.
            if ((event.getEventType() == EEventType.START_RECORD) || (event.getEventType() == EEventType.END_RECORD)) {
                // just ignore this, because we already have the start record event and will create a synthetic sub group end record once a subgroup ends
            } else if (event.getEventType() == EEventType.START_SUBRECORD) {
                if (closedGroupDirectory != null) {
                    semaFile.storeEventList(closedGroupDirectory, SemaFile.NO_NUMBER, subGroupEventList, true);
                    subGroupEventList = new MutableEventList();
                    closedGroupDirectory = null;
                }
                startSubrecordEvent = (StartSubrecordEvent) event;
                subGroupOffset = event.getTimestamp();
            } else if (event.getEventType() == EEventType.END_SUBRECORD) {
                if (startSubrecordEvent == null) {
                    throw new FileFormatException("End Subrecord event found without matching start record event");
                }

                // add synthetic start and end events that are required
                final StartRecordEvent startRecordEvent = new StartRecordEvent(0, globalStartEvent.getDateTime().plus(Duration.ofMillis(startSubrecordEvent.getTimestamp())),
                        globalStartEvent.getRecordingType(), globalStartEvent.getLeadConfiguration(), globalStartEvent.getDisplayPowerlineFilter());
                subGroupEventList.add(startRecordEvent);
                // The end is stored relative to the sub-group start, e.g. a start at 60000 and an
                // end at 90000 give 30000.
                subGroupEventList.add(new EndRecordEvent(event.getTimestamp() - startSubrecordEvent.getTimestamp()));

                // Sub group is stored once the next sub group starts or the list ends
                closedGroupDirectory = semaFile.getEntryPath(semaFile.getRoot(), EFileGroup.MONITORING.name(), (int) startSubrecordEvent.getFileNumber());

                // Reset loop state; the offset is kept for events up to the next sub group
                startSubrecordEvent = null;
            } else {
                // Events are converted back to sub-group-local time. Events after a sub-record
                // are written with that sub-group, events before the first one use offset 0.
                final Event normalizedEvent = event.shiftBy(-subGroupOffset);
                subGroupEventList.add(normalizedEvent);
            }
        }

        if (closedGroupDirectory != null) {
            semaFile.storeEventList(closedGroupDirectory, SemaFile.NO_NUMBER, subGroupEventList, true);
        }
    }


    @Nonnull
    private StartRecordEvent getStartRecordEvent(@Nonnull final IEventList eventList) {
        final Event startEvent = eventList.getSingleEvent(EEventType.START_RECORD);
        if (startEvent == null) {
            throw new FileFormatException("Event list must contain a start record event");
        }
        return (StartRecordEvent) startEvent;
    }

    @Nonnull
    private EndRecordEvent getEndRecordEvent(@Nonnull final IEventList eventList) {
        final Event endEvent = eventList.getSingleEvent(EEventType.END_RECORD);
        if (endEvent == null) {
            throw new FileFormatException("Event list must contain a end record event");
        }
        return (EndRecordEvent) endEvent;
    }
}
