/*
 * Wraps one int lead-offset sensitivity in a message typed by its fully qualified class name; the
 * value is final and cannot be changed after construction.
 */
package ch.schiller.ecg.device.ms12.messages;

import ch.schiller.ecg.dataprocessor.spi.device.IMessage;

public final class SetLeadOffSensitivityMessage implements IMessage {

    public static final String MESSAGE_TYPE = SetLeadOffSensitivityMessage.class.getName();

    private final int leadOffsetSensitivity;

    /**
     * Create a new SetLeadOffSensitivityMessage.
     * @param leadOffsetSensitivity
     */
    public SetLeadOffSensitivityMessage(int leadOffsetSensitivity) {
        // Stored without any bounds check, so whatever int the caller passes is returned unchanged
        // by getLeadOffsetSensitivity.
        this.leadOffsetSensitivity = leadOffsetSensitivity;
    }

    public int getLeadOffsetSensitivity() {
        return leadOffsetSensitivity;
    }

    @Override
    public String getMessageType() {
        return MESSAGE_TYPE;
    }

    @Override
    public String toString() {
        return "SetLeadOffSensitivityMessage{" +
                "leadOffsetSensitivity=" + leadOffsetSensitivity +
                '}';
    }
}
