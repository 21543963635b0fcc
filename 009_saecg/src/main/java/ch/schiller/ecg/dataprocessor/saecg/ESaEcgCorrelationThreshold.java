/*
 * Maps each selectable SAECG correlation threshold to its float value and looks one up by that
 * exact value.
 */
package ch.schiller.ecg.dataprocessor.saecg;

public enum ESaEcgCorrelationThreshold {
    _98(98f),
    _98_5(98.5f),
    _99(99f),
    _99_5(99.5f);
    private final float value;

    private ESaEcgCorrelationThreshold(float value) {
        this.value = value;
    }

    public float getValue() {
        return value;
    }
    
    public static ESaEcgCorrelationThreshold fromId(float id) {
        for(ESaEcgCorrelationThreshold thr : ESaEcgCorrelationThreshold.values()) {
            // Float.compare needs an exact match, so fromId(98.5f) gives _98_5 while fromId(98.4f)
            // falls through to the exception.
            if(Float.compare(thr.getValue(), id) == 0) {
                return thr;
            }
        }
        throw new IllegalArgumentException("No saecg correlation threshold for id ["+id+"] found");
    }
}
