/*
 * One packet made of a command and its payload bytes, with a flag that tells data packets from
 * command packets. The message factory builds outgoing packets with the flag false and refuses to
 * deserialize any packet whose flag is true.
 */
package ch.schiller.ecg.device.spiroscout.impl;

import java.util.Arrays;
import java.util.Objects;

/**
 * Represents a SpiroScout message com packet, consisting of a command and a payload.
 *
 */
public final class SpiroScoutMessage {

    /**
     * A shared zero-length array for packets that carry no payload bytes.
     */
    public static final byte[] EMPTY_PAYLOAD = new byte[0];

    private final boolean dataMessage;
    private final ESpiroScoutCommand command;
    private final byte[] payload;

    /**
     * A null command or payload throws NullPointerException here, so the getters never return
     * null.
     */
    public SpiroScoutMessage(boolean dataMessage, ESpiroScoutCommand command, byte[] payload) {
        this.dataMessage = dataMessage;
        this.command = Objects.requireNonNull(command);
        this.payload = Objects.requireNonNull(payload);
    }

    public ESpiroScoutCommand getCommand() {
        return command;
    }

    /**
     * Returns the stored array itself, so a caller that changes it also changes this message.
     */
    public byte[] getPayload() {
        return payload;
    }

    public boolean isDataMessage() {
        return dataMessage;
    }

    @Override
    public String toString() {
        return "SpiroScoutMessage{" +
                "command=" + command +
                ", payload=" + Arrays.toString(payload) +
                '}';
    }
}
