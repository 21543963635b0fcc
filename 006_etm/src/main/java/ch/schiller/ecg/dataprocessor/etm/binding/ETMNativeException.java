package ch.schiller.ecg.dataprocessor.etm.binding;

import ch.schiller.ecg.dataprocessor.spi.DataProcessorException;
import ch.schiller.ecg.utils.IntMap;

/**
 * Error response exception thrown by the native ETM library.
 * Native methods do not throw exceptions themselves, but return integers denoting success
 * or failure and the type of failure.
 */
public class ETMNativeException extends DataProcessorException {
    //common warnings and error codes
    public static final int OK_RET = 0x0;
    /**
     * Each exercise-mode code in the block below is its resting counterpart plus 0x64, e.g.
     * NULLPTR_RET 0x01 becomes NULLPTR_RET_EXER 0x65 and TOOFEWQRSDETECT_RET 0x06 becomes 0x6A.
     */
    public static final int NULLPTR_RET = 0x01;
    public static final int BADSAMPFREQ_RET = 0x02;
    public static final int ABORT_RET = 0x03;
    public static final int BADMEDBUFFLEN_RET = 0x04;
    public static final int BADRHYBUFFLEN_RET = 0x05;
    public static final int TOOFEWQRSDETECT_RET = 0x06;
    public static final int BADINIT_RET = 0x07;
    public static final int GLOBMEASERROR_RET = 0x08;
    public static final int TYPEUNDEFIND_RET = 0x09;
    public static final int SBSFILTERERROR = 0x0A;
    public static final int SSFFILTERERROR = 0x0B;

    //repeat error codes for the exercise mode
    public static final int NULLPTR_RET_EXER = 0x65;
    public static final int BADSAMPFREQ_RET_EXER = 0x66;
    public static final int ABORT_RET_EXER = 0x67;
    public static final int BADMEDBUFFLEN_RET_EXER = 0x68;
    public static final int BADRHYBUFFLEN_RET_EXER = 0x69;
    public static final int TOOFEWQRSDETECT_RET_EXER = 0x6A; //106
    public static final int BADINIT_RET_EXER = 0x6B;
    /**
     * BADPHASE_RET_EXER through OUTOFMEMORY_RET_EXER (0x6C to 0x6F) have no resting counterpart,
     * so from here the plus-0x64 pairing no longer holds.
     */
    public static final int BADPHASE_RET_EXER = 0x6C;
    public static final int BADREFERENCE_RET_EXER = 0x6D;
    public static final int TOOFEWAVERBEATS_EXER = 0x6E;
    public static final int OUTOFMEMORY_RET_EXER = 0x6F;
    public static final int SBSFILTERERROR_EXER = 0x70;
    public static final int SSFFILTERERROR_EXER = 0x71;

    /**
     * Lies outside both the resting range (0x01 to 0x0B) and the exercise range (0x65 to 0x71).
     */
    public static final int INTERPRETERROR_RET = 0x14;

    private static final long serialVersionUID = 1L;

    /**
     * Keys are the raw numeric codes instead of the constants above, so a renumbered constant must
     * be changed here too or its message falls back to "Unknown return value".
     */
    private static final IntMap<String> RETURNVALUE_MESSAGE_MAP = new IntMap<>(20);

