/*
 * Carries no data; only its type, the fully qualified class name, identifies this request for MS12
 * info.
 */
package ch.schiller.ecg.device.ms12.messages;

import ch.schiller.ecg.dataprocessor.spi.device.IMessage;

public class RequestMS12InfoMessage implements IMessage {

    public static final String MESSAGE_TYPE = RequestMS12InfoMessage.class.getName();

    @Override
    public String getMessageType() {
        return MESSAGE_TYPE;
    }
}
