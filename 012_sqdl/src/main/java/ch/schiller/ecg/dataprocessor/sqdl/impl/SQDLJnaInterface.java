/*
 * Binds the native SQDL library through JNA direct mapping. The static initializer extracts the
 * library from the jar and registers it on first use of the class. A failure there becomes an
 * ExceptionInInitializerError, which leaves the class unusable for the rest of the run. Most
 * functions return an int status and take the instance Pointer filled by SQDL_Create.
 */
package ch.schiller.ecg.dataprocessor.sqdl.impl;

import ch.schiller.commons.platform.LibraryExtractor;

import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.Structure;
import com.sun.jna.ptr.DoubleByReference;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

import java.util.Arrays;
import java.util.List;

class SQDLJnaInterface {

    static {
        final String libraryName = LibraryExtractor.extractNativeLibraryFromJar(SQDLJnaInterface.class.getClassLoader(), "ch/schiller/ecg/dataprocessor/sqdl", "SQDL");
        try {
            // Binds each static native method below to the library symbol of the same name.
            Native.register(libraryName);
        } catch (Exception ex) {
            ExceptionInInitializerError error = new ExceptionInInitializerError("Error while registring native SQDL library");
            // Keeps the original JNA exception as the cause so the load error stays visible.
            error.initCause(ex);
            throw error;
        }
    }

    static native int SQDL_GetVersion(byte[] version);

    static native int SQDL_Create(PointerByReference inst);

    static native int SQDL_Destroy(PointerByReference inst);

    static native int SQDL_Reset(Pointer inst);

    static native int SQDL_ResetStates(Pointer inst);

    static native int SQDL_SetNbrOfLeads(Pointer inst, int nbrOfLeads);

    static native int SQDL_SetNbrOfSmpls(Pointer inst, int nbrOfSmpls);

    static native int SQDL_SetAverRRIntervals(Pointer inst, int aveRRIntervals);

    static native int SQDL_SetMode(Pointer inst, int mode);

    static native int SQDL_SetAlgorithm(Pointer inst, int algorithm, int ver, int inv);

    static native int SQDL_GetDelay(Pointer inst, int type, IntByReference delay);

    static native int SQDL_Init(Pointer inst);

    static native int SQDL_ProcessOnline(Pointer inst, EcgDataStruct.ByReference data);

    static native int SQDL_GetHR(Pointer inst, DoubleByReference hr);

    /**
     * Returns a data block allocated on the native side for the given maximum leads and samples.
     */
    static native EcgDataStruct.ByReference SQDLED_Create(int maxNbrOfLeads, int maxNbrOfSmpls);

    static native void SQDLED_Destroy(EcgDataStructPointer data);

    /**
     * A wrapper whose only field is a one-element array of structure references. JNA lays this out
     * as a single pointer, so SQDLED_Destroy receives a pointer to the data block pointer.
     */
    public static class EcgDataStructPointer extends Structure implements Structure.ByReference {

        public EcgDataStruct.ByReference struct[] = new EcgDataStruct.ByReference[1];

        @Override
        protected List<String> getFieldOrder() {
            return Arrays.asList("struct");
        }

    }
}
