package ch.schiller.ecg.dataprocessor.spi.device.messages;

import ch.schiller.ecg.dataprocessor.spi.device.IMessage;

/**
 * Message to request a shutdown of the data device.
 */
public final class ShutdownDeviceMessage implements IMessage {

    /**
     * The fully qualified class name is used as the type key.
     */
    public static final String MESSAGE_TYPE = ShutdownDeviceMessage.class.getName();

    @Override
    public String getMessageType() {
        return MESSAGE_TYPE;
    }
}
