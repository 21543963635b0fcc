/*
 * Maps SpiroScout command ids to enum constants, using a lookup table filled once in the static
 * block from values(). The message factory writes getId() into the last payload byte, and pending
 * replies are matched against the received command.
 */
package ch.schiller.ecg.device.spiroscout.impl;

import ch.schiller.ecg.utils.IntMap;

import java.util.NoSuchElementException;

/**
 * Wraps the different command ids for SpiroScout messages
 *
 */
public enum ESpiroScoutCommand {
    STANDBY(0),
    FLOW(1),

    /**
     * Ids do not follow declaration order, since READ_SERIAL_NUMBER is 5 and READ_FIRMWARE_VERSION
     * is 15, so resolve commands by id and never by ordinal.
     */
    READ_FIRMWARE_VERSION(15),
    READ_SERIAL_NUMBER(5);

    private static final IntMap<ESpiroScoutCommand> LOOKUP;
    static {
        final ESpiroScoutCommand[] values = ESpiroScoutCommand.values();
        LOOKUP = new IntMap<ESpiroScoutCommand>(values.length);
        for (ESpiroScoutCommand value : values) {
            LOOKUP.put(value.getId(), value);
        }
    }

    private final int id;

    ESpiroScoutCommand(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    /**
     * An id with no constant, for example 2, throws NoSuchElementException instead of returning
     * null.
     */
    public static ESpiroScoutCommand fromId(int id) {
        final ESpiroScoutCommand msg = LOOKUP.get(id);
        if (msg == null) {
            throw new NoSuchElementException("No SpiroScout message type with id " + id);
        }
        return msg;
    }
}
