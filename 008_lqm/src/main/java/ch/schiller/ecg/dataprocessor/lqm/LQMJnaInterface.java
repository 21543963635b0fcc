package ch.schiller.ecg.dataprocessor.lqm;

import ch.schiller.commons.platform.LibraryExtractor;

import com.sun.jna.Native;
import com.sun.jna.Pointer;

import java.nio.Buffer;

/**
 * JNA direct mapping of the native LQM library; every instance method here calls straight into
 * native code.
 */
final class LQMJnaInterface {

    static {
        // The native library is unpacked from the jar first, because registration needs a file the
        // loader can open.
        String extractedLib = LibraryExtractor.extractNativeLibraryFromJar(LQMJnaInterface.class.getClassLoader(),
                "ch/schiller/ecg/dataprocessor/lqm", "LQMLib");
        try {
            // Binds every native method in this class to the extracted library; this happens once,
            // when the class is initialized.
            Native.register(extractedLib);
        } catch (Exception e) {
            ExceptionInInitializerError error = new ExceptionInInitializerError(
                    "Error while registring native LQM library");
            error.initCause(e);
            throw error;
        }
    }

    /**
     * Allocate library resources
     *
     * @return status code of the allocation
     */
    native int LQM_Open();

    /**
     * Release library resources
     */
    native void LQM_Close();

    /**
     * Creation of the module handle
     *
     * @return handle to the LQM module
     */
    native Pointer LQM_Construct();

    /**
     * Removal of the LQM module
     *
     * @param pSPLib08 handle to the LQM module
     */
    native void LQM_Destruct(Pointer pSPLib08);

    /**
     * Initialization of the LQM module (clear buffers)
     *
     * @param pSPLib08 handle to the LQM module
     */
    native void LQM_Init(Pointer pSPLib08);

    /**
     * Set the number of leads to the LQM module
     *
     * @param pSPLib08 handle to the LQM module
     * @param number   of leads
     */
    native void LQM_SetLeadNumber(Pointer pSPLib08, int number);

    /**
     * Set the types of leads to the LQM module
     *
     * @param pSPLib08 handle to the LQM module
     * @param leadType lead types defined by the constants LQM_LEAD_xx. It must include the
     *                 corresponding number of lead types as in LQM_SetLeadNumber().
     * @param number   of leads
     */
    native void LQM_SetLeadType(Pointer pSPLib08, int[] leadType, int number);

    /**
     * Inform the LQM module about lead disconnection
     *
     * @param pSPLib08 handle to the LQM module
     * @param leadOff  lead disconnection information for each lead.
     *                 If the value is different than zero, the lead is disconnected.
     * @param number   of leads
     */
    native void LQM_SetLeadOff(Pointer pSPLib08, Buffer leadOff, int number);

    /**
     * Set the number of samples per lead to the LQM module
     *
     * @param pSPLib08 handle to the LQM module
     * @param number   of samples per lead
     */
    native void LQM_SetSampleNumber(Pointer pSPLib08, int number);

    /**
     * Set the sampling time to the LQM module
     *
     * @param pSPLib08     handle to the LQM module
     * @param samplingTime value in microseconds
     */
    native void LQM_SetSamplingTime(Pointer pSPLib08, int samplingTime);

    /**
     * Set the amplitude resolution of the ECG in nV per bit
     * to the LQM module
     *
     * @param pSPLib08   handle to the LQM module
     * @param resolution value in nanovolts
     */
    native void LQM_SetAmplitudeResolution(Pointer pSPLib08, int resolution);

    /**
     * Set the downsampling factor, which is used to lower the processing load.
     *
     * @param pSPLib08 handle to the LQM module
     * @param number   of the downsample factor
     */
    native void LQM_SetDownsampleFactor(Pointer pSPLib08, int number);

    /**
     * Set the way of processing the data
     *
     * @param pSPLib08 handle to the LQM module
     * @param mode     processing mode
     */
    native void LQM_SetProcessingMode(Pointer pSPLib08, int mode);

    /**
     * Set the bias of correlation in amount of percent above the median.
     *
     * @param pSPLib08 handle to the LQM module
     * @param bias     correlation bias in the amount of percent above the median
     */
    native void LQM_SetCorrelationBias(Pointer pSPLib08, int bias);

    /**
     * Set the offset threshold parameter.
     *
     * @param pSPLib08  handle to the LQM module
     * @param threshold offset threshold parameter
     */
    native void LQM_SetOffsetThreshold(Pointer pSPLib08, int threshold);

    /**
     * API for getting the revision of the LQM library.
     *
     * @return the version string
     */
    native String LQM_GetVersion();

    /**
     * This function obtains the internal state of the LQM module
     *
     * @param pSPLib08 handle to the LQM module
     * @return internal state
     */
    native byte LQM_GetState(Pointer pSPLib08);

    /**
     * This function obtains the error number.
     *
     * @param pSPLib08 handle to the LQM module
     * @return number of the error produced.
     */
    native byte LQM_GetError(Pointer pSPLib08);

