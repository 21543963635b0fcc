package ch.schiller.ecg.pdms.model.event.spirometry;

import ch.schiller.ecg.pdms.model.EGender;

/**
 * All possible gender settings for the {@link SpirometryRecordInfoEvent}.
 *
 */
public enum ESpirometryGender {

    None(0),
    Male(1),
    Female(2);

    private final short id;

    private ESpirometryGender(final int id) {
        this.id = (short) id;
    }

    /**
     * Returns the short number that is used by the PDMS to represent this gender.
     *
     * @return integer number of this gender
     */
    public short getId() {
        return this.id;
    }

    /**
     * Return the matching ESpirometryGender to the short number used by the PDMS.
     *
     * @param id the id of the PDMS
     * @return the matching ESpirometryGender for the id
     */
    public static ESpirometryGender fromId(final short id) {
        // Unknown ids resolve to None, the same as id 0.
        for (final ESpirometryGender value : values()) {
            if (value.getId() == id) {
                return value;
            }
        }
        return None;
    }

    /**
     * Converts the EGender to a spirometry gender value.
     * If no correct value is found, ESpirometryGender.None is returned.
     * 
     * @param gender
     * @return equivalent spirometry gender
     */
    public static ESpirometryGender fromGender(final EGender gender) {
        // A null gender throws a NullPointerException from the switch; every non-null value other
        // than Male and Female maps to None.
        switch (gender) {
            case Male:
                return Male;
            case Female:
                return Female;
            default:
                return None;
        }
    }
}
