/*
 * Immutable message carrying a license string. Its type key is the fully qualified class name, so
 * receivers can compare it against MESSAGE_TYPE.
 */
package ch.schiller.ecg.device.ms12.messages;

import ch.schiller.ecg.dataprocessor.spi.device.IMessage;

public class LicenseMessage implements IMessage {
    public static final String MESSAGE_TYPE = LicenseMessage.class.getName();

    private final String license;

    public LicenseMessage(String license) {
        // Stored as given, including null.
        this.license = license;
    }

    public String getLicense() {
        return license;
    }

    @Override
    public String getMessageType() {
        return MESSAGE_TYPE;
    }

    @Override
    public String toString() {
        return "LicenseMessage{" +
                "license=" + license +
                '}';
    }
}
