/*
 * Runtime exception for channel errors that carries only a message.
 */
package ch.schiller.ecg.dataprocessor.spi;

public class ChannelException extends DataProcessorException
{

    public ChannelException(String message)
    {
        super(message);
    }

}
