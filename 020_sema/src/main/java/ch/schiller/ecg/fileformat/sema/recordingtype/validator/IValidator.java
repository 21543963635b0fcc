package ch.schiller.ecg.fileformat.sema.recordingtype.validator;

import ch.schiller.ecg.fileformat.sema.recordingtype.validator.helper.EValidationStrength;
import ch.schiller.ecg.fileformat.spi.model.RecordingData;
import ch.schiller.ecg.pdms.model.ERecordingType;

/**
 * A {@link IValidator} validates a {@link RecordingData} implementation of type {@code T}.
 * 
 * @param <T>
 *            {@link RecordingData} recordType to validate
 */
public interface IValidator<T extends RecordingData> {

    /**
     * Get the recordType which the validator validates.
     * 
     * @return type of the recording
     */
    ERecordingType getRecordingType();

    /**
     * Get the version the validator validates.
     * 
     * @return non negative integer > 0
     */
    int getRecordingTypeVersion();

    /**
     * Executes the validation.
     * 
     * @param recordingData
     *            data to validate
     * @param validationStrength
     *            strength of the validation
     * @throws ValidatorException
     *             on validation failure
     */
    void execute(T recordingData, EValidationStrength validationStrength);
}
