/*
 * Lists the two SAECG filter settings, each holding as an int the frequency its constant names, 25
 * or 40.
 */
package ch.schiller.ecg.dataprocessor.saecg;

/**
 * SAECG filter setting
 */
public enum ESaEcgFilter {
    _25Hz(25),
    _40Hz(40);
    
    private final int frequency;

    private ESaEcgFilter(int frequency) {
        this.frequency = frequency;
    }

    public int getFrequency() {
        return frequency;
    }
    
}
