/*
 * Mutable message holding a single button-press duration as a long that starts at 0. Its type key
 * is the fully qualified class name.
 */
package ch.schiller.ecg.device.ms12.messages;

import ch.schiller.ecg.dataprocessor.spi.device.IMessage;

public class MS12usbButtonMessage implements IMessage {
    public static final String MESSAGE_TYPE = MS12usbButtonMessage.class.getName();

    /**
     * Stored as given; the class applies no unit or range to it.
     */
    private long buttonPressDuration;

    public long getButtonPressDuration() {
        return buttonPressDuration;
    }

    public void setButtonPressDuration(long buttonPressDuration) {
        this.buttonPressDuration = buttonPressDuration;
    }

    @Override
    public String getMessageType() {
        return MESSAGE_TYPE;
    }

    @Override
    public String toString() {
        return "MS12usbButtonMessage{" +
                "buttonPressDuration=" + buttonPressDuration +
                '}';
    }
}
