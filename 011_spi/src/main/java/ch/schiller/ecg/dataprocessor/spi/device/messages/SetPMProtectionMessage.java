/*
 * Carries a single on/off flag asking the device to switch PM protection, identified by its fully
 * qualified class name.
 */
package ch.schiller.ecg.dataprocessor.spi.device.messages;

import ch.schiller.ecg.dataprocessor.spi.device.IMessage;

/**
 * Message to en-/disable PM protection.
 */
public final class SetPMProtectionMessage implements IMessage {

    public static final String MESSAGE_TYPE = SetPMProtectionMessage.class.getName();

    private boolean protectionOn;

    /**
     * true asks for protection on and false for off; the flag can still be changed later through
     * setProtectionOn.
     */
    public SetPMProtectionMessage(boolean protectionOn) {
        this.protectionOn = protectionOn;
    }

    public boolean isProtectionOn() {
        return protectionOn;
    }

    public void setProtectionOn(boolean protectionOn) {
        this.protectionOn = protectionOn;
    }

    @Override
    public String getMessageType() {
        return MESSAGE_TYPE;
    }

    @Override
    public String toString() {
        // Prints, for example, SetPMProtectionMessage{protectionOn=true}.
        return "SetPMProtectionMessage{" + "protectionOn=" + protectionOn + '}';
    }
}
