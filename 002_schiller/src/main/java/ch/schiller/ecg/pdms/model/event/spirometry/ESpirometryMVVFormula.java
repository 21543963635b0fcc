package ch.schiller.ecg.pdms.model.event.spirometry;

/**
 * Available MVV formula settings for the {@link SpirometryTestSetupEvent}.
 *
 */
public enum ESpirometryMVVFormula {

    /**
     * Ids are 0 to 2 in declaration order; this enum has no fromId, so the id is only used for
     * writing.
     */
    PredictedMvv(0),
    _25_TIMES_FEV1(1),
    _35_TIMES_FEV1(2);

    private final int id;

    private ESpirometryMVVFormula(final int id) {
        this.id = id;
    }

    /**
     * Returns the id of this formular as used by the PDMS.
     *
     * @return PDMS value of the formular
     */
    public int getId() {
        return this.id;
    }
}
