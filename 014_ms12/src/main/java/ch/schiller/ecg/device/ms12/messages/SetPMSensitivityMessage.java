/*
 * Wraps one int PM sensitivity in a message typed by its fully qualified class name.
 */
package ch.schiller.ecg.device.ms12.messages;

import ch.schiller.ecg.dataprocessor.spi.device.IMessage;

public class SetPMSensitivityMessage implements IMessage {

    public static final String MESSAGE_TYPE = SetPMSensitivityMessage.class.getName();

    private final int pmSensitivity;

    public SetPMSensitivityMessage(int pmSensitivity) {
        // Kept as a final field with no validation, so any int, including zero or negatives, is
        // returned unchanged.
        this.pmSensitivity = pmSensitivity;
    }

    public int getPMSensitivity() {
        return pmSensitivity;
    }

    @Override
    public String getMessageType() {
        return MESSAGE_TYPE;
    }

    @Override
    public String toString() {
        return "SetPMSensitivityMessage{" +
                "pmSensitivity=" + pmSensitivity +
                '}';
    }
}
