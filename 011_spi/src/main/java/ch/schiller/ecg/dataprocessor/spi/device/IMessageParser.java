package ch.schiller.ecg.dataprocessor.spi.device;

import java.io.DataInputStream;
import java.io.IOException;

import javax.annotation.Nullable;

/**
 * Functional interface describing parser for sequence of objects of type MessageType.
 * @param <MessageType> message type of the received sequential data
 */
@FunctionalInterface
public interface IMessageParser<MessageType>
{
    /**
     * Parse a message from the given stream.
     * @param stream  data stream from the protocol
     * @return  parsed message or null if the message should be ignored
     */
    @Nullable
    MessageType parseMessage(final DataInputStream stream) throws IOException;
}
