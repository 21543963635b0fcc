/*
 * Turns the generic start and stop streaming messages into payload-free command messages, each
 * with a fresh sequence number, and rejects any other message type with IllegalArgumentException.
 */
package ch.schiller.ecg.device.streamer.impl;

import ch.schiller.ecg.dataprocessor.spi.device.IMessage;
import ch.schiller.ecg.dataprocessor.spi.device.messages.StartEcgStreamingMessage;
import ch.schiller.ecg.dataprocessor.spi.device.messages.StopEcgStreamingMessage;

public class StreamerMessageFactory {

    public StreamerMessage serializeMessage(IMessage message) {

        final String messageType = message.getMessageType();

        // Matching goes by the message type string, not by the message class.
        if (StartEcgStreamingMessage.MESSAGE_TYPE.equals(messageType)) {

            return StreamerMessage.createCommandMessage(EMessageType.START_STREAMING);

        }
        else if (StopEcgStreamingMessage.MESSAGE_TYPE.equals(messageType)) {

            return StreamerMessage.createCommandMessage(EMessageType.STOP_STREAMING);                
        }
        throw new IllegalArgumentException("Message not supported: " + messageType);
    }
}
