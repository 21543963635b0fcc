package ch.schiller.ecg.dataprocessor.spdi.model;

import java.util.NoSuchElementException;

/**
 * Defines the return codes as defined by <code>SPDI.h</code>.
 *
 */
public enum ESPDIReturnCode {
    /**
     * The only success code; its message is null, so callers must not format getAsString() for it.
     */
    OkReturn(0, null),
    /**
     * A null pointer.
     */
    NullPointer(1, "A null pointer"),
    /**
     * Not a null pointer.
     */
    NotANullPointer(2, "Not a null pointer"),
    /**
     * Not enough memory.
     */
    NotEnoughMemory(3, "Not enough memory"),
    /**
     * Invalid DLL status.
     */
    InvalidDLLStatus(4, "Invalid DLL status"),
    /**
     * Unallowed value type.
     */
    UnallowedValueType(5, "Unallowed value type"),
    /**
     * Unallowed setup value.
     */
    UnallowedSetupValue(6, "Unallowed setup value"),
    /**
     * Unallowed data size.
     */
    UnallowedDataSize(7, "Unallowed data size"),
    /**
     * Unallowed setup combination.
     */
    UnallowedSetupCombination(8, "Unallowed setup combination"),
    /**
     * Missing setup.
     */
    MissingSetup(9, "Missing setup"),
    /**
     * No success.
     */
    Unsuccessful(10, "Unsuccessful"),
    /**
     * Internal buffer error.
     */
    InternalBufferError(15, "Internal buffer error"),
    /**
     * Overflow in ECG sample numbering.
     */
    ECGSampleSizeOverflow(16, "ECG sample size overflow"),;

    private final int returnCode;
    private final String asString;

    ESPDIReturnCode(final int returnCode, final String asString) {
        this.returnCode = returnCode;
        this.asString = asString;
    }

    public int getCode() {
        return this.returnCode;
    }

    public String getAsString() {
        return this.asString;
    }

    /**
     * Linear search over all constants; throws NoSuchElementException for an unknown code and
     * never returns null.
     */
    public static ESPDIReturnCode fromReturnCode(final int returnCode) {
        for (ESPDIReturnCode code : ESPDIReturnCode.values()) {
            if (code.returnCode == returnCode) {
                return code;
            }
        }
        throw new NoSuchElementException(String.format("Invalid SPDI return code [%d]", returnCode));
    }
}
