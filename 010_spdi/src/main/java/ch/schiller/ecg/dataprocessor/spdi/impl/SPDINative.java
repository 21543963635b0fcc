/*
 * Wraps one native SPDI object and the native library that all instances share, which the first
 * instance opens and the last one to close shuts. Setters only store values; init pushes them to
 * the native object, calls the subclass hook initSettings, then allocates direct buffers sized for
 * the longest test. loadFlowData and appendFlowData copy flow to native memory, keep a Java copy
 * and call the subclass processData. getOutputData reads flow and volume back, and reset restores
 * defaults so init can run again.
 */
package ch.schiller.ecg.dataprocessor.spdi.impl;

import ch.schiller.ecg.data.EECGSignal;
import ch.schiller.ecg.data.EResolution;
import ch.schiller.ecg.data.sample.IImmutableSampleList2D;
import ch.schiller.ecg.data.sample.ISampleList2D;
import ch.schiller.ecg.data.sample.ImmutableSampleList2D;
import ch.schiller.ecg.data.sample.MutableSampleArray2D;
import ch.schiller.ecg.data.sample.meta.EPowerlineFilter;
import ch.schiller.ecg.data.sample.meta.Resolution;
import ch.schiller.ecg.data.sample.meta.SamplingFrequency;
import ch.schiller.ecg.data.sample.meta.SignalBandwidthFactory;
import ch.schiller.ecg.data.sample.meta.SignalMetaData2D;
import ch.schiller.ecg.dataprocessor.spdi.ISPDILibrary;
import ch.schiller.ecg.dataprocessor.spdi.model.ESPDIReturnCode;

