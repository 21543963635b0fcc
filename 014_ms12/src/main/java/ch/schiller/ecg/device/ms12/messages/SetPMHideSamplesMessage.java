/*
 * Wraps one int PM hide-samples count in a message typed by its fully qualified class name.
 */
package ch.schiller.ecg.device.ms12.messages;

import ch.schiller.ecg.dataprocessor.spi.device.IMessage;

public class SetPMHideSamplesMessage implements IMessage {

    public static final String MESSAGE_TYPE = SetPMHideSamplesMessage.class.getName();

    private final int pmHideSamples;

    public SetPMHideSamplesMessage(int pmHideSamples) {
        // Stored as given with no check, so zero or negative counts pass through to
        // getPMHideSamples unchanged.
        this.pmHideSamples = pmHideSamples;
    }

    public int getPMHideSamples() {
        return pmHideSamples;
    }

    @Override
    public String getMessageType() {
        return MESSAGE_TYPE;
    }

    @Override
    public String toString() {
        return "SetPMHideSamplesMessage{" +
                "pmHideSamples=" + pmHideSamples +
                '}';
    }
}
