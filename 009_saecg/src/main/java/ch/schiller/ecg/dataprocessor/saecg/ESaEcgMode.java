/*
 * Maps SAECG modes to single-bit byte codes and back, and fromId throws for any byte not equal to
 * one of those codes.
 */
package ch.schiller.ecg.dataprocessor.saecg;

public enum ESaEcgMode {
    REFERENCE((byte) 1),
    AVERAGE((byte) 2),
    FILTER((byte) 4),
    RESULT((byte) 8),
    REFERENCE_PROCESSING((byte) 16),
    AVERAGE_PROCESSING((byte) 32),;

    private final byte value;

    private ESaEcgMode(byte value) {
        this.value = value;

    }

    /**
     * Only an exact match succeeds, so 3 (1 | 2) throws instead of naming two modes.
     */
    public static ESaEcgMode fromId(byte id) {
        for (ESaEcgMode mode : ESaEcgMode.values()) {
            if (mode.getValue() == id) {
                return mode;
            }
        }
        throw new IllegalArgumentException("No saecg mode for id [" + id + "] found");
    }

    public byte getValue() {
        return value;
    }
}
