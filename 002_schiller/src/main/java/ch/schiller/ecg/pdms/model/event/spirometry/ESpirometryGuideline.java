package ch.schiller.ecg.pdms.model.event.spirometry;

public enum ESpirometryGuideline {

    /**
     * Arguments are id, maximum trials and whether the FVC volume is inverted; only GRS_2015
     * leaves the volume uninverted.
     */
    Undefined(0, 3, true),
    ATS_ERS_2005(1, 3, true),
    GRS_2015(2, 3, false);

    private final short id;
    /** Maximum number of trials. */
    private final int maxTrials;
    /** Indicator if the FVC volume has to be inverted. */
    private final boolean invertedFvcVolume;

    private ESpirometryGuideline(int id, int maxTrials, boolean invertedFvcVolume) {
        this.id = (short) id;
        this.maxTrials = maxTrials;
        this.invertedFvcVolume = invertedFvcVolume;
    }

    /**
     * Returns the short number that is used by the PDMS to represent this guideline.
     *
     * @return equivalent PDMS guideline id
     */
    public short getId() {
        return this.id;
    }

    /** Returns the max number of trials. */
    public int getMaxTrials() {
        return this.maxTrials;
    }

    /** Returns if the FVC volume has to be inverted. */
    public boolean useInvertedFvcVolume() {
        return this.invertedFvcVolume;
    }

    /** Returns the default instance if no fitting instance could be found. */
    public static ESpirometryGuideline fromId(final short id) {
        // Unknown ids resolve to Undefined, which still reports 3 trials and an inverted volume.
        for (ESpirometryGuideline value : values()) {
            if (value.getId() == id) return value;
        }
        return Undefined;
    }
}
