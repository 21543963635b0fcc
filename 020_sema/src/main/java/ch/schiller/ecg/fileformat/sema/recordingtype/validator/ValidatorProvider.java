package ch.schiller.ecg.fileformat.sema.recordingtype.validator;

import ch.schiller.ecg.fileformat.sema.recordingtype.validator.helper.EValidationStrength;
import ch.schiller.ecg.fileformat.spi.model.RecordingData;
import ch.schiller.ecg.pdms.model.ERecordingType;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Allows the validation of a given {@link RecordingData} object.
 */
public final class ValidatorProvider {

    private final EValidationStrength validationStrength;
    private final List<IValidator> validators;

    /**
     * @param validationStrength the validation that should be used
     */
    public ValidatorProvider(EValidationStrength validationStrength) {
        this.validationStrength = validationStrength;

        // The list is fixed and unmodifiable. Lookup returns the first match, so two validators
        // with the same recording type would leave the later one unreachable.
        this.validators = Collections.unmodifiableList(Arrays.asList(
                //ECG
                new RestingECGValidator(),
                new RestingRhythmValidator(),
                new ExerciseECGValidator(),
                new SaECGValidator(),
                new MonitoringValidator(),
                new RescueValidator(),
                //SPO
                new SpirometryValidator(),
                new ErgoSpirometryValidator()));
    }

    /**
     * Causes the validation of the given plain RecordingData object.
     *
     * @param recordingData plain RecordingData object
     */
    public void execute(RecordingData recordingData) {
        // This throws UnsupportedOperationException when no validator is registered for the type,
        // before any data is inspected.
        getValidator(recordingData.getRecordingType()).execute(recordingData, validationStrength);
    }

    /**
     * Provides a {@link IValidator} for the given {@link ERecordingType}.
     *
     * @param recordingType the type of recording
     * @return the {@link IValidator}
     */
    public IValidator getValidator(ERecordingType recordingType) {
        // This is a linear scan over a handful of entries and is compared by enum identity.
        for (IValidator validator : validators) {
            if (validator.getRecordingType() == recordingType) {
                return validator;
            }
        }

        throw new UnsupportedOperationException("Unsupported RecordingType: " + recordingType.name());
    }
}