    static {
        // OK_RET (0x0) has no entry, so an exception carrying code 0 reports "Unknown return
        // value".
        RETURNVALUE_MESSAGE_MAP.put(0x01, "tDataPtr is NULL=not valid");
        RETURNVALUE_MESSAGE_MAP.put(0x02, "Samplefrequency is not valid");
        RETURNVALUE_MESSAGE_MAP.put(0x03, "Function was aborted by change of value of \"AbortOnChange\"");
        RETURNVALUE_MESSAGE_MAP.put(0x04, "Length of average buffer is not valid");
        RETURNVALUE_MESSAGE_MAP.put(0x05, "Length of rhythm buffer is not valid");
        RETURNVALUE_MESSAGE_MAP.put(0x06, "Not enough (<4) QRS complexes could be detected" + " " + "(flatline?)");
        RETURNVALUE_MESSAGE_MAP.put(0x07, "Invalid initialisation of a tDataPtr input");
        RETURNVALUE_MESSAGE_MAP.put(0x08, "Try to Remeasure invalid global measurement points");
        RETURNVALUE_MESSAGE_MAP.put(0x09, "Return type not exists bad call");
        RETURNVALUE_MESSAGE_MAP.put(0x0A, "Return for SBS Filter Error in reting ETM");
        RETURNVALUE_MESSAGE_MAP.put(0x0B, "Return for SSF Filter Error in reting ETM");
        RETURNVALUE_MESSAGE_MAP.put(0x65, "Exercise: tDataPtr is NULL=not valid");
        RETURNVALUE_MESSAGE_MAP.put(0x66, "Exercise: Samplefrequency is not valid");
        RETURNVALUE_MESSAGE_MAP.put(0x67, "Exercise: Function was aborted by change of value of \"AbortOnChange\"");
        RETURNVALUE_MESSAGE_MAP.put(0x68, "Exercise: Length of average buffer is not valid");
        RETURNVALUE_MESSAGE_MAP.put(0x69, "Exercise: Length of rhythm buffer is not valid");
        RETURNVALUE_MESSAGE_MAP.put(0x6A, "Exercise: Not enough (<4) QRS complexes could be detected" +
                " " + "(flatline?)");
        RETURNVALUE_MESSAGE_MAP.put(0x6B, "Exercise: Invalid initialisation of a tDataPtr input");
        RETURNVALUE_MESSAGE_MAP.put(0x6C, "Exercise: Invalid phase parameter");
        RETURNVALUE_MESSAGE_MAP.put(0x6D, "Exercise: Invalid reference beat");
        RETURNVALUE_MESSAGE_MAP.put(0x6E, "Exercise: Too few beats for incrementally averaging");
        RETURNVALUE_MESSAGE_MAP.put(0x6F, "Exercise: Unsufficient memory to proceed this function");
        RETURNVALUE_MESSAGE_MAP.put(0x70, "Return for SBS Filter Error in Exercise ETM");
        RETURNVALUE_MESSAGE_MAP.put(0x71, "Return for SSF Filter Error in Exercise ETM");
        RETURNVALUE_MESSAGE_MAP.put(0x14, "The interpretation could not start because its init failed");
    }

    private final int errorCode;
    private final ETMConfig config;

    /**
     * Default Constructor
     *
     * @param message   A message describing the error
     * @param errorCode The original native library error code
     * @param config    The config used, can be null
     */
    public ETMNativeException(final String message, final int errorCode, final ETMConfig config) {
        super(message);
        this.errorCode = errorCode;
        // A copy is kept so that later changes to the caller's config do not alter what this
        // exception reports; null is stored as null.
        this.config = (config == null) ? null : config.createCopy();
    }

    /**
     * This method can be used to access the code that has been returned by the native ETM library.
     *
     * @return The native error code
     */
    public int getErrorCode() {
        return this.errorCode;
    }

    /**
     * This method can be used to access the used ETM specific config.
     *
     * @return The ETM config. MIGHT BE NULL.
     */
    public ETMConfig getConfig() {
        return this.config;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getMessage() {
        // Builds the base message, then "ErrorCode: <n> (<text>)", then "Config: ..." on separate
        // lines; with code 6 the second line reads "ErrorCode: 6 (Not enough (<4) QRS complexes
        // could be detected (flatline?))".
        final StringBuilder errorMsg = new StringBuilder(super.getMessage());
        errorMsg.append('\n').append("ErrorCode: ").append(this.errorCode);
        errorMsg.append(" (").append(getReturnValueString(this.errorCode)).append(')');
        errorMsg.append('\n').append("Config: ");
        // Config is optional, so a null config is printed as "Not Provided" instead of the string
        // "null".
        if (this.config == null) {
            errorMsg.append("Not Provided");
        } else {
            errorMsg.append(this.config);
        }
        return errorMsg.toString();
    }

    /**
     * Retrieve the String message representation of the errorCode as returned by the library.
     *
     * @param errorCode The error code
     * @return The String representation
     */
    private String getReturnValueString(final int errorCode) {
        // Codes missing from the map yield null here, which is replaced by a fixed fallback text
        // so getMessage() never shows null.
        final String returnString = RETURNVALUE_MESSAGE_MAP.get(errorCode);
        return (returnString != null) ? returnString : "Unknown return value";
    }
}
