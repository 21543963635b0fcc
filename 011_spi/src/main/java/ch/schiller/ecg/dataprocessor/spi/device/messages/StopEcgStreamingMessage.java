package ch.schiller.ecg.dataprocessor.spi.device.messages;

import ch.schiller.ecg.dataprocessor.spi.device.IMessage;

/**
 * Message to request to stop ECG data streaming.
 */
public class StopEcgStreamingMessage implements IMessage {

    /**
     * The fully qualified class name is used as the type key.
     */
    public static final String MESSAGE_TYPE = StopEcgStreamingMessage.class.getName();

    @Override
    public String getMessageType() {
        return MESSAGE_TYPE;
    }
}
