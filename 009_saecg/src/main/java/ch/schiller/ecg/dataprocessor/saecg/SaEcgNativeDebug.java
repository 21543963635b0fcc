/*
 * Wraps each static native method of SaEcgNativeInterface one to one, with the same name,
 * parameters and return type, and logs every call. Each method logs and then delegates, returning
 * the native result unchanged. Five methods (GetState, GetAcceptedBeats, GetRejectedBeats,
 * Control, Process) call first so that the returned value can be logged too. The class holds no
 * state and does not reorder, repeat or guard calls, so whatever call order the native library
 * needs stays the caller's duty.
 */
package ch.schiller.ecg.dataprocessor.saecg;

import com.sun.jna.Pointer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class (only used for debugging purpose) wraps all the native access of
 * SaEcgNativeInterface and logs every call.
 */
final class SaEcgNativeDebug {

    /**
     * Every message goes out at error level whatever its meaning, so the call trace appears
     * wherever error logging is enabled, even when debug or info are filtered out.
     */
    private static final Logger LOG = LoggerFactory.getLogger(SaEcgNativeDebug.class);

    /**
     * Only static delegates exist, so the private constructor keeps the class from being
     * instantiated.
     */
    private SaEcgNativeDebug() {
        //Only static methods -> no instances allowed
    }

    /**
     * The log line is written before the native call, so a call that hangs or crashes in native
     * code still leaves its name in the log.
     */
    static int LAPO_Open() {
        LOG.error("LAPO_Open");
        return SaEcgNativeInterface.LAPO_Open();
    }

    static int LAPO_IsOpen() {
        LOG.error("LAPO_IsOpen");
        return SaEcgNativeInterface.LAPO_IsOpen();
    }

    static void LAPO_Close() {
        LOG.error("LAPO_Close()");
        SaEcgNativeInterface.LAPO_Close();
    }

    static void LAPO_Init() {
        LOG.error("LAPO_Init()");
        SaEcgNativeInterface.LAPO_Init();
    }

    /**
     * The mode byte is logged as a signed decimal number, for example a byte of 0x81 shows as
     * -127.
     */
    static byte LAPO_Start(byte mode) {
        LOG.error("LAPO_Start(" + mode + ")");
        return SaEcgNativeInterface.LAPO_Start(mode);
    }

    /**
     * The error byte is passed to the native stop call exactly as given; no check or mapping
     * happens here.
     */
    static void LAPO_Stop(byte error) {
        LOG.error("LAPO_Stop(" + error + ")");
        SaEcgNativeInterface.LAPO_Stop(error);
    }

    static void LAPO_ManualBreak() {
        LOG.error("LAPO_ManualBreak()");
        SaEcgNativeInterface.LAPO_ManualBreak();
    }

    static void LAPO_SetMasterLead(int masterlead, int polarity) {
        LOG.error("LAPO_SetMasterLead(" + masterlead + "," + polarity + ")");
        SaEcgNativeInterface.LAPO_SetMasterLead(masterlead, polarity);
    }

    static void LAPO_SetMaximumBeats(int maxbeats) {
        LOG.error("LAPO_SetMaximumBeats(" + maxbeats + ")");
        SaEcgNativeInterface.LAPO_SetMaximumBeats(maxbeats);
    }

    static void LAPO_SetNoiseThreshold(float threshold) {
        LOG.error("LAPO_SetNoiseThreshold(" + threshold + ")");
        SaEcgNativeInterface.LAPO_SetNoiseThreshold(threshold);
    }

    static void LAPO_SetCorrThreshold(float threshold) {
        LOG.error("LAPO_SetCorrThreshold(" + threshold + ")");
        SaEcgNativeInterface.LAPO_SetCorrThreshold(threshold);
    }

    static void LAPO_SetCutOffFreq(int frequency) {
        LOG.error("LAPO_SetCutOffFreq(" + frequency + ")");
        SaEcgNativeInterface.LAPO_SetCutOffFreq(frequency);
    }

    static void LAPO_SetQRSOn(int qrson) {
        LOG.error("LAPO_SetQRSOn(" + qrson + ")");
        SaEcgNativeInterface.LAPO_SetQRSOn(qrson);
    }

    static void LAPO_SetQRSRef(int qrsref) {
        LOG.error("LAPO_SetQRSRef(" + qrsref + ")");
        SaEcgNativeInterface.LAPO_SetQRSRef(qrsref);
    }

    static void LAPO_SetQRSOff(int qrsoff) {
        LOG.error("LAPO_SetQRSOff(" + qrsoff + ")");
        SaEcgNativeInterface.LAPO_SetQRSOff(qrsoff);
    }

    static String LAPO_GetVersion() {
        LOG.error("LAPO_GetVersion()");
        return SaEcgNativeInterface.LAPO_GetVersion();
    }

    /**
     * The native call runs first so the log can show the raw byte and its ESaEcgState mapping from
     * fromId. The raw byte, not the enum, is returned, so callers get the same value as from
     * SaEcgNativeInterface.
     */
    static byte LAPO_GetState() {
        byte state = SaEcgNativeInterface.LAPO_GetState();
        LOG.error("LAPO_GetState(): " + state + "," + ESaEcgState.fromId(state));
        return state;
    }

    static int LAPO_GetMasterThreshold() {
        LOG.error("LAPO_GetMasterThreshold()");
        return SaEcgNativeInterface.LAPO_GetMasterThreshold();
    }

