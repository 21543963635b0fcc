/*
 * Two detection modes with integer ids; SQDLConfig defaults to STANDARD.
 */
package ch.schiller.ecg.dataprocessor.sqdl.config;

public enum EDetectionMode {

    STANDARD (0),
    EXERCISE (1);

    private final int id;

    private EDetectionMode(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
