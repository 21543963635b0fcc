/*
 * Maps each SAECG noise-threshold setting to its float value and finds one by exact value through
 * fromId.
 */
package ch.schiller.ecg.dataprocessor.saecg;

public enum ESaEcgNoiseThreshold {
    /**
     * The int -1 widens to -1f, so fromId(-1f) returns Off rather than throwing.
     */
    Off (-1),
    _0_3(0.3f),
    _0_5(0.5f),
    _0_7(0.7f),
    _1(1f),;
    
    private final float value;

    private ESaEcgNoiseThreshold(float value) {
        this.value = value;
    }

    public float getValue() {
        return value;

    }
    public static ESaEcgNoiseThreshold fromId(float id) {
        for(ESaEcgNoiseThreshold thr : ESaEcgNoiseThreshold.values()) {
            if(Float.compare(thr.getValue(), id) == 0) {
                return thr;
            }
        }
        throw new IllegalArgumentException("No saecg noise threshold for id ["+id+"] found");
    }
}
