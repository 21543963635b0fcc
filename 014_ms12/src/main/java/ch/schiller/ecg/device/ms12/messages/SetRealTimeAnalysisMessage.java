/*
 * Wraps one boolean that switches real-time analysis on or off in a message typed by its fully
 * qualified class name.
 */
package ch.schiller.ecg.device.ms12.messages;

import ch.schiller.ecg.dataprocessor.spi.device.IMessage;

public class SetRealTimeAnalysisMessage implements IMessage {

    public static final String MESSAGE_TYPE = SetRealTimeAnalysisMessage.class.getName();

    private final boolean realTimeAnalysis;

    public SetRealTimeAnalysisMessage(boolean realTimeAnalysis) {
        // Final and set only in the constructor, so each message carries exactly one fixed on/off
        // value.
        this.realTimeAnalysis = realTimeAnalysis;
    }

    public boolean isRealTimeAnalysis() {
        return realTimeAnalysis;
    }

    @Override
    public String getMessageType() {
        return MESSAGE_TYPE;
    }

    @Override
    public String toString() {
        return "SetRealTimeAnalysisMessage{" +
                "realTimeAnalysis=" + realTimeAnalysis +
                '}';
    }
}
