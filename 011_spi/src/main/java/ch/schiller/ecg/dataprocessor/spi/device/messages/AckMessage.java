/*
 * Marks a command as acknowledged; it carries no payload, and its type string is the fully
 * qualified class name.
 */
package ch.schiller.ecg.dataprocessor.spi.device.messages;

import ch.schiller.ecg.dataprocessor.spi.device.IMessage;

/**
 * An acknowledge message to acknowledge a command.
 */
public final class AckMessage implements IMessage {

    public static final String MESSAGE_TYPE = AckMessage.class.getName();

    @Override
    public String getMessageType() {
        return MESSAGE_TYPE;
    }
}
