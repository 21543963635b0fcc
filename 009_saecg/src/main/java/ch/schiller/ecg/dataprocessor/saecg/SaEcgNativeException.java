package ch.schiller.ecg.dataprocessor.saecg;

import ch.schiller.ecg.dataprocessor.spi.DataProcessorException;

/**
 * This exception indicates an error of the native SAECG library. Its message
 * includes the used configuration, if provided.
 */
public class SaEcgNativeException extends DataProcessorException {

    private final SaEcgConfig config;

    /**
     * The config may be null; getMessage then reports it as not provided instead of failing.
     */
    SaEcgNativeException(String message, SaEcgConfig config) {
        super(message);
        this.config = config;
    }

    SaEcgConfig getConfig() {
        return config;
    }

    /**
     * Overridden so every place that prints or logs the exception also gets the configuration, on
     * a new line after the base message.
     */
    @Override
    public String getMessage() {
        StringBuilder errorMsg = new StringBuilder(super.getMessage());

        errorMsg.append("\nConfig: ");
        if (config == null) {
            errorMsg.append("Not Provided");
        } else {
            errorMsg.append(config);
        }
        return errorMsg.toString();
    }

}
