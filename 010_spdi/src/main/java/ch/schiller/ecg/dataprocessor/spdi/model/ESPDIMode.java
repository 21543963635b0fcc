package ch.schiller.ecg.dataprocessor.spdi.model;

/**
 * Mode constants as used by SPDI.h.
 */
public enum ESPDIMode {
    /**
     * The ids, not the ordinals, are the values exchanged with the native side; Undefined is -1.
     */
    Undefined(-1),
    Pre(0),
    Post(1),
    PrePost(2);

    private final int id;

    private ESPDIMode(final int id) {
        this.id = id;
    }

    public int getId() {
        return this.id;
    }
}
