package ch.schiller.ecg.pdms.model.event.spirometry;

import ch.schiller.ecg.pdms.model.EEthnicity;

/**
 * All possible spirometry ethnicities.
 *
 */
public enum ESpirometryEthnicity {
    /** no ethnic group (disabled) */
    None(0),
    /** whites */
    White(1),
    /** blacks */
    Black(2),
    /** caucasians */
    Caucasian(3),
    /** latin americans */
    Hispanic(4),
    /** african americans */
    AfricanAmerican(5),
    /** asians */
    Asian(6),
    /** orientals */
    Oriental(7),
    /** mexican americans */
    MexicanAmerican(8),
    /** north east asians */
    NorthEastAsian(9),
    /** south east asians */
    SouthEastAsian(10),
    /** ethnic group none of the above */
    OtherMixed(11);
    
    private final short id;
    
    private ESpirometryEthnicity(int id) {
        this.id = (short) id;
    }
    
    /**
     * Returns the short number that is used by the PDMS to represent this ethnicity.
     * 
     * @return PDMS ethnicity value
     */
    public short getId() {
        return this.id;
    }
    
    /**
     * Returns a ESpirometryEthnicity with the given {@link #getId() id}.
     * 
     * @param id id of ethnicity
     * @return ESpirometryEthnicity
     */
    public static ESpirometryEthnicity fromId(short id) {
        for (ESpirometryEthnicity value : values()) {
            // Unknown ids fall back to None, which also stands for id 0.
            if (value.getId() == id) return value;
        }
        return ESpirometryEthnicity.None;
    }
    
    
    /**
     * Converts EEthnicity.
     * If no correct value is found, ESpirometryEthnicity.None is returned.
     * 
     * @param ethnicity EEthnicity
     * @return equivalent spirometry ethnicity
     */
    public static ESpirometryEthnicity fromEthnicity(EEthnicity ethnicity) {
        // A null ethnicity throws a NullPointerException from the switch instead of returning
        // None.
        switch (ethnicity) {
            
            case Asian:
                return Asian;
            case Black_African_American:
                return AfricanAmerican;
            case Caucasian:
                return Caucasian;
            case Hispanic:
                return Hispanic;
            case Oriental:
                return Oriental;
            case NorthEastAsian:
                return NorthEastAsian;
            case SouthEastAsian:
                return SouthEastAsian;
            case Other:
                return OtherMixed;
            // Any EEthnicity without a case here, including ones added later, maps to None; White,
            // Black and MexicanAmerican are never produced by this conversion.
            default:
                return None;
        }
    }
}
