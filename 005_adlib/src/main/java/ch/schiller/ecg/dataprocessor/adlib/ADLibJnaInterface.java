/*
 * Declares the native ADLib entry points and binds them through JNA direct mapping when the class
 * is first loaded. The static initializer extracts the library from the jar resources and
 * registers it. If registration fails it throws an ExceptionInInitializerError carrying the cause,
 * and the JVM then refuses later use of the class. Every per-detector call takes the opaque
 * Pointer returned by ADL_Construct. ADLibNative drives the order: open, construct, init,
 * settings, start, then sampling, and finally stop, destruct and close.
 */
package ch.schiller.ecg.dataprocessor.adlib;

import ch.schiller.commons.platform.LibraryExtractor;

import com.sun.jna.Native;
import com.sun.jna.Pointer;

import java.nio.IntBuffer;

class ADLibJnaInterface {

    static {
        // Extraction must finish before registration, because Native.register loads the library by
        // the name returned here.
        String libraryName = LibraryExtractor.extractNativeLibraryFromJar(ADLibJnaInterface.class.getClassLoader(),
                                                                          "ch/schiller/ecg/dataprocessor/adlib",
                                                                          "ADLib12");
        try {
            // Binds each static native method of this class to the library symbol of the same
            // name.
            Native.register(libraryName);
        } catch (Exception ex) {
            ExceptionInInitializerError error = new ExceptionInInitializerError("Error while registring native ADLib library");
            error.initCause(ex);
            throw error;
        }
    }

    private ADLibJnaInterface() {
        //Hide constructor
    }

    /**
     * Library-wide open and its check come before ADL_Construct, and ADL_Close is called only
     * after the handle has been destructed.
     */
    static native int ADL_Open();

    static native int ADL_IsOpen();

    static native void ADL_Init(Pointer adlib);

    static native byte ADL_Start(Pointer adlib, byte leadCount);

    static native void ADL_Stop(Pointer adlib, int stopMode);

    static native Pointer ADL_Construct();

    static native void ADL_Destruct(Pointer adlib);

    static native void ADL_Close();

    static native String ADL_GetVersion();

    static native void ADL_SetLeadNumber(Pointer adlib, int leadNumber);

    /**
     * The buffer holds leadCount ints; callers pass direct, native-order buffers positioned at
     * zero.
     */
    static native void ADL_SetQRSLeads(Pointer adlib, IntBuffer leads, int leadCount);

    static native void ADL_SetVFLeads(Pointer adlib, IntBuffer leads, int leadCount);

    static native void ADL_SetAFLeads(Pointer adlib, IntBuffer leads, int leadCount);

    static native void ADL_SetVCGLeads(Pointer adlib, IntBuffer leads, int leadCount);

    static native void ADL_SetSamplingTime(Pointer adlib, int samplingTime);

    static native void ADL_SetAmplitudeResolution(Pointer adlib, int resolution);

    static native void ADL_SetAverRRIntervals(Pointer adlib, int averRRIntervals);

    static native void ADL_SetVFIBDetection(Pointer adlib, int enabled);

    static native void ADL_SetVFIBAlgorithm(Pointer adlib, int algorithm);

    static native void ADL_SetASYSDetection(Pointer adlib, int enabled);

    static native void ADL_SetRHYTDetection(Pointer adlib, int enabled);

    static native void ADL_SetHRVTachyLimit(Pointer adlib, int limit);

    static native void ADL_SetSTMeasurementPoint(Pointer adlib, int point);

    static native void ADL_SetProcessingMode(Pointer adlib, int mode);

    static native int ADL_GetVEBR(Pointer adlib);

    /**
     * Takes one sample per lead for a single time step, given as ints in the buffer.
     */
    static native byte ADL_SamplingLong(Pointer adlib, IntBuffer samples, byte noPacemaker);

    static native byte ADL_Control(Pointer adlib);

    static native byte ADL_GetTriggerStatus(Pointer adlib);

    static native int ADL_GetNotation(Pointer adlib);

    static native int ADL_GetBeatType(Pointer adlib);

    static native int ADL_GetNotaTime(Pointer adlib);

    static native int ADL_GetHR(Pointer adlib);

    static native byte ADL_Process(Pointer adlib);

    static native byte ADL_GetReportStatus(Pointer adlib);

}
