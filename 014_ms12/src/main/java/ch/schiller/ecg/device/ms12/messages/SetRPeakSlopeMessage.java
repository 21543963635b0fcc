/*
 * Wraps one int R-peak slope in a message typed by its fully qualified class name; the value is
 * final and has no setter.
 */
package ch.schiller.ecg.device.ms12.messages;

import ch.schiller.ecg.dataprocessor.spi.device.IMessage;

public final class SetRPeakSlopeMessage implements IMessage {

    public static final String MESSAGE_TYPE = SetRPeakSlopeMessage.class.getName();

    private final int rPeakSlope;

    /**
     * Create a new SetRPeakSlopeMessage.
     * @param rPeakSlope
     */
    public SetRPeakSlopeMessage(int rPeakSlope) {
        // No range check is applied, so zero or negative slopes are stored and returned as given.
        this.rPeakSlope = rPeakSlope;
    }

    public int getRPeakSlope() {
        return rPeakSlope;
    }

    @Override
    public String getMessageType() {
        return MESSAGE_TYPE;
    }

    @Override
    public String toString() {
        return "SetRPeakSlopeMessage{" +
                "rPeakSlope=" + rPeakSlope +
                '}';
    }
}
