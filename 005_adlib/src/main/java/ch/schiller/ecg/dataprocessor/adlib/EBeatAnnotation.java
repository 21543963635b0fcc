/*
 * Maps the library's integer annotation codes to named beat and rhythm kinds. fromInt searches
 * every constant for the code and falls back to UNDEF_BEAT, which ADLibNative treats as "no beat
 * to report".
 */
package ch.schiller.ecg.dataprocessor.adlib;

/**
 * Possible annotations for beats.
 */
public enum EBeatAnnotation {

    UNDEF_BEAT(200),
    NORMAL_BEAT(201),
    VES_BEAT(202),
    SVES_BEAT(203),
    ARTE_BEAT(204),
    FUSION_BEAT(205),
    UPDATE_BEAT(250),
    INIT_BEAT(251),
    VFIB_RHYTHM(300),
    VFLA_RHYTHM(301),
    ASYS_RHYTHM(302),
    VECTOR_TEST(999);

    private final int value;

    private EBeatAnnotation(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * A linear scan over the constants; an unknown code such as 0 returns UNDEF_BEAT instead of
     * throwing.
     */
    public static EBeatAnnotation fromInt(int value) {
        for (EBeatAnnotation anno : EBeatAnnotation.values()) {
            if (anno.getValue() == value) {
                return anno;
            }
        }
        return UNDEF_BEAT;
    }

}
