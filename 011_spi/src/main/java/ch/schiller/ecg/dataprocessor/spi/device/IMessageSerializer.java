package ch.schiller.ecg.dataprocessor.spi.device;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Functional interface describing a serializer for sequence of objects of type MessageType.
 * @param <MessageType> message type to serialize
 */
@FunctionalInterface
public interface IMessageSerializer<MessageType>
{
    /**
     * Serialize the given message to the stream.
     * @param msg message to send
     * @param outputStream   outputstream
     * @throws java.io.IOException
     */
    void serializeMessage(MessageType msg, DataOutputStream outputStream) throws IOException;
}
