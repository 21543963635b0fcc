/*
 * Holds bit flags for a test record state word, to be tested with bitwise AND.
 */
package ch.schiller.ecg.dataprocessor.spdi;

public final class SPDIConstants {

    // SPIRODATA - RestStates
    public static final int SPDI_TSTAT_NEWDATA = 0x00000001;
    public static final int SPDI_TSTAT_START_OK = 0x00000002;
    public static final int SPDI_TSTAT_EOTT_OK = 0x00000004;
    public static final int SPDI_TSTAT_EOTV_OK = 0x00000008;
    /**
     * Error flags start at 0x100 and warning flags sit in the top byte, so one state word can hold
     * several at once.
     */
    public static final int SPDI_TSTAT_ERROR = 0x00000100;
    public static final int SPDI_TSTAT_ERR_RANGE = 0x00000200;
    public static final int SPDI_TSTAT_ERR_SHDUR = 0x00000400;
    public static final int SPDI_TSTAT_ERR_BREATH = 0x00000800;
    public static final int SPDI_TSTAT_ERR_OFFSET = 0x00001000;
    public static final int SPDI_TSTAT_WRN_LIF = 0x01000000;
    public static final int SPDI_TSTAT_WRN_VRFY = 0x02000000;

    private SPDIConstants() {
        //Must not be instantiated
    }
}
