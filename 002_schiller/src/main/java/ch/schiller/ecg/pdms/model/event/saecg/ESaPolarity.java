package ch.schiller.ecg.pdms.model.event.saecg;

/**
 * Contains all possible SA ECG polarities.
 *
 */
public enum ESaPolarity {
    /**
     * Negative polarity is -1 and undefined is 0, so the sign of the id follows the polarity.
     */
    Saecg_Polarity_Neg(-1),
    Saecg_Polarity_Undef(0),
    Saecg_Polarity_Pos(1);

    private final int value;

    private ESaPolarity(final int value) {
        this.value = value;
    }

    /**
     * Returns the enumeration value of this ESaPolarity as represented in the PDMS
     * specification.
     *
     * @return the id of this ESaPolarity as used internally by the PDMS.
     */
    public int getValue() {
        return this.value;
    }

    /**
     * Returns the ESaPolarity that is associated with the value of the PDMS.
     *
     * @param id PDMS specification value
     * @return associated ESaPolarity or {@link ESaPolarity#Saecg_Polarity_Undef}
     */
    public static ESaPolarity fromId(int id) {
        // Unknown ids fall back to Saecg_Polarity_Undef; an explicit 0 and an unrecognised value
        // such as 5 give the same result.
        for (ESaPolarity exerciseType : values()) {
            if (exerciseType.getValue() == id) {
                return exerciseType;
            }
        }
        return ESaPolarity.Saecg_Polarity_Undef;
    }
}
