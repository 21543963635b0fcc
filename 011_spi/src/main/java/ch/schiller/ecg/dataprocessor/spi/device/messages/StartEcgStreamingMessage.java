/*
 * Requests the device to start streaming ECG data; it has no payload, and its type is the fully
 * qualified class name.
 */
package ch.schiller.ecg.dataprocessor.spi.device.messages;

import ch.schiller.ecg.dataprocessor.spi.device.IMessage;

/**
 * Message to request ECG data streaming.
 */
public final class StartEcgStreamingMessage implements IMessage {

    public static final String MESSAGE_TYPE = StartEcgStreamingMessage.class.getName();

    @Override
    public String getMessageType() {
        return MESSAGE_TYPE;
    }
}
