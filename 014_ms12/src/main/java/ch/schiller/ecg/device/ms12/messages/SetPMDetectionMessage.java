/*
 * Wraps one boolean that turns PM detection on or off in a message typed by its fully qualified
 * class name.
 */
package ch.schiller.ecg.device.ms12.messages;

import ch.schiller.ecg.dataprocessor.spi.device.IMessage;

public final class SetPMDetectionMessage implements IMessage {

    public static final String MESSAGE_TYPE = SetPMDetectionMessage.class.getName();

    private final boolean pmDetectionEnabled;

    /**
     * Create a new SetPMDetectionMessage.
     * @param pmDetectionEnabled
     */
    public SetPMDetectionMessage(boolean pmDetectionEnabled) {
        // Final field set only here; sending the opposite setting needs a new instance rather than
        // changing this one.
        this.pmDetectionEnabled = pmDetectionEnabled;
    }

    public boolean isPMDetectionEnabled() {
        return pmDetectionEnabled;
    }

    @Override
    public String getMessageType() {
        return MESSAGE_TYPE;
    }

    @Override
    public String toString() {
        return "SetPMDetectionSettingMessage{" +
                "pmDetectionEnabled=" + pmDetectionEnabled +
                '}';
    }
}