    /**
     * Logged after the call so the count shows in the trace; the value itself is returned
     * untouched.
     */
    static int LAPO_GetAcceptedBeats() {
        int accepted = SaEcgNativeInterface.LAPO_GetAcceptedBeats();
        LOG.error("LAPO_GetAcceptedBeats(): " + accepted);
        return accepted;
    }

    static int LAPO_GetRejectedBeats() {
        int rejected = SaEcgNativeInterface.LAPO_GetRejectedBeats();
        LOG.error("LAPO_GetRejectedBeats():" + rejected);
        return rejected;
    }

    static int LAPO_GetCutOffFreq() {
        LOG.error("LAPO_GetCutOffFreq()");
        return SaEcgNativeInterface.LAPO_GetCutOffFreq();
    }

    /**
     * The per-mode getters from here to LAPO_IsPathological all log the mode byte and forward it
     * unchanged to the native function of the same name.
     */
    static int LAPO_GetQRSOn(byte mode) {
        LOG.error("LAPO_GetQRSOn(" + mode + ")");
        return SaEcgNativeInterface.LAPO_GetQRSOn(mode);
    }

    static int LAPO_GetQRSRef(byte mode) {
        LOG.error("LAPO_GetQRSRef(" + mode + ")");
        return SaEcgNativeInterface.LAPO_GetQRSRef(mode);
    }

    static int LAPO_GetQRSOff(byte mode) {
        LOG.error("LAPO_GetQRSOff(" + mode + ")");
        return SaEcgNativeInterface.LAPO_GetQRSOff(mode);
    }

    static int LAPO_GetQRSDuration(byte mode) {
        LOG.error("LAPO_GetQRSDuration(" + mode + ")");
        return SaEcgNativeInterface.LAPO_GetQRSDuration(mode);
    }

    static int LAPO_GetLASDuration(byte mode) {
        LOG.error("LAPO_GetLASDuration(" + mode + ")");
        return SaEcgNativeInterface.LAPO_GetLASDuration(mode);
    }

    static int LAPO_GetRMS40ms(byte mode) {
        LOG.error("LAPO_GetRMS40ms(" + mode + ")");
        return SaEcgNativeInterface.LAPO_GetRMS40ms(mode);
    }

    static int LAPO_GetEstimatedNoise(byte mode) {
        LOG.error("LAPO_GetEstimatedNoise(" + mode + ")");
        return SaEcgNativeInterface.LAPO_GetEstimatedNoise(mode);
    }

    static int LAPO_GetHR(byte mode) {
        LOG.error("LAPO_GetHR(" + mode + ")");
        return SaEcgNativeInterface.LAPO_GetHR(mode);
    }

    static byte LAPO_IsPathological(byte mode) {
        LOG.error("LAPO_IsPathological(" + mode + ")");
        return SaEcgNativeInterface.LAPO_IsPathological(mode);
    }

    static int LAPO_GetReferenceLength() {
        LOG.error("LAPO_GetReferenceLength()");
        return SaEcgNativeInterface.LAPO_GetReferenceLength();
    }

    static int LAPO_GetAverageLength() {
        LOG.error("LAPO_GetAverageLength()");
        return SaEcgNativeInterface.LAPO_GetAverageLength();
    }

    static int LAPO_GetFilteredLength() {
        LOG.error("LAPO_GetFilteredLength()");
        return SaEcgNativeInterface.LAPO_GetFilteredLength();
    }

    /**
     * Only the lead index is logged; the returned Pointer is handed back as is and the data it
     * points to is never read or logged here.
     */
    static Pointer LAPO_GetReference(int lead) {
        LOG.error("LAPO_GetReference(" + lead + ")");
        return SaEcgNativeInterface.LAPO_GetReference(lead);
    }

    static Pointer LAPO_GetAverage(int lead) {
        LOG.error("LAPO_GetAverage(" + lead + ")");
        return SaEcgNativeInterface.LAPO_GetAverage(lead);
    }

    static Pointer LAPO_GetDeviation(int lead) {
        LOG.error("LAPO_GetDeviation(" + lead + ")");
        return SaEcgNativeInterface.LAPO_GetDeviation(lead);
    }

    static Pointer LAPO_GetFiltered(int lead) {
        LOG.error("LAPO_GetFiltered(" + lead + ")");
        return SaEcgNativeInterface.LAPO_GetFiltered(lead);
    }

    /**
     * Writes one log line per call with all three short sample values, so feeding many samples
     * through this wrapper produces as many log lines.
     */
    static byte LAPO_Sampling(short x, short y, short z) {
        LOG.error("LAPO_Sampling(" + x + "," + y + "," + z + ")");
        return SaEcgNativeInterface.LAPO_Sampling(x, y, z);
    }

    /**
     * Like LAPO_GetState, the result is fetched before logging so the returned byte appears in the
     * trace.
     */
    static byte LAPO_Control() {
        byte control = SaEcgNativeInterface.LAPO_Control();
        LOG.error("LAPO_Control(): " + control);
        return control;
    }

    /**
     * The processing result byte is logged after the native call returns and then returned
     * unchanged.
     */
    static byte LAPO_Process() {
        byte process = SaEcgNativeInterface.LAPO_Process();
        LOG.error("LAPO_Process(): " + process);
        return process;
    }

}
