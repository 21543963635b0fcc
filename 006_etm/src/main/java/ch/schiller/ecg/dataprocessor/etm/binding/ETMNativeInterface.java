package ch.schiller.ecg.dataprocessor.etm.binding;

import ch.schiller.commons.platform.LibraryExtractor;

import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.NativeLongByReference;
import com.sun.jna.ptr.ShortByReference;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;

import org.slf4j.LoggerFactory;

/**
 * JNA interface mapping to the native library.
 * This class is only used internally for binding to the native library calls.
 */
final class ETMNativeInterface {

    static {
        // The library is extracted from the jar before registration because Native.register needs
        // a name it can load from the file system.
        final String libraryName = LibraryExtractor.extractNativeLibraryFromJar(
                ETMNativeInterface.class.getClassLoader(), "ch/schiller/ecg/dataprocessor/etm", "ETM");
        // A failed registration is only logged, not rethrown, so class initialisation still
        // succeeds; every native method below will then fail when it is first called.
        try {
            Native.register(libraryName);
        } catch (final Exception ex) {
            // Only Exception is caught, so an Error such as UnsatisfiedLinkError raised during
            // registration still propagates and class initialisation fails.
            LoggerFactory.getLogger(ETMNativeInterface.class).error("Error while registring native library", ex);
        }
    }

    /**
     * Private constructor.
     */
    private ETMNativeInterface() {
        // Class should not be instantiated
    }

    /**
     * Open the native interface.
     *
     * @return Status code of the native call
     */
    static native int ETM_Open();

    /**
     * Check whether open worked.
     *
     * @return <code>true</code> if open was successful
     */
    static native boolean ETM_IsOpen();

    /**
     * Close the native interface.
     */
    static native void ETM_Close();

    /**
     * Open an ETM instance.
     *
     * @return A pointer on the native instance.
     */
    static native Pointer OpenETMIntf();

    /**
     * Close an ETM instance.
     *
     * @param eptTDPST
     * @return A byte as return value.
     */
    static native byte CloseETMIntf(Pointer eptTDPST);

    /**
     * Reset an ETM instance.
     *
     * @param eptTDPST
     * @return A byte as return value.
     */
    static native byte ResetETM(Pointer eptTDPST);

    /**
     * Set the data parameters of an ETM instance.
     *
     * @param eptTDPST
     * @param nSamplingRate
     * @param nLeadCount
     * @return A byte as return value.
     */
    static native byte SetETMData(Pointer eptTDPST, short nSamplingRate, short nLeadCount);

    /**
     * Get the version information of the library.
     *
     * @param nSize
     * @param pcVersion
     * @return A byte as return value.
     */
    static native byte VerionInfoETM(NativeLongByReference nSize, ByteBuffer pcVersion);

    /**
     * Get global meas ETM.
     *
     * @param eptTDPST
     * @param tnParameter
     * @return An integer as return value.
     */
    static native int GetGlobMeasETM(Pointer eptTDPST, int tnParameter);

    /**
     * Get lead-specific measurement data.
     *
     * @param eptTDPST    Native instance to be used for the operation.
     * @param nAvRhyFlag  Determine the source data, either average or rhythm leads
     * @param tnMeasId    Measurement group
     * @return A integer as return value.
     */
    static native int GetLeadMeasETMNew(Pointer eptTDPST, int nAvRhyFlag, int tnMeasId);

    /**
     * Set global meas ETM.
     *
     * @param eptTDPST
     * @param tnParameter
     * @param value
     * @return An integer as return value.
     */
    static native int ETM_SetGlobMeas(Pointer eptTDPST, int tnParameter, int value);

    /**
     * Get the median samples of a lead.
     *
     * @param eptTDPST
     * @param lead
     * @return Reference on the lead samples.
     */
    static native ShortByReference GetMedianLeadsETM(Pointer eptTDPST, short lead);

