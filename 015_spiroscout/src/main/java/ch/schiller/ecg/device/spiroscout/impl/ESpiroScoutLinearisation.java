/*
 * Linearisation codes added into the low nibble of payload byte 1, so _0_1mlPerSecond with _3
 * gives (1 << 4) + 3 = 19.
 */
package ch.schiller.ecg.device.spiroscout.impl;

/**
 * Spirometry linearisation mode.
 *
 */
public enum ESpiroScoutLinearisation {
    Without(1),
    _1(0),
    _2(2),
    _3(3),
    _4(4),
    _5(5);

    private final int id;

    ESpiroScoutLinearisation(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
