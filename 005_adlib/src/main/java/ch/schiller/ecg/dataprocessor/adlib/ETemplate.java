/*
 * Maps the library's beat-type integers to template constants, and fromInt returns UNKNOWN for any
 * code not listed.
 */
package ch.schiller.ecg.dataprocessor.adlib;

/**
 * Templates of ADLib dll.
 */
public enum ETemplate {

    UNKNOWN(-1),
    DEFAULT(0),
    TEMPLATE_1(1),
    TEMPLATE_2(2),
    TEMPLATE_3(3),
    TEMPLATE_4(4),
    TEMPLATE_5(5),
    TEMPLATE_6(6),
    TEMPLATE_7(7);

    private final int value;

    private ETemplate(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * A linear scan over the constants; for example 9 matches nothing and returns UNKNOWN, the
     * same as an explicit -1.
     */
    public static ETemplate fromInt(int value) {
        for (ETemplate anno : ETemplate.values()) {
            if (anno.getValue() == value) {
                return anno;
            }
        }
        return UNKNOWN;
    }

}
