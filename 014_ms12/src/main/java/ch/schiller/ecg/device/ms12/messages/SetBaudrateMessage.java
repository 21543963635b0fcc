/*
 * Carries a single EBaudRate value, the rate to set, in a message typed by its fully qualified
 * class name, with no setters to change it later.
 */
package ch.schiller.ecg.device.ms12.messages;

import ch.schiller.ecg.dataprocessor.spi.device.IMessage;

public final class SetBaudrateMessage implements IMessage {

    public static final String MESSAGE_TYPE = SetBaudrateMessage.class.getName();

    private final EBaudRate baudrate;

    /**
     * Create a new SetBaudrateMessage.
     * @param baudrate
     */
    public SetBaudrateMessage(EBaudRate baudrate) {
        // The reference is stored as given; a null is accepted here and would print as
        // baudrate=null from toString.
        this.baudrate = baudrate;
    }

    public EBaudRate getBaudrate() {
        return baudrate;
    }

    @Override
    public String getMessageType() {
        return MESSAGE_TYPE;
    }

    @Override
    public String toString() {
        return "SetBaudrateMessage{" +
                "baudrate=" + baudrate +
                '}';
    }
}
