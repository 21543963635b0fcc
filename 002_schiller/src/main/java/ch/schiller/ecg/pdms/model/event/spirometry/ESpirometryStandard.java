package ch.schiller.ecg.pdms.model.event.spirometry;

/**
 * Reference Value Standards for spirometry.
 *
 */
public enum ESpirometryStandard {

    Undefined(0),
    International(1),
    American(2),
    NLHEP(3),
    GOLD(4),
    NICE(5);

    private final short id;

    private ESpirometryStandard(final int id) {
        this.id = (short) id;
    }

    /**
     * Returns the short number that is used by the PDMS to represent this spirometry standard.
     *
     * @return id of the standard
     */
    public short getId() {
        return this.id;
    }

    /**
     * Returns the ESpirometryStandard for the given id.
     *
     * @param id short value of an ESpirometrystandard
     * @return associated ESpirometryStandard with id
     */
    public static ESpirometryStandard fromId(final short id) {
        // Unknown ids resolve to Undefined, the same as id 0.
        for (final ESpirometryStandard value : values()) {
            if (value.getId() == id) return value;
        }
        return Undefined;
    }
}
