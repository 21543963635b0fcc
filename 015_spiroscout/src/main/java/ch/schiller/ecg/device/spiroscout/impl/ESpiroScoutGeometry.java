package ch.schiller.ecg.device.spiroscout.impl;

/**
 * Flow sensor geometry of a SpiroScout, sent in byte 0 of the StartFlow payload.
 *
 */
public enum ESpiroScoutGeometry {
    WithSpirette(0);

    /**
     * Sent as a single payload byte, so every id must fit in a byte.
     */
    private final int id;

    ESpiroScoutGeometry(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
