package ch.schiller.ecg.dataprocessor.spi.device;

/** 
 * Callback interface for messages of a protocol parser.
 */
@FunctionalInterface
public interface IMessageCallback
{
    void messageReceived(final IMessage msg);
    
    /**
     * Returns a callback which ignores all messages.
     */
    static IMessageCallback unhandled()
    {
        return msg -> {};
    }
}
