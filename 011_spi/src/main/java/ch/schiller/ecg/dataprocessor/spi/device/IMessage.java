package ch.schiller.ecg.dataprocessor.spi.device;

/**
 * Describes a message received from a device, identified by its type.
 */
@FunctionalInterface
public interface IMessage
{
    /**
     * Type tag used to dispatch a received message.
     */
    String getMessageType();
}
