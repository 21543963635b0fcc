/*
 * Checks monitoring ECG recordings whose manifest version is 1. The weak level requires a
 * recording with a start time and throws NoSuchElementException if either is missing. The strong
 * level runs after the weak one and checks the sample states of every wave and trend list in every
 * monitoring group through validateSampleList.
 */
package ch.schiller.ecg.fileformat.sema.recordingtype.validator;

import ch.schiller.ecg.data.sample.ISampleList2D;
import ch.schiller.ecg.fileformat.spi.model.MonitoringEcgData;
import ch.schiller.ecg.pdms.model.ERecordingType;

import java.util.NoSuchElementException;

/**
 * A {@link IValidator} is used to validate a {@link MonitoringEcgData}.
 */
public class MonitoringValidator extends AbstractValidator<MonitoringEcgData> {

    /**
     * {@inheritDoc}
     */
    @Override
    public ERecordingType getRecordingType() {
        return ERecordingType.Monitoring;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getRecordingTypeVersion() {
        // The base execute compares this with the manifest version, and any other version skips
        // both levels.
        return 1;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void executeWeak(MonitoringEcgData recordingData) {
        // At least recording and Recording.StartTime must be set
        if (recordingData.getRecording() == null) {
            throw new NoSuchElementException("Recording is not set");
        }
        // Runs after the recording null check, so getRecording() cannot be null here.
        if (recordingData.getRecording().getStartTime() == null) {
            throw new NoSuchElementException("Recording->Starttime is not set");
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void executeStrong(MonitoringEcgData recordingData) {
        // Validate each list and each of it's values as defined by {@link ESampleState}
        for (final MonitoringEcgData.MonitoringGroup monitoringGroup : recordingData.getMonitoringGroups()) {
            for (final ISampleList2D rhythmData : monitoringGroup.getWaveDataLists()) {
                // The label gives the list kind and the group start, so a group starting at 5000
                // reports Wave@5000 in failure messages. A null list is skipped by
                // validateSampleList.
                validateSampleList(String.format("Wave@%d", monitoringGroup.getStartTimestamp()), rhythmData);
            }

            for (final ISampleList2D rhythmData : monitoringGroup.getTrendDataLists()) {
                validateSampleList(String.format("Trend@%d", monitoringGroup.getStartTimestamp()), rhythmData);
            }
        }
    }
}
