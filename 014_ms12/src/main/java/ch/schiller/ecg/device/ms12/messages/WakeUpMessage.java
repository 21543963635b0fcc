/*
 * Carries no data; this wake-up message is identified solely by its fully qualified class name.
 */
package ch.schiller.ecg.device.ms12.messages;

import ch.schiller.ecg.dataprocessor.spi.device.IMessage;

public class WakeUpMessage implements IMessage {

    public static final String MESSAGE_TYPE = WakeUpMessage.class.getName();

    @Override
    public String getMessageType() {
        return MESSAGE_TYPE;
    }
}
