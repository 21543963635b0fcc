/*
 * Maps each SAECG maximum-beat setting to its int count and looks one up by that count.
 */
package ch.schiller.ecg.dataprocessor.saecg;

public enum ESaEcgMaxBeats {
    /**
     * Off uses -1 as its value, so fromId(-1) returns Off rather than throwing.
     */
    Off(-1),
    _50(50),
    _100(100),
    _200(200),
    _500(500),
    _1000(1000);
    
    private final int value;

    private ESaEcgMaxBeats(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
    
    public static ESaEcgMaxBeats fromId(int id) {
        for(ESaEcgMaxBeats mode : ESaEcgMaxBeats.values()) {
            if(mode.getValue() == id) {
                return mode;
            }
        }
        throw new IllegalArgumentException("No saecg max beats for id ["+id+"] found");
    }
    
}
