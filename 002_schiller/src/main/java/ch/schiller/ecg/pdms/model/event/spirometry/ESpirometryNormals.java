package ch.schiller.ecg.pdms.model.event.spirometry;

/**
 * All possible reference values for spirometry settings.
 *
 */
public enum ESpirometryNormals {

    /**
     * Arguments are id, lower age bound and upper age bound; Undefined has both bounds 0, so no
     * age falls inside a range checked against it.
     */
    Undefined(0, 0, 0),
    KNUDSON(1, 6, 90),
    KNUDSON_76(2, 8, 80),
    CRAPO(3, 7, 90),
    MORRIS(4, 20, 90),
    /**
     * POLGAR has an upper bound of 18 and PEREZPADILLA a lower bound of 40, so the ranges differ
     * widely and must not be assumed common.
     */
    POLGAR(5, 7, 18),
    COMPOSITE(6, 6, 90),
    ECCS(7, 6, 70),
    BERGLUND(8, 18, 75),
    FINNISH(9, 18, 90),
    INDIAN(10, 7, 80),
    AUSTRIA(11, 7, 70),
    HEDENSTROEM(12, 20, 70),
    FORCHE_97(13, 5, 90),
    NHANES_III(14, 8, 80),
    GLI_2012(15, 3, 95),
    SEPAR(16, 6, 85),
    GORE(17, 18, 78),
    INDONESIAN(18, 13, 60),
    PEREIRA(19, 6, 80),
    THAILAND(20, 10, 75),
    GULSVIK(21, 18, 75),
    VILJANEN(22, 6, 65),
    PEREZPADILLA(23, 40, 90);

    private final short id;
    /** Min age of the corresponding reference formula. */
    private final int lowerAgeBound;
    /** Max age of the corresponding reference formula. */
    private final int upperAgeBound;

    private ESpirometryNormals(int id, int lowerAgeBound, int upperAgeBound) {
        this.id = (short) id;
        this.lowerAgeBound = lowerAgeBound;
        this.upperAgeBound = upperAgeBound;
    }

    /**
     * Returns the short number that is used by the PDMS to represent this norm.
     *
     * @return equivalent PDMS norm
     */
    public short getId() {
        return this.id;
    }

    /** Gets the minimal age required for the given normal. */
    public int getLowerAgeBound() {
        return lowerAgeBound;
    }

    /** Gets the maximal age required for the given normal. */
    public int getUpperAgeBound() {
        return upperAgeBound;
    }

    /**
     * Returns the ESpirometryNormals to a given id of the PDMS.
     *
     * @param id id to search the normal for
     * @return associated ESpirometryNormals to the PDMS id, default is ESpirometryNormals.Undefined
     */
    public static ESpirometryNormals fromId(final short id) {
        // Unknown ids resolve to Undefined, the same as id 0.
        for (final ESpirometryNormals value : values()) {
            if (value.getId() == id) return value;
        }
        return Undefined;
    }
}
