package ch.schiller.ecg.dataprocessor.lqm;

import ch.schiller.ecg.dataprocessor.spi.DataProcessorException;

/**
 * Exception thrown when the native LQM library returns an error.
 */
public class LQMNativeException extends DataProcessorException {

    private final int errorCode;

    /**
     * @param message   A message describing the error
     * @param errorCode The error code returned by the native library
     */
    public LQMNativeException(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    /**
     * @return The error code returned by the native library
     */
    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public String getMessage() {
        // The code is appended to the message, so anything that prints getMessage shows it too.
        return super.getMessage() + "\nErrorCode: " + errorCode;
    }
}
