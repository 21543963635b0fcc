/*
 * Pairs each sample rate's wire id, which goes into payload byte 2 of a start-flow message, with
 * its rate in hertz. A table built once from values() lets fromId map an id back to its constant.
 */
package ch.schiller.ecg.device.spiroscout.impl;

import ch.schiller.ecg.utils.IntMap;

import java.util.NoSuchElementException;

/**
 * Wraps the different sample rates supported by SpiroScout devices.
 *
 */
public enum ESpiroScoutSampleRate {
    _100Hz(1, 100),
    _200Hz(2, 200),
    ;

    private static final IntMap<ESpiroScoutSampleRate> LOOKUP;
    static {
        final ESpiroScoutSampleRate[] values = ESpiroScoutSampleRate.values();
        LOOKUP = new IntMap<ESpiroScoutSampleRate>(values.length);
        for (ESpiroScoutSampleRate value : values) {
            LOOKUP.put(value.getId(), value);
        }
    }

    private final int id;
    /**
     * Samples per second, for example 200 for _200Hz, which is sent on the wire as id 2 and not as
     * 200.
     */
    private final int hertz;

    ESpiroScoutSampleRate(int id, int hertz) {
        this.id = id;
        this.hertz = hertz;
    }

    public int getId() {
        return id;
    }

    public int getHertz() {
        return hertz;
    }

    /**
     * Unknown ids, for example 0, throw NoSuchElementException instead of returning null.
     */
    public static ESpiroScoutSampleRate fromId(int id) {
        final ESpiroScoutSampleRate msg = LOOKUP.get(id);
        if (msg == null) {
            throw new NoSuchElementException("No SpiroScout sample rate with id " + id);
        }
        return msg;
    }
}
