/*
 * Wraps one int real-time channel number in a message typed by its fully qualified class name.
 */
package ch.schiller.ecg.device.ms12.messages;

import ch.schiller.ecg.dataprocessor.spi.device.IMessage;

public class SetRealTimeChannelMessage implements IMessage {

    public static final String MESSAGE_TYPE = SetRealTimeChannelMessage.class.getName();

    private final int realTimeChannel;

    public SetRealTimeChannelMessage(int realTimeChannel) {
        // No channel range is checked here; any int, including negatives, is stored and returned
        // unchanged.
        this.realTimeChannel = realTimeChannel;
    }

    public int getRealTimeChannel() {
        return realTimeChannel;
    }

    @Override
    public String getMessageType() {
        return MESSAGE_TYPE;
    }

    @Override
    public String toString() {
        return "SetRealTimeChannelMessage{" +
                "realTimeChannel=" + realTimeChannel +
                '}';
    }
}
