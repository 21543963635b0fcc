/*
 * Wraps one int serial number in a message whose type is the fully qualified class name.
 */
package ch.schiller.ecg.device.ms12.messages;

import ch.schiller.ecg.dataprocessor.spi.device.IMessage;

public class SerialNumberMessage implements IMessage {

    public static final String MESSAGE_TYPE = SerialNumberMessage.class.getName();

    /**
     * Final and assigned only in the constructor, so the serial number cannot change after the
     * message is built.
     */
    private final int serialNumber;

    public SerialNumberMessage(int serialNumber) {
        this.serialNumber = serialNumber;
    }

    public int getSerialNumber() {
        return serialNumber;
    }

    @Override
    public String getMessageType() {
        return MESSAGE_TYPE;
    }

    @Override
    public String toString() {
        return "SetSerialNumberMessage{" +
                "serialNumber=" + serialNumber +
                '}';
    }
}