    /**
     * Get the median P samples of a lead.
     *
     * @param eptTDPST
     * @param lead
     * @return Reference on the lead samples.
     */
    static native ShortByReference GetMedianPLeadsETM(Pointer eptTDPST, short lead);

    /**
     * Get the VA rhythm samples of a lead.
     *
     * @param eptTDPST
     * @param lead
     * @return Reference on the lead samples.
     */
    static native ShortByReference GetETMRhythmVA(Pointer eptTDPST, short lead);

    /**
     * Get the AA rhythm samples of a lead.
     *
     * @param eptTDPST
     * @param lead
     * @return Reference on the lead samples.
     */
    static native ShortByReference GetETMRhythmAA(Pointer eptTDPST, short lead);

    /**
     * Get  interpretation code.
     *
     * @param eptTDPST Native instance to be used for the operation.
     * @return A reference on the interpretation codes.
     */
    static native ShortByReference GetInterpCodeETM(Pointer eptTDPST);

    /**
     * Get the address of a native data block.
     *
     * @param eptTDPST
     * @param DataType
     * @return A pointer on the data.
     */
    static native Pointer GetDataAddress(Pointer eptTDPST, short DataType);

    /**
     * Set rhythm samples.
     *
     * @param eptTDPST
     * @param eptRhythmData
     * @param count
     * @return A byte as return value.
     */
    static native byte SetETMRhythm(Pointer eptTDPST, ShortBuffer eptRhythmData, short count);

    /**
     * Set rhythm samples in int format.
     *
     * @param eptTDPST
     * @param eptRhythmData
     * @param count
     * @return A byte as return value.
     */
    static native byte SetETMRhythmLong(Pointer eptTDPST, IntBuffer eptRhythmData, short count);

    /**
     * Set median lead samples.
     *
     * @param eptTDPST
     * @param eptAvLead
     * @param count
     * @return A byte as return value.
     */
    static native byte SetMedianLeadsETM(Pointer eptTDPST, ShortBuffer eptAvLead, short count);

    /**
     * Measure resting ECG.
     *
     * @param eptTDPST
     * @return A byte as return value.
     */
    static native byte MeasRestETM(Pointer eptTDPST);

    /**
     * Remeasure resting ECG.
     *
     * @param eptTDPST
     * @param tQST
     * @param tQTCST
     * @param MidTST
     * @param tBPMST
     * @param tQTSt
     * @return A byte as return value.
     */
    static native byte ReMeasRestETM(Pointer eptTDPST, short tQST, short tQTCST, short MidTST, short tBPMST, short tQTSt);


    /**
     * Exercise test within etm
     *
     * @param tntPhase the exercise phase
     * @param eptTDPST Native instance to be used for the operation.
     * @return error code that occurred or OK if no error occured during processing.
     */
    static native int ExerciseTestETM(short tntPhase, Pointer eptTDPST);

    /**
     * Sets low result of criterion on global.
     *
     * @param eptTDPST Native instance to be used for the operation.
     * @param nGlobalCode
     * @param nLowValue
     */
    static native int ETM_SetGlobLow(Pointer eptTDPST, int nGlobalCode, int nLowValue);

    /**
     * Sets high result of criterion on global.
     *
     * @param eptTDPST Native instance to be used for the operation.
     * @param nGlobalCode
     * @param nHighValue
     */
    static native int ETM_SetGlobHigh(Pointer eptTDPST, int nGlobalCode, int nHighValue);

    /**
     * Sets low result of criterion on lead.
     *
     * @param eptTDPST Native instance to be used for the operation.
     * @param nLeadCode
     * @param nOffset
     * @param nLowValue
     */
    static native int ETM_SetLeadLow(Pointer eptTDPST, int nLeadCode, int nOffset, int nLowValue);

    /**
     * Sets high result of criterion on lead.
     *
     * @param eptTDPST Native instance to be used for the operation.
     * @param nLeadCode
     * @param nOffset
     * @param nHighValue
     */
    static native int ETM_SetLeadHigh(Pointer eptTDPST, int nLeadCode, int nOffset, int nHighValue);

}
