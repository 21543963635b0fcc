package ch.schiller.ecg.device.spiroscout.impl;

/**
 * Constants used to describe device state and messages.
 *
 */
public final class SpiroScoutConstants {

    /**
     * Command and data frames are told apart by their start byte.
     */
    public static final int STARTBYTE_COMMAND = 0xF8;
    public static final int STARTBYTE_DATA = 0xFE;
    public static final int STOPBYTE = 0x54;
    public static final int TIME_BYTES = 4;
    public static final int FLOW_BYTES = 2;

    private SpiroScoutConstants() {}

}
