package ch.schiller.ecg.fileformat.sema.recordingtype.validator;

import ch.schiller.ecg.data.ISignal;
import ch.schiller.ecg.data.sample.ESampleState;
import ch.schiller.ecg.data.sample.ISampleList2D;
import ch.schiller.ecg.fileformat.sema.recordingtype.validator.helper.EValidationStrength;
import ch.schiller.ecg.fileformat.spi.model.RecordingData;

import java.util.NoSuchElementException;

/**
 * Base implementation of the {@link IValidator}.
 *
 * @param <T>
 *            {@link RecordingData} of a priori known type
 */
public abstract class AbstractValidator<T extends RecordingData> implements IValidator<T> {

    /**
     * {@inheritDoc}
     */
    @Override
    public final void execute(T recordingData, EValidationStrength validationStrength) {
        // Validate matching versions only
        if (recordingData.getManifest().getVersion() == getRecordingTypeVersion()) {
            // Validate based on strength
            switch (validationStrength) {
                // Weak only runs the checks that must hold for any readable recording; the strong
                // checks are skipped.
                case Weak:
                    executeWeak(recordingData);
                    break;

                case Strong:
                    // Strong always runs the weak checks first, so a strong check can assume the
                    // weak preconditions already hold, e.g. that Recording and its start time are
                    // set.
                    executeWeak(recordingData);
                    executeStrong(recordingData);
                    break;

                // This branch is reached only if the strength enum gains a value that is not
                // handled here; a null strength fails earlier, in the switch itself.
                default:
                    throw new IllegalArgumentException("Unsupported validation strength: " + validationStrength);
            }
        }
    }

    /**
     * Run a weak validation on the {@link RecordingData}.
     *
     * @param recordingData
     *            data to validate
     * @throws ValidatorException
     *             on validation failure
     */
    protected abstract void executeWeak(T recordingData);

    /**
     * Run a strong validation on the {@link RecordingData}.
     * A strong validation always includes a weak validation.
     *
     * @param recordingData
     *            data to validate
     * @throws ValidatorException
     *             on validation failure
     */
    protected abstract void executeStrong(T recordingData);

    /**
     * Validates single samples of the provided {@link ISampleList2D}.
     *
     * @param curveType
     *            custom description of the current data. Used for error reporting
     * @param sampleList
     *            sample list to validate
     * @throws ValidatorException
     *             on validation failure
     */
    protected void validateSampleList(String curveType, ISampleList2D sampleList) {
        // A missing list counts as valid here; whether a list must exist is for the caller to
        // check.
        if (sampleList == null) {
            return;
        }

        // Validate each curveDefinition
        for (int i = 0, maxSignalIdx = sampleList.getSignalCount(); i < maxSignalIdx; i++) {
            // Validate all samples
            for (int sampleIdx = 0, maxSampleIdx = sampleList.getSampleCount(); sampleIdx < maxSampleIdx; sampleIdx++) {
                // Signal ids are looked up by signal index i, so the metadata id list must hold at
                // least getSignalCount() entries. The state is read as (sample, signal).
                validateState(curveType, sampleList.getMetaData().getSignalIds().get(i), sampleIdx, sampleList.getState(sampleIdx, i));
            }
        }
    }

    /**
     * Validates a single samples {@link ESampleState}.
     *
     * @param curveType
     *            custom description of the current data. Used for error reporting
     * @param signal
     *            recorded {@link ISignal}
     * @param sampleIdx
     *            index of the sample. Used by exception message
     * @param state
     *            state to validate
     * @throws ValidatorException
     *             on validation failure
     */
    private void validateState(String curveType, ISignal signal, int sampleIdx, byte state) {
        // The upper two bits of the state byte are masked off before the lookup, so they never
        // fail validation. For example 0xC1 & 0x3f gives 0x01.
        try {
            // State validation, only the lower six bits carry the state id
            ESampleState.fromStateId(state & 0x3f);
        } catch (NoSuchElementException ex) {
            // Only an unknown state id is turned into a ValidatorException; the message names the
            // curve, the signal and the sample index of the first bad sample.
            throw new ValidatorException(curveType + ": " + signal.getName() + ", SampleIdx: " + sampleIdx, ex);
        }
    }
}
