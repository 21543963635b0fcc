/*
 * Signals a failed ETM measurement, passing the message, native error code and config to
 * ETMNativeException.
 */
package ch.schiller.ecg.dataprocessor.etm.binding;

public class ETMMeasurementException extends ETMNativeException {

	private static final long serialVersionUID = 1L;

    public ETMMeasurementException(String message, int nativeErrorCode, ETMConfig config) {
        super(message, nativeErrorCode, config);
    }
}
