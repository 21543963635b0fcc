package ch.schiller.ecg.dataprocessor.spdi;

import ch.schiller.ecg.data.EResolution;
import ch.schiller.ecg.data.sample.IImmutableSampleList2D;
import ch.schiller.ecg.data.sample.ISampleList2D;
import ch.schiller.ecg.data.sample.meta.SamplingFrequency;

import java.io.Closeable;

/**
 * Extends Closeable because every instance owns a native SPDI object that close releases.
 */
public interface ISPDILibrary extends Closeable {
    /**
     * Set all of these before init; init reads the fields and passes them to the native library.
     */
    void setFlowSamplingFrequency(SamplingFrequency flowSamplingFrequency);

    void setFlowAmplitudeResolution(EResolution flowAmplitudeResolution);

    void setOutputSamplingFrequency(SamplingFrequency outputSamplingFrequency);

    void setOutputAmplitudeResolution(EResolution outputAmplitudeResolution);

    /**
     * The trial number and test length also size the internal buffers, so they must be final
     * before init.
     */
    void setMaxTrialNumber(int maxTrialNumber);

    /**
     * @param maxTestLength in s
     */
    void setMaxTestLength(int maxTestLength);

    /**
     * @param temperature in 0.1 °C, 0 if not known
     */
    void setTemperature(int temperature);

    /**
     * @param humidity in %, 0 if not known
     */
    void setHumidity(int humidity);

    /**
     * @param altitude in m, 0 if not known
     */
    void setAltitude(int altitude);

    /**
     * @param relativePressure in hPa, 0 if not known
     */
    void setRelativePressure(int relativePressure);

    /**
     * @param absolutePressure in hPa, 0 if not known
     */
    void setAbsolutePressure(int absolutePressure);

    /**
     * @param referenceVolume in 1e-4l, 0 if not known
     */
    void setReferenceVolume(int referenceVolume);

    /**
     * Restores every setting to its default and clears the initialized flag, so init may be called
     * again.
     */
    void reset();

    /**
     * Calling init twice without reset throws IllegalStateException.
     */
    void init();

    /**
     * Returns false when the native call rejects the data; the data is then not stored or
     * processed.
     */
    boolean loadFlowData(ISampleList2D flowData, boolean review);

    boolean appendFlowData(ISampleList2D flowData);

    /**
     * Pass complete as true once no more data will follow for this test.
     */
    void processData(boolean complete);

    ISampleList2D getInputData();

    IImmutableSampleList2D getOutputData(boolean invertVolume);

    /**
     * @param idx     first sample in whole data, not relative to test start
     * @param length  = number of samples to return
     * @param invertVolume Set to true to invert volume signal.
     * @return samples array filled with data.
     */
    IImmutableSampleList2D getOutputData(boolean invertVolume, int idx, int length);

    /**
     * You can get the first volume sample point from {@link ISPDILibrary#getOutputData(boolean)}.
     *
     * @param invertVolume "true" if you want to get the inverted volume value. "false" otherwise.
     * @return start offset of volume curve, 0 if SPDI is not initialized or no data is loaded.
     */
    int getVolumeStartOffset(boolean invertVolume);

    /**
     * Returns the breath count the native library has found so far.
     */
    int getBreathCount();
}
