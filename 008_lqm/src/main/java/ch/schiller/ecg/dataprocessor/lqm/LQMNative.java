/*
 * Drives the native lead-quality library through its JNA binding for one fixed channel layout. The
 * constructor opens the library, obtains a module handle and pushes the lead configuration and
 * processing parameters, then allocates two direct per-channel buffers. processOnline feeds
 * samples one at a time: each sample fills those buffers, reports lead-off flags, runs
 * long-interval sampling and then a control step on the shared handle. The getters read per-lead
 * results as native int arrays of signal-count length and turn them into arrays, bit sets or
 * measurement sets. close releases the handle and sets it to null.
 */
package ch.schiller.ecg.dataprocessor.lqm;

import ch.schiller.ecg.EElectrodePosition;
import ch.schiller.ecg.ELeadMeasurement;
import ch.schiller.ecg.data.ECalculatedSignal;
import ch.schiller.ecg.data.EResolution;
import ch.schiller.ecg.data.ISignal;
import ch.schiller.ecg.data.measurement.IImmutableMeasurementSet;
import ch.schiller.ecg.data.measurement.IMutableMeasurementSet;
import ch.schiller.ecg.data.measurement.ImmutableMeasurementSet;
import ch.schiller.ecg.data.measurement.Measurement;
import ch.schiller.ecg.data.measurement.MutableMeasurementSet;
import ch.schiller.ecg.data.sample.EMarker;
import ch.schiller.ecg.data.sample.ISampleList2D;
import ch.schiller.ecg.data.sample.meta.Resolution;
import ch.schiller.ecg.data.sample.meta.SignalMetaData2D;

import com.sun.jna.Pointer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.util.BitSet;
import java.util.EnumSet;
import java.util.Set;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
@SuppressWarnings("nls")
public final class LQMNative implements ILeadQualityAnalyzer {
    /**
     * Status value the native library reports for a valid lead or global result; only this exact
     * value lets quality figures through.
     */
    private static final int STATUS_OK = 1;

    private final SignalMetaData2D signalMetaData;
    private final LQMJnaInterface jnaInterface = new LQMJnaInterface();
    /**
     * Native module handle shared by every call; the constructor sets it and close clears it, so
     * LQM_Destruct runs at most once.
     */
    private Pointer pSPLib08;
    /**
     * Reused for every sample: one int slot per channel, filled with relative puts and rewound
     * before each native call.
     */
    private IntBuffer sampleBuffer;
    private IntBuffer leadOffBuffer;

    public LQMNative(SignalMetaData2D signalMetaData, int downsamplingFactor) {
        this(signalMetaData, downsamplingFactor, LQMConstants.LQM_OFFS_STDTHRESH);
    }

    /**
     * Call order matters: the handle must exist and be initialised before any setter, and the lead
     * type array must have as many entries as the lead number set just before it. An unmappable
     * signal makes mapSignals throw after the handle has already been constructed.
     */
    public LQMNative(SignalMetaData2D signalMetaData, int downsamplingFactor, int offsetThreshold) {
        this.jnaInterface.LQM_Open();

        this.pSPLib08 = this.jnaInterface.LQM_Construct(); // handle to the LQM module

        this.signalMetaData = signalMetaData;
        this.jnaInterface.LQM_Init(this.pSPLib08);
        this.jnaInterface.LQM_SetLeadNumber(this.pSPLib08, signalMetaData.getSignalCount());
        this.jnaInterface.LQM_SetLeadType(this.pSPLib08, LQMConstants.mapSignals(signalMetaData.getSignalIds()), signalMetaData.getSignalCount());
        // Sample duration in nanoseconds divided by 1000 gives microseconds, truncated: 500 Hz
        // gives 2,000,000 ns and thus 2000, while 1024 Hz gives 976,562 ns and thus 976.
        this.jnaInterface.LQM_SetSamplingTime(this.pSPLib08, (int) (signalMetaData.getSamplingFrequency().getSampleDuration().toNanos() / 1000));
        // Converts one raw sample unit into nanovolts, the amplitude per bit the library expects.
        this.jnaInterface.LQM_SetAmplitudeResolution(this.pSPLib08, signalMetaData.getResolution().convertIntToResolution(1, Resolution.ONE_NANO));
        this.jnaInterface.LQM_SetDownsampleFactor(this.pSPLib08, downsamplingFactor);
        this.jnaInterface.LQM_SetOffsetThreshold(this.pSPLib08, offsetThreshold);

        // Buffers are sized once from the metadata; processSample rejects sample lists with a
        // different signal count before writing, so the buffers never overflow.
        resizeSampleBuffer(signalMetaData.getSignalCount());
    }

