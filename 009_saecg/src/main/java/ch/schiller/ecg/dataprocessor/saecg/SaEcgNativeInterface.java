/*
 * Binds the static native methods of this class to the SAECG native library through JNA direct
 * mapping. When the class is loaded, its static initializer extracts the library from the jar's
 * resources, then Native.register links each native method to the exported function of the same
 * name. This runs once, before any method here can be called. An Exception during registration is
 * logged, not rethrown, so the class still loads, and an unlinked native method then fails only
 * when it is called.
 */
package ch.schiller.ecg.dataprocessor.saecg;

import ch.schiller.commons.platform.LibraryExtractor;

import com.sun.jna.Native;
import com.sun.jna.Pointer;

import org.slf4j.LoggerFactory;

/**
 * The java native interface to the compiled version of SAECG. The library is
 * extracted from the jar and registered when this class is loaded.
 */
final class SaEcgNativeInterface {

    static {
        // The name returned by the extractor, not the literal "SAECG", is what gets registered.
        String libraryName = LibraryExtractor.extractNativeLibraryFromJar(
                SaEcgNativeInterface.class.getClassLoader(),
                "ch/schiller/ecg/dataprocessor/saecg",
                "SAECG");
        // Only Exception is caught; an Error such as UnsatisfiedLinkError thrown by registration
        // leaves the static initializer and fails class loading.
        try {
            Native.register(libraryName);
        } catch (Exception ex) {
            LoggerFactory.getLogger(SaEcgNativeInterface.class)
                    .error("Error while registring native library", ex);
        }
    }

    private SaEcgNativeInterface() {

    }

    /**
     * JNA maps Java byte, short, int and float to 8, 16, 32 bit integers and 32 bit float in C, so
     * parameter and return types must match the native signatures exactly.
     */
    static native int LAPO_Open();

    static native int LAPO_IsOpen();

    static native void LAPO_Close();

    static native void LAPO_Init();

    static native byte LAPO_Start(byte mode);

    static native void LAPO_Stop(byte error);

    static native void LAPO_ManualBreak();

    static native void LAPO_SetMasterLead(int masterlead,
            int polarity);

    static native void LAPO_SetMaximumBeats(int maxbeats);

    static native void LAPO_SetNoiseThreshold(float threshold);

    static native void LAPO_SetCorrThreshold(float threshold);

    static native void LAPO_SetCutOffFreq(int frequency);

    static native void LAPO_SetQRSOn(int qrson);

    static native void LAPO_SetQRSRef(int qrsref);

    static native void LAPO_SetQRSOff(int qrsoff);

    /**
     * JNA converts the returned native C string into a Java String.
     */
    static native String LAPO_GetVersion();

    static native byte LAPO_GetState();

    static native int LAPO_GetMasterThreshold();

    static native int LAPO_GetAcceptedBeats();

    static native int LAPO_GetRejectedBeats();

    static native int LAPO_GetCutOffFreq();

    static native int LAPO_GetQRSOn(byte mode);

    static native int LAPO_GetQRSRef(byte mode);

    static native int LAPO_GetQRSOff(byte mode);

    static native int LAPO_GetQRSDuration(byte mode);

    static native int LAPO_GetLASDuration(byte mode);

    static native int LAPO_GetRMS40ms(byte mode);

    static native int LAPO_GetEstimatedNoise(byte mode);

    static native int LAPO_GetHR(byte mode);

    static native byte LAPO_IsPathological(byte mode);

    static native int LAPO_GetReferenceLength();

    static native int LAPO_GetAverageLength();

    static native int LAPO_GetFilteredLength();

    /**
     * The returned Pointer is a raw native address with no size attached, so whoever reads it must
     * supply the element count.
     */
    static native Pointer LAPO_GetReference(int lead);

    static native Pointer LAPO_GetAverage(int lead);

    static native Pointer LAPO_GetDeviation(int lead);

    static native Pointer LAPO_GetFiltered(int lead);

    static native byte LAPO_Sampling(short x, short y, short z);

    static native byte LAPO_Control();

    static native byte LAPO_Process();

}
