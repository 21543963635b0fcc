/*
 * Wraps one int PM protection time in a message typed by its fully qualified class name.
 */
package ch.schiller.ecg.device.ms12.messages;

import ch.schiller.ecg.dataprocessor.spi.device.IMessage;

public class SetPMProtectionTimeMessage implements IMessage {

    public static final String MESSAGE_TYPE = SetPMProtectionTimeMessage.class.getName();

    private final int pmProtectionTime;

    public SetPMProtectionTimeMessage(int pmProtectionTime) {
        // No unit or range is enforced here; the int is kept exactly as passed and returned by
        // getPMProtectionTime.
        this.pmProtectionTime = pmProtectionTime;
    }

    public int getPMProtectionTime() {
        return pmProtectionTime;
    }

    @Override
    public String getMessageType() {
        return MESSAGE_TYPE;
    }

    @Override
    public String toString() {
        return "SetPMProtectionTimeMessage{" +
                "pmProtectionTime=" + pmProtectionTime +
                '}';
    }
}