    /**
     * This function provides the current status of complete ECG signal after applying particular
     * processing algorithm.
     *
     * @param pSPLib08 handle to the LQM module
     * @return value 0 is for bad status or 1 for good status.
     */
    native int LQM_GetGlobStatus(Pointer pSPLib08);

    /**
     * This function should be called only if status returned by
     * LQM_GetGlobStatus() is value 1 (good status). This function is used to obtain the
     * numeric quality value.
     *
     * @param pSPLib08 handle to the LQM module
     * @return quality value
     */
    native int LQM_GetGlobQuality(Pointer pSPLib08);

    /**
     * This function is used for obtainment of information indicating
     * that electrodes were not placed or were misplaced
     *
     * @param pSPLib08 handle to the LQM module
     * @return bit mask where each bit indicates particular electrode misplacement.
     */
    native int LQM_GetGlobMisplacement(Pointer pSPLib08);

    /**
     * This function provides the signal level for each input channel
     *
     * @param pSPLib08 handle to the LQM module
     * @return pointer to the first element of the array with SignalLevel for each lead
     */
    native Pointer LQM_GetSignalLevel(Pointer pSPLib08);

    /**
     * This function provides the DC offset for each input channel
     *
     * @param pSPLib08 handle to the LQM module
     * @return pointer to the first element of the array with offset levels for each lead
     */
    native Pointer LQM_GetOffsetLevel(Pointer pSPLib08);

    /**
     * This function provides the IBN for each input channel
     *
     * @param pSPLib08 handle to the LQM module
     * @return pointer to the first element of the array with Inband Noise for each lead
     */
    native Pointer LQM_GetInbandNoiseLevel(Pointer pSPLib08);

    /**
     * This function provides the BLN for each input channel
     *
     * @param pSPLib08 handle to the LQM module
     * @return pointer to the first element of the array with Baseline Noise for each lead
     */
    native Pointer LQM_GetBaselineNoiseLevel(Pointer pSPLib08);

    /**
     * This function provides SN level for each input channel
     *
     * @return pointer to the first element of the array with Spike Noise
     *         for each lead
     */
    native Pointer LQM_GetSpikeNoiseLevel(Pointer pSPLib08);

    /**
     * This function is used for obtainment of information about particular
     * lead and the lead status after applying particular processing algorithm
     *
     * @param pSPLib08 handle to the LQM module
     * @return pointer to the first element of the array with status information for each lead
     */
    native Pointer LQM_GetLeadStatus(Pointer pSPLib08);

    /**
     * This function should be called only if status returned by LQM_GetLeadStatus() is equal
     * to one.
     * This function is used to get corresponding quality numeric value for particular channel.
     *
     * @param pSPLib08 handle to the LQM module
     * @return pointer to the first element of the array with quality information for each lead
     */
    native Pointer LQM_GetLeadQuality(Pointer pSPLib08);

    /**
     * This is used for obtaining information about every lead that was
     * turned on or off at the sampling moment.
     *
     * @param pSPLib08 handle to the LQM module
     * @return pointer to the first element of the array with status information for each lead
     */
    native Pointer LQM_GetLeadOffOut(Pointer pSPLib08);

    /**
     * This function is used for obtainment of electrode misplacement
     * information.
     *
     * @param pSPLib08 handle to the LQM module
     * @return pointer to the first element of the array with misplacement
     *         information for each electrode
     */
    native Pointer LQM_GetElectrodeMisplacement(Pointer pSPLib08);

    /**
     * Count of entries in the array returned by LQM_GetMisplacedElectrode; that array is read with
     * this length.
     */
    native int LQM_GetMisplacedElectrodeNumber(Pointer pSPLib08);

    /**
     * This function is used for obtainment of electrode misplacement
     * information.
     *
     * @param pSPLib08 handle to the LQM module
     * @return pointer to the first element of the array with misplaced
     *         electrode IDs
     */
    native Pointer LQM_GetMisplacedElectrode(Pointer pSPLib08);

    /**
     * Algorithm input for the short interval processing with no history
     *
     * @param pSPLib08           handle to the LQM module
     * @param samples            the data samples, one value per channel for each sample,
     *                           stored channel after channel.
     * @param pacemakerPulseMask pacemaker information for the passed samples.
     * @return 0 if no error occurred
     */
    native byte LQM_SamplingShort(Pointer pSPLib08, Buffer samples, byte pacemakerPulseMask);

    /**
     * Algorithm input for the long interval processing with history
     *
     * @param pSPLib08           handle to the LQM module
     * @param samples            the data samples, one value per channel for each sample,
     *                           stored channel after channel.
     * @param pacemakerPulseMask pacemaker information for the passed samples.
     * @return 0 if no error occurred
     */
    native byte LQM_SamplingLong(Pointer pSPLib08, Buffer samples, byte pacemakerPulseMask);

    /**
     * Algorithm control
     *
     * @param pSPLib08 handle to the LQM module
     * @return the internal processing state
     */
    native byte LQM_Control(Pointer pSPLib08);

}
