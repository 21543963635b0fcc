/*
 * Two delay kinds, each exposing a fixed integer id through getId.
 */
package ch.schiller.ecg.dataprocessor.sqdl.config;

public enum EDelayType {

    ONLINE_SAMPLES (1),
    OFFLINE_SAMPLES (2);

    private final int id;

    private EDelayType(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
