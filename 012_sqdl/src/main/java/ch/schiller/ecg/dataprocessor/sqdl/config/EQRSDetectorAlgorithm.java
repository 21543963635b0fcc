/*
 * Three QRS detector algorithm choices with integer ids; SQDLConfig defaults to QDLSTD.
 */
package ch.schiller.ecg.dataprocessor.sqdl.config;

public enum EQRSDetectorAlgorithm {

    EMBEDDED (10),
    QDLSTD (20),
    QDLMINDELAY (30);

    private final int id;

    private EQRSDetectorAlgorithm(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

}
