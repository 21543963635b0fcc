/*
 * Requests an ECG reset lasting a given number of seconds; the value stays mutable after
 * construction.
 */
package ch.schiller.ecg.dataprocessor.spi.device.messages;

import ch.schiller.ecg.dataprocessor.spi.device.IMessage;

/**
 * Message to send an ECG reset command.
 */
public final class ResetEcgMessage implements IMessage {

    public static final String MESSAGE_TYPE = ResetEcgMessage.class.getName();

    private int resetTimeInSeconds;

    /**
     * Any int is stored as given, including zero or negative values; no range is enforced.
     */
    public ResetEcgMessage(int resetTimeInSeconds) {
        this.resetTimeInSeconds = resetTimeInSeconds;
    }

    public int getResetTimeInSeconds() {
        return resetTimeInSeconds;
    }

    public void setResetTimeInSeconds(int resetTimeInSeconds) {
        this.resetTimeInSeconds = resetTimeInSeconds;
    }

    @Override
    public String getMessageType() {
        return MESSAGE_TYPE;
    }
}