    @Override
    public SignalMetaData2D getSignalMetaData() {
        return this.signalMetaData;
    }

    @Override
    protected void finalize() throws Throwable {
        // close checks the handle for null, so an earlier explicit close does not cause a second
        // destruct here.
        close();
        super.finalize();
    }

    void close() {
        if (this.pSPLib08 != null) {
            this.jnaInterface.LQM_Destruct(this.pSPLib08);
            this.pSPLib08 = null;
        }
    }

    /**
     * Make sure sampleBuffer and leadOffBuffer are sized such that they can hold the channel data.
     */
    private void resizeSampleBuffer(int signalCount) {
        // Four bytes per int in native byte order, so the library reads each channel value as a
        // plain native int.
        ByteBuffer sampleByteBuffer = ByteBuffer.allocateDirect(signalCount * 4);
        sampleByteBuffer.order(ByteOrder.nativeOrder());
        this.sampleBuffer = sampleByteBuffer.asIntBuffer();

        ByteBuffer leadOffByteBuffer = ByteBuffer.allocateDirect(signalCount * 4);
        leadOffByteBuffer.order(ByteOrder.nativeOrder());
        this.leadOffBuffer = leadOffByteBuffer.asIntBuffer();
    }

    public static String getVersionStringStatic() {
        LQMJnaInterface wrapper = new LQMJnaInterface();
        return wrapper.LQM_GetVersion();
    }

    @Override
    public String getVersion() {
        return this.jnaInterface.LQM_GetVersion();
    }

    /**
     * Handles one sample across all channels. A channel with a nonzero masked state is sent as
     * value 0 with lead-off flag 1, otherwise as its value with flag 0. For instance, a state of
     * 0x40 masks to 0 and counts as connected, while 0x41 masks to 1 and marks the lead off.
     */
    private void processSample(ISampleList2D sampleData, int sampleIdx) {
        int signalCount = sampleData.getSignalCount();

        if (this.signalMetaData.getSignalCount() != signalCount) {
            throw new IllegalArgumentException("Invalid number of signals in sample list");
        }

        // Prepare input
        for (int i = 0; i < signalCount; i++) {
            // any of the lower six state bits marks the lead as off
            if ((sampleData.getState(sampleIdx, i) & 0x3f) == 0) {
                this.sampleBuffer.put(sampleData.getValue(sampleIdx, i));
                this.leadOffBuffer.put(0);
            } else {
                this.sampleBuffer.put(0);
                this.leadOffBuffer.put(1);
            }
        }
        // The pacemaker mask is 1 when the sample carries a PM_TRIGGER marker, else 0.
        byte pacemakerFlag = (byte) (sampleData.isMarkerSet(sampleIdx, EMarker.PM_TRIGGER) ? 1 : 0);

        // rewind resets both buffers to position 0, both for the native read and for the next
        // sample's puts. Lead-off flags are set before the sampling call, and LQM_Control follows
        // each sampling call.
        this.jnaInterface.LQM_SetLeadOff(this.pSPLib08, this.leadOffBuffer.rewind(), sampleData.getSignalCount());
        // A nonzero return raises LQMNativeException and skips the control step for this sample;
        // samples already processed earlier in the same batch stay applied.
        check(this.jnaInterface.LQM_SamplingLong(this.pSPLib08, this.sampleBuffer.rewind(), pacemakerFlag));
        this.jnaInterface.LQM_Control(this.pSPLib08);
    }

