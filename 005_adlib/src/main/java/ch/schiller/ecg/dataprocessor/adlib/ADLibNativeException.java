package ch.schiller.ecg.dataprocessor.adlib;

import ch.schiller.ecg.dataprocessor.spi.DataProcessorException;

/**
 * Exception thrown because of an error of the native adlib dll.
 */
public class ADLibNativeException extends DataProcessorException {

    private final ADLibConfig config;

    /**
     * Create a native exception.
     * @param message The exception message.
     *            The current config is appended by {@link #getMessage()}.
     * @param config The config that is used when the dll call failed or null if
     *            none is available.
     */
    ADLibNativeException(String message, ADLibConfig config) {
        super(message);
        this.config = config;
    }

    /**
     * Get config that is used when the dll call failed.
     * @return the provided config or null
     */
    ADLibConfig getConfig() {
        return config;
    }

    /**
     * Appends the config, or "Not Provided" when none was given, to every message.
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
