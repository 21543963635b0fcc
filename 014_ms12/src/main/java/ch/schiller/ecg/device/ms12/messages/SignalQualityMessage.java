/*
 * Wraps one int signal-quality value in a message typed by its fully qualified class name; with no
 * toString override, printing it gives Object's default form.
 */
package ch.schiller.ecg.device.ms12.messages;

import ch.schiller.ecg.dataprocessor.spi.device.IMessage;

public class SignalQualityMessage implements IMessage {

    public static final String MESSAGE_TYPE = SignalQualityMessage.class.getName();

    private final int signalQuality;

    public SignalQualityMessage(int signalQuality) {
        this.signalQuality = signalQuality;
    }

    public int getSignalQuality() {
        return signalQuality;
    }

    @Override
    public String getMessageType() {
        return MESSAGE_TYPE;
    }
}
