/*
 * Names the two SpiroScout firmware kinds by their numeric id.
 */
package ch.schiller.ecg.device.spiroscout.impl;

import java.util.NoSuchElementException;

/**
 * Firmware types of SpiroScout.
 *
 */
public enum ESpiroScoutFirmware {
    Sensor(1),
    Base(2);

    private final int id;

    ESpiroScoutFirmware(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    /**
     * Walks values() in declaration order and returns the first constant whose id matches; any
     * other id, for example 3, throws NoSuchElementException.
     */
    public static ESpiroScoutFirmware fromId(int id) {
        for (ESpiroScoutFirmware value : values()) {
            if (value.id == id) return value;
        }
        throw new NoSuchElementException("No SpiroScout firmware with id " + id);
    }
}