    @Override
    public void processOnline(ISampleList2D sampleData, int startIndex, int numberOfSamples) {
        // Processes indices startIndex through startIndex + numberOfSamples - 1; a count of zero
        // does nothing.
        for (int i = startIndex; i < startIndex + numberOfSamples; i++) {
            processSample(sampleData, i);
        }
    }

    @Override
    public void resetData() {
        // Reinitialises the existing handle; the lead configuration from the constructor is not
        // sent again.
        this.jnaInterface.LQM_Init(this.pSPLib08);
    }

    private void check(int errorCode) {
        if (errorCode != 0) {
            throw new LQMNativeException("Error while calling LQM library", errorCode);
        }
    }

    /**
     * This will read the status flags and call the corresponding access functions.
     * Only results with a good status are included.
     *  @return Read-only structure containing all valid results
     */
    @Override
    public IImmutableMeasurementSet getCurrentQualityResults() {
        IMutableMeasurementSet qualityResult = new MutableMeasurementSet();

        // Both arrays are read at offset leadIdx * 4, one 32-bit int per lead. A lead is added
        // only when its status is exactly STATUS_OK, so the set can hold fewer leads than the
        // metadata, or none.
        Pointer leadQualityArray = this.jnaInterface.LQM_GetLeadQuality(this.pSPLib08);
        Pointer leadStatusArray = this.jnaInterface.LQM_GetLeadStatus(this.pSPLib08);
        for (int leadIdx = 0; leadIdx < this.signalMetaData.getSignalCount(); leadIdx++) {
            ISignal leadSignal = this.signalMetaData.getSignal(leadIdx);

            int leadStatus = leadStatusArray.getInt(leadIdx * 4L);
            if (leadStatus == STATUS_OK) {
                int leadQuality = leadQualityArray.getInt(leadIdx * 4L);
                qualityResult.put(new Measurement(ELeadMeasurement.LEAD_QUALITY, leadSignal, EResolution.NONE, leadQuality));
            }
        }

        // Global quality is added as a separate calculated measurement only when the global status
        // is exactly STATUS_OK.
        int globalStatus = this.jnaInterface.LQM_GetGlobStatus(this.pSPLib08);
        if (globalStatus == STATUS_OK) {
            int globalQuality = this.jnaInterface.LQM_GetGlobQuality(this.pSPLib08);
            qualityResult.put(new Measurement(ECalculatedSignal.LEAD_QUALITY, EResolution.NONE, globalQuality));
        }
        return ImmutableMeasurementSet.createWithoutClone(qualityResult);
    }

    @Override
    public IImmutableMeasurementSet getCurrentNoiseLevels() {
        IMutableMeasurementSet qualityResult = new MutableMeasurementSet();

        // Unlike quality results, noise levels are added for every lead without any status check.
        addNoiseLevelMeasurements(qualityResult, ELeadMeasurement.BASELINE_NOISE_LEVEL, getBaselineNoiseLevels());
        addNoiseLevelMeasurements(qualityResult, ELeadMeasurement.INBAND_NOISE_LEVEL, getInbandNoiseLevels());
        addNoiseLevelMeasurements(qualityResult, ELeadMeasurement.SPIKE_NOISE_LEVEL, getSpikeNoiseLevels());

        return ImmutableMeasurementSet.createWithoutClone(qualityResult);
    }

    /**
     * values needs at least one entry per signal; the three noise getters return arrays of exactly
     * the signal count.
     */
    private void addNoiseLevelMeasurements(IMutableMeasurementSet measurementSet, ELeadMeasurement leadMeasurement, int[] values) {
        for (int leadIdx = 0; leadIdx < this.signalMetaData.getSignalCount(); leadIdx++) {
            ISignal leadSignal = this.signalMetaData.getSignal(leadIdx);
            int leadQuality = values[leadIdx];
            measurementSet.put(new Measurement(leadMeasurement, leadSignal, EResolution.NONE, leadQuality));
        }
    }

