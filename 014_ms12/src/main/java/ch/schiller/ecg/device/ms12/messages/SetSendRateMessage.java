/*
 * Wraps one int send rate in a message typed by its fully qualified class name.
 */
package ch.schiller.ecg.device.ms12.messages;

import ch.schiller.ecg.dataprocessor.spi.device.IMessage;

public class SetSendRateMessage implements IMessage {

    public static final String MESSAGE_TYPE = SetSendRateMessage.class.getName();

    private final int sendRate;

    public SetSendRateMessage(int sendRate) {
        // No unit or bounds are enforced; zero or negative rates are kept exactly as passed.
        this.sendRate = sendRate;
    }

    public int getSendRate() {
        return sendRate;
    }

    @Override
    public String getMessageType() {
        return MESSAGE_TYPE;
    }

    @Override
    public String toString() {
        return "SetSendRateMessage{" +
                "sendRate=" + sendRate +
                '}';
    }
}
