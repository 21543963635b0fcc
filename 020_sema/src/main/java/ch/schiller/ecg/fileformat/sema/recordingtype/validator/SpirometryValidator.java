/*
 * Validates a SpirometryData recording as version 1 of its type: the weak pass requires a
 * recording and its start time, and the strong pass adds no checks.
 */
package ch.schiller.ecg.fileformat.sema.recordingtype.validator;

import ch.schiller.ecg.fileformat.spi.model.SpirometryData;
import ch.schiller.ecg.pdms.model.ERecordingType;

import java.util.NoSuchElementException;

/**
 * Validation utility for {@link SpirometryData}.
 */
public final class SpirometryValidator extends AbstractValidator<SpirometryData> {

    @Override
    public ERecordingType getRecordingType() {
        return ERecordingType.Spirometry;
    }

    @Override
    public int getRecordingTypeVersion() {
        return 1;
    }

    /**
     * The recording is checked first because the start-time test dereferences it.
     */
    @Override
    protected void executeWeak(SpirometryData recordingData) {

        //recording
        if (recordingData.getRecording() == null) {
            throw new NoSuchElementException("Recording is not set");
        }

        //starttime
        if (recordingData.getRecording().getStartTime() == null) {
            throw new NoSuchElementException("Recording->Starttime is not set");
        }
    }

    /**
     * Adds nothing, so strong validation of spirometry data succeeds whenever it is reached.
     */
    @Override
    protected void executeStrong(SpirometryData recordingData) {
    }
}