    /**
     * Returns one entry per lead, with 0 for leads whose status is not STATUS_OK, so a 0 cannot
     * distinguish an invalid lead from a real quality of 0.
     */
    public int[] getLeadQuality() {
        int[] array = new int[this.signalMetaData.getSignalCount()];
        Pointer leadQualityPtr = this.jnaInterface.LQM_GetLeadQuality(this.pSPLib08);
        Pointer leadStatus = this.jnaInterface.LQM_GetLeadStatus(this.pSPLib08);
        for (int index = 0; index < array.length; index++) {
            if (leadStatus.getInt(index * 4L) == STATUS_OK) {
                array[index] = leadQualityPtr.getInt(index * 4L);
            } else {
                array[index] = 0;
            }
        }
        return array;
    }

    @Override
    public BitSet getLeadOffBits() {
        // Bit i is set when lead i reports a nonzero lead-off value.
        return intPointerToBitSet(this.jnaInterface.LQM_GetLeadOffOut(this.pSPLib08), this.signalMetaData.getSignalCount());
    }

    @Override
    public int[] getSignalLevels() {
        return intPointerToIntArray(this.jnaInterface.LQM_GetSignalLevel(this.pSPLib08), this.signalMetaData.getSignalCount());
    }

    @Override
    public int[] getOffsetLevels() {
        return intPointerToIntArray(this.jnaInterface.LQM_GetOffsetLevel(this.pSPLib08), this.signalMetaData.getSignalCount());
    }

    @Override
    public int[] getInbandNoiseLevels() {
        return intPointerToIntArray(this.jnaInterface.LQM_GetInbandNoiseLevel(this.pSPLib08), this.signalMetaData.getSignalCount());
    }

    @Override
    public int[] getBaselineNoiseLevels() {
        return intPointerToIntArray(this.jnaInterface.LQM_GetBaselineNoiseLevel(this.pSPLib08), this.signalMetaData.getSignalCount());
    }

    @Override
    public int[] getSpikeNoiseLevels() {
        return intPointerToIntArray(this.jnaInterface.LQM_GetSpikeNoiseLevel(this.pSPLib08), this.signalMetaData.getSignalCount());
    }

    @Override
    public BitSet getElectrodeMisplacements() {
        return intPointerToBitSet(this.jnaInterface.LQM_GetElectrodeMisplacement(this.pSPLib08), this.signalMetaData.getSignalCount());
    }


    @Override
    public Set<EElectrodePosition> getMisplacedElectrodes() {
        // The native array length comes from LQM_GetMisplacedElectrodeNumber; a count of 0 gives
        // an empty set, and repeated IDs collapse into one entry.
        Set<EElectrodePosition> electrodePositions = EnumSet.noneOf(EElectrodePosition.class);
        for (int electrodePositionId : intPointerToIntArray(this.jnaInterface.LQM_GetMisplacedElectrode(this.pSPLib08),
                this.jnaInterface.LQM_GetMisplacedElectrodeNumber(this.pSPLib08))) {
            electrodePositions.add(EElectrodePosition.fromId(electrodePositionId));
        }
        return electrodePositions;
    }

    @Override
    public boolean getGlobalStatus() {
        // Any nonzero status counts as good here, whereas getCurrentQualityResults requires
        // exactly STATUS_OK.
        return this.jnaInterface.LQM_GetGlobStatus(this.pSPLib08) != 0;
    }

    public int getGlobalQuality() {
        return this.jnaInterface.LQM_GetGlobQuality(this.pSPLib08);
    }

    /**
     * Reads length consecutive 32-bit ints starting at dataPtr, four bytes apart.
     */
    private int[] intPointerToIntArray(Pointer dataPtr, int length) {
        int[] array = new int[length];
        for (int index = 0; index < array.length; index++) {
            array[index] = dataPtr.getInt(index * 4L);
        }
        return array;
    }

    /**
     * Sets bit i for each nonzero int and leaves zero entries clear; for example, native values
     * [0, 3, 0, 1] give the bits {1, 3}.
     */
    private BitSet intPointerToBitSet(Pointer dataPtr, int length) {
        BitSet array = new BitSet(length);
        for (int index = 0; index < length; index++) {
            if (dataPtr.getInt(index * 4L) != 0) {
                array.set(index);
            }
        }
        return array;
    }

}
