package ch.schiller.ecg.pdms.model.event.saecg;

/**
 * Contains all possible SA ECG masterleads.
 *
 */
public enum ESaMasterlead {
    /**
     * Undef uses -1 so that 0 stays free for lead X; ids must stay unique or fromId returns the
     * first match.
     */
    Saecg_Lead_Undef(-1),
    Saecg_Lead_X(0),
    Saecg_Lead_Y(1),
    Saecg_Lead_Z(2),
    Saecg_Lead_V(3);

    private final int value;

    private ESaMasterlead(final int value) {
        this.value = value;
    }

    /**
     * Returns the enumeration value of this ESaMasterlead as represented in the PDMS
     * specification.
     *
     * @return the id of this ESaMasterlead as used internally by the PDMS.
     */
    public int getValue() {
        return this.value;
    }

    /**
     * Returns the ESaMasterlead that is associated with the value of the PDMS.
     *
     * @param id PDMS specification value
     * @return associated ESaMasterlead or {@link ESaMasterlead#Saecg_Lead_Undef}
     */
    public static ESaMasterlead fromId(int id) {
        // Linear scan over all constants; any id not listed, including -1 itself, resolves to
        // Saecg_Lead_Undef, so callers cannot tell an explicit -1 from an unknown id.
        for (ESaMasterlead exerciseType : values()) {
            if (exerciseType.getValue() == id) {
                return exerciseType;
            }
        }
        return ESaMasterlead.Saecg_Lead_Undef;
    }
}
