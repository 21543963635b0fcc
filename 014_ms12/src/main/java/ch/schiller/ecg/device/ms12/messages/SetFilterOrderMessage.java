/*
 * Wraps one int filter order in a message typed by its fully qualified class name; the value is
 * final and has no setter.
 */
package ch.schiller.ecg.device.ms12.messages;

import ch.schiller.ecg.dataprocessor.spi.device.IMessage;

public final class SetFilterOrderMessage implements IMessage {

    public static final String MESSAGE_TYPE = SetFilterOrderMessage.class.getName();

    private final int filterOrder;

    /**
     * Create a new SetFilterOrderMessage.
     * @param filterOrder
     */
    public SetFilterOrderMessage(int filterOrder) {
        // No range check is made: any int, including zero or a negative number, is stored and
        // returned by getFilterOrder unchanged.
        this.filterOrder = filterOrder;
    }

    public int getFilterOrder() {
        return filterOrder;
    }

    @Override
    public String getMessageType() {
        return MESSAGE_TYPE;
    }

    @Override
    public String toString() {
        return "SetFilterOrderMessage{" +
                "filterOrder=" + filterOrder +
                '}';
    }
}