import com.sun.jna.Pointer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.util.Arrays;
import java.util.stream.Collectors;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public abstract class SPDINative implements ISPDILibrary {
    private static final SamplingFrequency DEFAULT_SAMPLING_FREQUENCY = SamplingFrequency.fromHertz(200.0);
    /**
     * Shared by all instances and changed only while holding the SPDINative.class lock, so the
     * library is opened once and closed after the last instance closes.
     */
    private static int openInstanceCount;
    /**
     * Native handle of this instance, passed to every SPDI call; created in the constructor and
     * freed in close.
     */
    protected final Pointer spdiObject;
    /**
     * Java copy of the flow samples loaded or appended since the last load; null until the first
     * successful one, and read by getOutputData for sample states.
     */
    private MutableSampleArray2D inputData;
    /**
     * Most settings below reach native code only during init; maxTestLength is also read when
     * inputData is first created.
     */
    private SamplingFrequency flowSamplingFrequency = DEFAULT_SAMPLING_FREQUENCY;
    private EResolution flowAmplitudeResolution = EResolution.MILLI;
    private SamplingFrequency outputSamplingFrequency = DEFAULT_SAMPLING_FREQUENCY;
    private EResolution outputAmplitudeResolution = EResolution.MILLI;
    private int maxTrialNumber = 5;
    private int maxTestLength = 60;
    private int temperature;
    private int humidity;
    private int altitude;
    private int relativePressure;
    private int absolutePressure;
    private int referenceVolume;
    private boolean closed;
    /**
     * Set at the end of a successful init and cleared by reset; a second init without reset
     * throws.
     */
    private boolean initiated;
    private SignalMetaData2D outputMetaData;
    /**
     * Samples per buffer: flow rate in Hz times maxTestLength, e.g. 200 Hz × 60 s = 12000 samples,
     * 48000 bytes per buffer.
     */
    private int dataBufferLength;
    /**
     * Direct buffers in native byte order that native calls write into or read from; the flow
     * buffer serves both input and output.
     */
    private IntBuffer flowDataBuffer;
    private IntBuffer volumeDataBuffer;
    private IntBuffer invertedVolumeDataBuffer;

    /**
     * An error from SPDI_Open throws before the count changes; the native object is created after
     * the lock is released.
     */
    public SPDINative() {
        synchronized (SPDINative.class) {
            if (!SPDINativeInterface.SPDI_IsOpen()) {
                checkReturnCode(SPDINativeInterface.SPDI_Open());
            }
            openInstanceCount++;
        }
        this.spdiObject = SPDINativeInterface.SPDI_Create();
    }

    public final SamplingFrequency getFlowSamplingFrequency() {
        return flowSamplingFrequency;
    }

    @Override
    public ISampleList2D getInputData() {
        return inputData;
    }

    @Override
    public final void setFlowSamplingFrequency(SamplingFrequency flowSamplingFrequency) {
        this.flowSamplingFrequency = flowSamplingFrequency;
    }

    @Override
    public final void setFlowAmplitudeResolution(EResolution flowAmplitudeResolution) {
        this.flowAmplitudeResolution = flowAmplitudeResolution;
    }

    @Override
    public final void setOutputSamplingFrequency(SamplingFrequency outputSamplingFrequency) {
        this.outputSamplingFrequency = outputSamplingFrequency;
    }

    @Override
    public final void setOutputAmplitudeResolution(EResolution outputAmplitudeResolution) {
        this.outputAmplitudeResolution = outputAmplitudeResolution;
    }

    protected final EResolution getOutputAmplitudeResolution() {
        return outputAmplitudeResolution;
    }

    @Override
    public final void setMaxTrialNumber(int maxTrialNumber) {
        this.maxTrialNumber = maxTrialNumber;
    }

    @Override
    public final void setMaxTestLength(int maxTestLength) {
        this.maxTestLength = maxTestLength;
    }

    @Override
    public final void setTemperature(int temperature) {
        this.temperature = temperature;
    }

    @Override
    public final void setHumidity(int humidity) {
        this.humidity = humidity;
    }

    @Override
    public final void setAltitude(int altitude) {
        this.altitude = altitude;
    }

    @Override
    public void setRelativePressure(int relativePressure) {
        this.relativePressure = relativePressure;
    }

    @Override
    public final void setAbsolutePressure(int absolutePressure) {
        this.absolutePressure = absolutePressure;
    }

    @Override
    public final void setReferenceVolume(int referenceVolume) {
        this.referenceVolume = referenceVolume;
    }

    /**
     * Native calls run in a fixed order: base settings, then initSettings, then SPDI_Init;
     * metadata and buffers are built only after that succeeds. A failing code throws partway and
     * leaves initiated false.
     */
    @Override
    public final void init() {
        if (initiated) {
            throw new IllegalStateException("Library already initialized");
        }
        // The Hz value is cast to int, so fractional rates are truncated.
        checkReturnCode(SPDINativeInterface.SPDI_SetFlowSampFreq(spdiObject, (int) flowSamplingFrequency.getHertz()));
        checkReturnCode(SPDINativeInterface.SPDI_SetFlowAmplReso(spdiObject, toMicroMultiplier(flowAmplitudeResolution)));
        checkReturnCode(SPDINativeInterface.SPDI_SetFlowGainCorr(spdiObject, 1000, 1000));
        checkReturnCode(SPDINativeInterface.SPDI_SetOutSampFreq(spdiObject, (int) outputSamplingFrequency.getHertz()));
        checkReturnCode(SPDINativeInterface.SPDI_SetMaxTestTime(spdiObject, maxTestLength));
        checkReturnCode(SPDINativeInterface.SPDI_SetMaxTestNumber(spdiObject, maxTrialNumber));
        initSettings();
        checkReturnCode(SPDINativeInterface.SPDI_Init(spdiObject));
        inputData = null;
        outputMetaData = calculateOutputMetaData();
        dataBufferLength = calcMaxDataLength();
        flowDataBuffer = createIntBuffer(dataBufferLength);
        volumeDataBuffer = createIntBuffer(dataBufferLength);
        invertedVolumeDataBuffer = createIntBuffer(dataBufferLength);
        initiated = true;
    }

    /**
     * The sign of the multiplier carries the inversion request, so it is set before each
     * SPDI_GetOutData to match the chosen volume buffer.
     */
    private void updateOutputAmplitudeResolution(boolean invertVolume) {
        checkReturnCode(SPDINativeInterface.SPDI_SetOutAmplReso(
                spdiObject,
                (invertVolume ? -1 : 1) * toMicroMultiplier(outputAmplitudeResolution)
        ));
    }

    /**
     * Four bytes per int, in native byte order so native code reads them in its own layout.
     */
    private IntBuffer createIntBuffer(int sampleCount) {
        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(sampleCount * 4);
        byteBuffer.order(ByteOrder.nativeOrder());
        return byteBuffer.asIntBuffer();
    }

    private int calcMaxDataLength() {
        return (int) flowSamplingFrequency.getHertz() * maxTestLength;
    }

    private SignalMetaData2D calculateOutputMetaData() {
        // Output uses outputSamplingFrequency, as set on the native library.
        return new SignalMetaData2D(
                SignalBandwidthFactory.RAW_DATA_32BIT,
                EPowerlineFilter.OFF,
                Resolution.ONE_MILLI,
                outputSamplingFrequency,
                Arrays.asList(EECGSignal.SPIRO_FLOW, EECGSignal.SPIRO_VOLUME)
        );
    }

    /**
     * Resets the native object and every setting to the field-initializer defaults and drops
     * inputData so init may run again; the buffers and native handle are kept.
     */
    @Override
    public final void reset() {
        SPDINativeInterface.SPDI_Reset(spdiObject);
        flowSamplingFrequency = DEFAULT_SAMPLING_FREQUENCY;
        flowAmplitudeResolution = EResolution.MILLI;
        outputSamplingFrequency = DEFAULT_SAMPLING_FREQUENCY;
        outputAmplitudeResolution = EResolution.MILLI;
        maxTrialNumber = 5;
        maxTestLength = 60;
        temperature = 0;
        humidity = 0;
        altitude = 0;
        relativePressure = 0;
        absolutePressure = 0;
        referenceVolume = 0;
        inputData = null;
        initiated = false;
    }

    /**
     * Strips leading zeros from each dot-separated part while keeping a lone zero, e.g.
     * "01.002.00" becomes "SPDI V1.2.0".
     */
    public static final String getVersionStringStatic() {
        String version = Arrays.asList((SPDINativeInterface.SPDI_GetVersion()).split("\\."))
                .stream()
                .map(value -> value.replaceFirst("^0+(?!$)", ""))
                .collect(Collectors.joining("."));
        return "SPDI V" + version;
    }

    /**
     * Requires init first and at most dataBufferLength samples, or the buffer limit call throws
     * IllegalArgumentException. A native error returns false; on success inputData is rebuilt from
     * this data alone and processed with complete true.
     */
    @Override
    public final boolean loadFlowData(ISampleList2D flowData, boolean review) {
        fillFlowDataToBuffer(flowData, flowDataBuffer);
        int returnCode = SPDINativeInterface.SPDI_LoadFlowData(spdiObject, flowDataBuffer, flowData.getSampleCount(), review ? 1 : 0);
        boolean success = (returnCode == ESPDIReturnCode.OkReturn.getCode());
        if (success) {
            inputData = null;
            processData(flowData, true);
        }
        return success;
    }

    /**
     * Same buffer rules as loadFlowData, but samples are added to the existing inputData and
     * processed with complete false.
     */
    @Override
    public final boolean appendFlowData(ISampleList2D flowData) {
        fillFlowDataToBuffer(flowData, flowDataBuffer);
        int returnCode = SPDINativeInterface.SPDI_AppendFlowData(spdiObject, flowDataBuffer, flowData.getSampleCount());
        boolean success = (returnCode == ESPDIReturnCode.OkReturn.getCode());
        if (success) {
            processData(flowData, false);
        }
        return success;
    }

    /**
     * Fetches only volume, with a null flow pointer, and returns its first sample, or 0 when the
     * native call returns no samples.
     */
    @Override
    public int getVolumeStartOffset(boolean invertVolume) {

        IntBuffer volumeBuffer = invertVolume ? invertedVolumeDataBuffer : volumeDataBuffer;

        volumeBuffer.limit(volumeBuffer.capacity());
        volumeBuffer.rewind();

        updateOutputAmplitudeResolution(invertVolume);

        int dataLength = SPDINativeInterface.SPDI_GetOutData(spdiObject, null, volumeBuffer, dataBufferLength);

        return (dataLength > 0) ? volumeBuffer.get(0) : 0;
    }

    @Override
    public final IImmutableSampleList2D getOutputData(boolean invertVolume) {
        return getOutputData(invertVolume, 0, dataBufferLength);
    }

    @Override
    public final IImmutableSampleList2D getOutputData(boolean invertVolume, int startIdx, int length) {

        // fillFlowDataToBuffer leaves the limit at the input sample count, so full capacity is
        // restored before native output is written.
        flowDataBuffer.limit(flowDataBuffer.capacity());
        flowDataBuffer.rewind();

        IntBuffer volumeBuffer = invertVolume ? invertedVolumeDataBuffer : volumeDataBuffer;

        volumeBuffer.limit(volumeBuffer.capacity());
        volumeBuffer.rewind();

        updateOutputAmplitudeResolution(invertVolume);

        int dataLength = SPDINativeInterface.SPDI_GetOutData(spdiObject, flowDataBuffer, volumeBuffer, dataBufferLength);

        // Clamps the range to the returned data: with dataLength 1000, startIdx 900 and length 200
        // the size is 100; startIdx 1200 gives 0.
        int size = startIdx > dataLength ? 0 : startIdx + length > dataLength ? dataLength - startIdx : length;
        MutableSampleArray2D samples = MutableSampleArray2D.createFilledArray(outputMetaData, size);

        int flowIdx = outputMetaData.getSignalIdx(EECGSignal.SPIRO_FLOW);
        int volumeIdx = outputMetaData.getSignalIdx(EECGSignal.SPIRO_VOLUME);
        int outputIdx = 0;

        for (int idx = startIdx, max = Math.min(dataLength, startIdx + size); idx < max; idx++) {

            // Each output sample takes the state of the input sample at the same index in channel
            // 0, so inputData must hold at least idx + 1 samples.
            byte state = getInputData().getState(idx, 0);
            samples.set(outputIdx, flowIdx, flowDataBuffer.get(idx), state);
            samples.set(outputIdx, volumeIdx, volumeBuffer.get(idx), state);

            outputIdx++;
        }

        return ImmutableSampleList2D.createWithoutClone(samples);
    }

    @Override
    public final int getBreathCount() {
        return SPDINativeInterface.SPDI_GetBreathNumber(spdiObject);
    }

    /**
     * Repeated calls do nothing; if SPDI_Destroy fails, the exception leaves both the count and
     * closed unchanged.
     */
    @Override
    public final void close() {
        if (!closed) {
            checkReturnCode(SPDINativeInterface.SPDI_Destroy(spdiObject));
            synchronized (SPDINative.class) {
                if (--openInstanceCount == 0) {
                    SPDINativeInterface.SPDI_Close();
                }
            }
            closed = true;
        }
    }

    /**
     * Sizes inputData once from the flow data's own sampling rate and maxTestLength, e.g. 200 Hz
     * and 60 s give room for 12000 samples, then appends and calls the subclass processData.
     */
    private void processData(ISampleList2D flowData, boolean complete) {
        // Create input data if not created yet
        if (inputData == null) {
            int maxSampleCount = (int) flowData.getMetaData().getSamplingFrequency().getSamplesForMilliseconds(maxTestLength * 1000L);
            inputData = MutableSampleArray2D.createEmptyArray(flowData.getMetaData(), maxSampleCount);
        }
        inputData.add(flowData);
        processData(complete);
    }

    /**
     * Called by init after the base settings and before SPDI_Init, so subclass settings are in
     * place when the native object initializes.
     */
    protected abstract void initSettings();

    /**
     * Releases native resources if close was never called; close ignores repeat calls.
     */
    @Override
    protected final void finalize() throws Throwable {
        close();
        super.finalize();
    }

    /**
     * Pushes the stored environment values, each 0 when unknown; SPDICalibration calls it from
     * initSettings.
     */
    protected final void setCalibrationSettings() {
        checkReturnCode(SPDINativeInterface.SPDI_SetTemperature(spdiObject, temperature));
        checkReturnCode(SPDINativeInterface.SPDI_SetRelHumidity(spdiObject, humidity));
        checkReturnCode(SPDINativeInterface.SPDI_SetAltitude(spdiObject, altitude));
        checkReturnCode(SPDINativeInterface.SPDI_SetRelPressure(spdiObject, relativePressure));
        checkReturnCode(SPDINativeInterface.SPDI_SetAbsPressure(spdiObject, absolutePressure));
        checkReturnCode(SPDINativeInterface.SPDI_SetRefVolume(spdiObject, referenceVolume));
    }

    /**
     * Any code other than OkReturn is mapped to its enum and thrown as SPDINativeException.
     */
    protected final void checkReturnCode(int resultCode) {
        if (resultCode != ESPDIReturnCode.OkReturn.getCode()) {
            ESPDIReturnCode returnCode = ESPDIReturnCode.fromReturnCode(resultCode);
            throw new SPDINativeException("Error while calling SPDI", returnCode);
        }
    }

    /**
     * Copies only the SPIRO_FLOW channel; the limit marks how many ints are valid, and the final
     * rewind puts the position back at 0 for the native call.
     */
    private void fillFlowDataToBuffer(ISampleList2D flowData, IntBuffer buffer) {
        int flowSignalIdx = flowData.getMetaData().getSignalIdx(EECGSignal.SPIRO_FLOW);
        buffer.limit(flowData.getSampleCount());
        buffer.rewind();
        for (int idx = 0, max = flowData.getSampleCount(); idx < max; idx++) {
            buffer.put(flowData.getValue(idx, flowSignalIdx));
        }
        buffer.rewind();
    }

    /**
     * Expresses one unit of the given resolution in micro units, truncated to int.
     */
    protected final int toMicroMultiplier(EResolution resolution) {
        return (int) resolution.convertToResolution(EResolution.MICRO, 1.0);
    }
}
