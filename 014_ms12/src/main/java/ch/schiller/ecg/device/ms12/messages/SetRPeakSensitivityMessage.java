/*
 * Wraps one int R-peak sensitivity in a message typed by its fully qualified class name; the value
 * is final and has no setter.
 */
package ch.schiller.ecg.device.ms12.messages;

import ch.schiller.ecg.dataprocessor.spi.device.IMessage;

public final class SetRPeakSensitivityMessage implements IMessage {

    public static final String MESSAGE_TYPE = SetRPeakSensitivityMessage.class.getName();

    private final int rPeakSensitivity;

    /**
     * Create a new SetRPeakSensitivityMessage.
     * @param rPeakSensitivity
     */
    public SetRPeakSensitivityMessage(int rPeakSensitivity) {
        // Any int is accepted and stored without a range check; getRPeakSensitivity returns it
        // exactly as passed.
        this.rPeakSensitivity = rPeakSensitivity;
    }

    public int getRPeakSensitivity() {
        return rPeakSensitivity;
    }

    @Override
    public String getMessageType() {
        return MESSAGE_TYPE;
    }

    @Override
    public String toString() {
        return "SetRPeakSensitivityMessage{" +
                "rPeakSensitivity=" + rPeakSensitivity +
                '}';
    }
}
