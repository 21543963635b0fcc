/*
 * Flow resolution codes, which the serializer shifts left by four into the high nibble of payload
 * byte 1.
 */
package ch.schiller.ecg.device.spiroscout.impl;

/**
 * Spirometry flow resolution.
 *
 */
public enum ESpiroScoutFlowResolution {
    _1mlPerSecond(0),
    _0_1mlPerSecond(1),
    ;

    private final int id;

    ESpiroScoutFlowResolution(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
