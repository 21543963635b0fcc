package ch.schiller.ecg.fileformat.sema.recordingtype.validator;

/**
 * Thrown by a {@link IValidator} when a recording breaks a rule of its recording type.
 */
public class ValidatorException extends RuntimeException {

    /**
     * Unchecked, so callers need not declare it.
     */
    public ValidatorException(String message, Throwable cause) {
        super(message, cause);
    }
}
