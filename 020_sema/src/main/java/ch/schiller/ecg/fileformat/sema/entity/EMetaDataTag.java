/*
 * Lists the known metadata tags, each with its 16-bit id in the file, the data type its item must
 * carry, and an optional fixed length. Readers look tags up by id and reject an item whose stored
 * type differs from the tag's type. An Item built from a tag alone takes its length from the tag
 * when nonzero, else from the type.
 */
package ch.schiller.ecg.fileformat.sema.entity;

/**
 * Tags of the metadata items, with their data type and optional fixed length.
 */
public enum EMetaDataTag {

    UNKNOWN                  ((short)0x0000, EItemType.UNDEFINED),
    AMPLITUDE_UNIT           ((short)0x0001, EItemType.SHORT),
    AMPLITUDE_EXPONENT       ((short)0x0002, EItemType.SHORT),
    SAMPLING_TIME            ((short)0x0003, EItemType.SHORT),
    SAMPLING_TIME_EXPONENT   ((short)0x0004, EItemType.SHORT),
    BANDWIDTH_CUTOFF_LOWER   ((short)0x0005, EItemType.INT),
    BANDWIDTH_CUTOFF_UPPER   ((short)0x0006, EItemType.INT),
    SAMPLEVALUE_BITS_STORED  ((short)0x0007, EItemType.SHORT),
    POWERLINE_FILTER         ((short)0x000A, EItemType.SHORT),
    BASELINE_STABILIZER      ((short)0x000B, EItemType.SHORT),
    SMOOTHING_FILTER         ((short)0x000C, EItemType.SHORT),
    NUMBER_OF_CHANNELS       ((short)0x0010, EItemType.SHORT),
    CHANNELS                 ((short)0x0011, EItemType.SHORT_ARRAY),
    NUMBER_OF_TRENDS         ((short)0x0020, EItemType.SHORT),
    TRENDS                   ((short)0x0021, EItemType.SHORT_ARRAY),
    AMPLITUDE_EXPONENTS      ((short)0x0022, EItemType.SHORT_ARRAY),
    ADDITIONAL_DESCRIPTION   ((short)0x0023, EItemType.STRING_ARRAY),
    AMPLITUDE_FACTOR         ((short)0x0024, EItemType.SHORT),
    AMPLITUDE_FACTORS        ((short)0x0025, EItemType.SHORT_ARRAY),
    DEVICETYPE               ((short)0x0030, EItemType.SHORT),
    /**
     * The third argument is a fixed length that overrides the type's length, so an Item built from
     * this tag alone gets length 4 instead of the COMPLEX_ARRAY length 0.
     */
    STARTTAG_WAVE_DATA_32    ((short)0x1000, EItemType.COMPLEX_ARRAY, (short)4),
    STARTTAG_WAVE_DATA_16    ((short)0x1001, EItemType.COMPLEX_ARRAY, (short)2),
    STARTTAG_WAVE_DATA_COMPACT((short)0x1002, EItemType.COMPLEX), // has no length
    STARTTAG_TREND_DATA_32   ((short)0x2000, EItemType.COMPLEX_ARRAY, (short)4),
    STARTTAG_TREND_DATA_16   ((short)0x2001, EItemType.COMPLEX_ARRAY, (short)2),
    STARTTAG_TREND_DATA_COMPACT((short)0x2002, EItemType.COMPLEX),  // has no length
    STARTTAG_MARKER_DATA_32  ((short)0x3000, EItemType.COMPLEX_ARRAY, (short)4),
    STARTTAG_MEAS_DATA       ((short)0x4000, EItemType.COMPLEX),     // has no length
    MEASUREMENT              ((short)0x4001, EItemType.COMPLEX, (short)9),
    MEASUREMENT_SERIES       ((short)0x4002, EItemType.COMPLEX),     // has no length
    STARTTAG_EVENT_DATA      ((short)0x5000, EItemType.COMPLEX);     // has no length

    private final short id;
    private final EItemType type;
    private final short len;

    /**
     * Tags built without a length store 0, so the length comes from the item type or, for variable
     * types, from the item itself.
     */
    private EMetaDataTag(short id, EItemType type) {
        this.id = id;
        this.type = type;
        this.len = 0;
    }

    private EMetaDataTag(short id, EItemType type, short len) {
        this.id   = id;
        this.type = type;
        this.len  = len;
    }


    public short getId() {
        return id;
    }

    public EItemType getType() {
        return type;
    }

    public short getLen() {
        return len;
    }

    /**
     * Linear scan over all constants; the ids are distinct, so at most one matches.
     */
    public static EMetaDataTag fromId(short id) {
        for (EMetaDataTag e : EMetaDataTag.values()) {
            if (e.getId() == id) {
                return e;
            }
        }
        // Unmatched ids give UNKNOWN, which the reader lets through without the type check.
        return UNKNOWN;
    }
}
