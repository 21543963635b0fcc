/*
 * Pairs each item data type with its one-byte id in the file and a byte length, which for array
 * types is the size of one element that readers divide a byte count by.
 */
package ch.schiller.ecg.fileformat.sema.entity;

/**
 * Data type of an item, with its fixed length (0 if variable) and its id in the file.
 */
public enum EItemType {

    UNDEFINED    ((short)0x0000, (byte)0x00),
    BYTE         ((short)0x0001, (byte)0x03),
    SHORT        ((short)0x0002, (byte)0x05),
    INT          ((short)0x0004, (byte)0x09),
    /**
     * A length of 0 marks types with no fixed size, whose length must come from the item itself.
     */
    STRING       ((short)0x0000, (byte)0x12),
    STRING_ARRAY ((short)0x0000, (byte)0x13),
    SHORT_ARRAY  ((short)0x0002, (byte)0x17),
    INT_ARRAY    ((short)0x0004, (byte)0x19),
    COMPLEX      ((short)0x0000, (byte)0x62),
    COMPLEX_ARRAY((short)0x0000, (byte)0x63);

    private final short length;
    private final byte id;

    private EItemType(short length, byte id) {
        this.length = length;
        this.id = id;
    }

    public short getLength() {
        return length;
    }

    public byte getId() {
        return id;
    }

    public static EItemType fromId(byte id) {
        for (EItemType e : EItemType.values()) {
            if (e.getId() == id) {
                return e;
            }
        }
        // Unknown ids fall back to UNDEFINED rather than null.
        return UNDEFINED;
    }
}
