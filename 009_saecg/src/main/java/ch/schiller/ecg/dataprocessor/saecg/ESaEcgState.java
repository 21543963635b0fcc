/*
 * Lists the SAECG processing states with byte codes 0 to 9 in declaration order, and converts a
 * code back to its state, throwing for any other byte.
 */
package ch.schiller.ecg.dataprocessor.saecg;

public enum ESaEcgState{
    RESET((byte)0),
    REF_ACQUISITION((byte)1),
    REF_PROCESSING((byte)2),
    READY((byte)3),
    AVG_ACQUISITION((byte)4),
    AVG_PROCESSING((byte)5),
    DONE((byte)6),
    FILTER_PROCESSING((byte)7),
    RESULT_PROCESSING((byte)8),
    /**
     * SaEcgLibrary runs its finish callback when a processed batch reports this state.
     */
    RESULT((byte)9),
    ;
    
    private final byte value;

    private ESaEcgState(byte value) {
        this.value = value;
    }

    public byte getValue() {
        return value;
    }
    
    public static ESaEcgState fromId(byte id) {
        for(ESaEcgState state : ESaEcgState.values()) {
            if(state.getValue() == id) {
                return state;
            }
        }
        throw new IllegalArgumentException("No saecg state for id ["+id+"] found");
    }
    
    
}
