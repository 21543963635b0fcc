/*
 * Maps the one-byte byte-order id in a sema file header to the matching java.nio byte order, which
 * decides how multi-byte values are swapped.
 */
package ch.schiller.ecg.fileformat.sema.entity;

import java.nio.ByteOrder;

/**
 * Byte order of a sema file, together with its id in the file header.
 */
public enum EByteOrder {

    LITTLE_ENDIAN((byte) 0x00, ByteOrder.LITTLE_ENDIAN),
    BIG_ENDIAN((byte) 0x01, ByteOrder.BIG_ENDIAN);

    private final byte id;
    private final ByteOrder byteOrder;

    private EByteOrder(byte id, ByteOrder byteOrder) {
        this.id = id;
        this.byteOrder = byteOrder;
    }

    public ByteOrder getEndianess() {
        return byteOrder;
    }

    public byte getId() {
        return id;
    }

    public static EByteOrder fromId(byte id) {
        for (EByteOrder e : EByteOrder.values()) {
            if (e.getId() == id) {
                return e;
            }
        }
        // Any id other than 0x00 or 0x01 yields null, not a default order.
        return null;
    }
}
