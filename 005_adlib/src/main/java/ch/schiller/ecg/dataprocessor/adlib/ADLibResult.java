package ch.schiller.ecg.dataprocessor.adlib;

/**
 * Result of a adlib call
 */
public class ADLibResult {

    private final int vebrPerMinute;
    private final EBeatAnnotation beatAnnotation;
    private final ETemplate beatType;
    /**
     * Null whenever no annotated beat was reported.
     */
    private final Integer timestamp;

    /**
     * Create ADLibResult.
     * @param vebrPerMinute VEBR value per minute reported by ADLib
     * @param beatAnnotation Annotation if a beat was detected in this round
     * @param beatType Type of the beat that leaded to {@code beatAnnotation}
     * @param timestamp Timestamp of the beat in milliseconds from begin of
     *        stream.
     */
    public ADLibResult(int vebrPerMinute, EBeatAnnotation beatAnnotation, ETemplate beatType, Integer timestamp) {
        this.vebrPerMinute = vebrPerMinute;
        this.beatAnnotation = beatAnnotation;
        this.beatType = beatType;
        this.timestamp = timestamp;
    }

    public int getVebrPerMinute() {
        return vebrPerMinute;
    }

    public EBeatAnnotation getBeatAnnotation() {
        return beatAnnotation;
    }

    /**
     * Timestamp in milliseconds from begin of stream.
     * @return Timestamp in milliseconds or null if no beat detected.
     */
    public Integer getTimestamp() {
        return timestamp;
    }

    public ETemplate getBeatType() {
        return beatType;
    }

}
