/*
 * Wraps one int recorder type in a message typed by its fully qualified class name; the value is
 * final and has no setter.
 */
package ch.schiller.ecg.device.ms12.messages;

import ch.schiller.ecg.dataprocessor.spi.device.IMessage;

public final class SetRecorderTypeMessage implements IMessage {

    public static final String MESSAGE_TYPE = SetRecorderTypeMessage.class.getName();

    private final int recorderType;

    /**
     * Create a new SetRecorderTypeMessage.
     * @param recorderType
     */
    public SetRecorderTypeMessage(int recorderType) {
        // The type is stored as a plain int with no check against known types, so any value passes
        // through unchanged.
        this.recorderType = recorderType;
    }

    public int getRecorderType() {
        return recorderType;
    }

    @Override
    public String getMessageType() {
        return MESSAGE_TYPE;
    }

    @Override
    public String toString() {
        return "SetRecorderTypeMessage{" +
                "recorderType=" + recorderType +
                '}';
    }
}
