/*
 * Reports the device battery level as a short percentage; the type string is the fully qualified
 * class name.
 */
package ch.schiller.ecg.dataprocessor.spi.device.messages;

import ch.schiller.ecg.dataprocessor.spi.device.IMessage;

/**
 * A message holding information about the device battery.
 */
public final class BatteryInfoMessage implements IMessage {

    public static final String MESSAGE_TYPE = BatteryInfoMessage.class.getName();

    private short batteryLevelInPercent;

    /**
     * Leaves the level at 0, the default for an unset short field.
     */
    public BatteryInfoMessage() {
    }

    public BatteryInfoMessage(short batteryLevelInPercent) {
        this.batteryLevelInPercent = batteryLevelInPercent;
    }

    public short getBatteryLevelInPercent() {
        return batteryLevelInPercent;
    }

    @Override
    public String getMessageType() {
        return MESSAGE_TYPE;
    }
}
