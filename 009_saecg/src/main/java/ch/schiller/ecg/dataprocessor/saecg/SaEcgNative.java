/*
 * Wraps a native signal-averaged ECG library behind one shared, stateful instance, turning batches
 * of sampled X, Y and Z leads into progress snapshots. A caller is expected to call start with a
 * lead configuration and settings, then feed batches to processSamples, then call stop. Each
 * processSamples call pushes every sample to the library, lets it process, reads the library
 * state, and pulls whatever data that state makes available: the reference beat, the running
 * average, deviation traces, filtered traces and measurements. Results are cached in fields
 * between calls, so each returned SaEcgProgress carries everything gathered so far, and stop
 * clears them through reset.
 */
package ch.schiller.ecg.dataprocessor.saecg;

import ch.schiller.ecg.ELeadConfiguration;
import ch.schiller.ecg.data.EECGSignal;
import ch.schiller.ecg.data.ENumericSignal;
import ch.schiller.ecg.data.EResolution;
import ch.schiller.ecg.data.ISignal;
import ch.schiller.ecg.data.measurement.IImmutableMeasurementSet;
import ch.schiller.ecg.data.measurement.ImmutableMeasurementSet;
import ch.schiller.ecg.data.measurement.Measurement;
import ch.schiller.ecg.data.measurement.MutableMeasurementSet;
import ch.schiller.ecg.data.sample.EMarker;
import ch.schiller.ecg.data.sample.IImmutableSampleList2D;
import ch.schiller.ecg.data.sample.ISampleList2D;
import ch.schiller.ecg.data.sample.ImmutableSampleList2D;
import ch.schiller.ecg.data.sample.MutableSampleArray2D;
import ch.schiller.ecg.data.sample.meta.EPowerlineFilter;
import ch.schiller.ecg.data.sample.meta.ISignalBandwidth;
import ch.schiller.ecg.data.sample.meta.Resolution;
import ch.schiller.ecg.data.sample.meta.SamplingFrequency;
import ch.schiller.ecg.data.sample.meta.SignalBandwidthFactory;
import ch.schiller.ecg.data.sample.meta.SignalMetaData2D;

import com.sun.jna.Pointer;

import java.util.Arrays;
import java.util.List;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;

import javax.annotation.Nonnull;

public final class SaEcgNative {

    /**
     * Single shared instance; the constructor is private, so every caller shares the same native
     * session and cached results.
     */
    private static final SaEcgNative INSTANCE = new SaEcgNative();
    /**
     * Return code the native open calls give on success; check compares against it.
     */
    private static final int SUCCESS = 1;

    /**
     * Last state read from the library after start or a processed batch; a JavaFX property, so it
     * can be observed.
     */
    private final ObjectProperty<ESaEcgState> state = new SimpleObjectProperty<>();
    /**
     * Guards start and stop against being called twice in a row; only start sets it and only reset
     * clears it.
     */
    private boolean running = false;
    private ELeadConfiguration leadConfig;
    /**
     * Reference beat, read once when the library first reports READY and kept until reset.
     */
    private IImmutableSampleList2D reference;
    private int acceptedBeats;
    private int rejectedBeats;
    /**
     * Latest averaged beat, refreshed during acquisition whenever the accepted-beat count grows,
     * and read again when DONE is reached.
     */
    private IImmutableSampleList2D average;
    private IImmutableMeasurementSet measurements;
    private IImmutableSampleList2D filtered;
    private IImmutableSampleList2D deviation;

    private SaEcgNative() {
    }


    public static SaEcgNative getInstance() {
        return INSTANCE;
    }


    /**
     * Order matters: the library is opened and its open state checked before Init, the parameters
     * are set before Start, and the initial state is read last so the first batch sees a current
     * value. running is set before any native call, so a second start is refused even while this
     * one is still under way.
     */
    public synchronized void start(@Nonnull ELeadConfiguration leadConfig, @Nonnull SaEcgConfig config) {
        if (this.running) {
            throw new IllegalStateException("Library already running");
        }
        this.running = true;
        this.leadConfig = leadConfig;
        // Initialize the interface
        check(SaEcgNativeInterface.LAPO_Open(), config);
        check(SaEcgNativeInterface.LAPO_IsOpen(), config);
        SaEcgNativeInterface.LAPO_Init();
        // Set various parameters
        SaEcgNativeInterface.LAPO_SetMasterLead(config.getMasterlead().getMasterlead().getValue(), config.getMasterlead().getPolarity().getValue());
        SaEcgNativeInterface.LAPO_SetMaximumBeats(config.getMaxBeats().getValue());
        SaEcgNativeInterface.LAPO_SetNoiseThreshold(config.getNoiseThreshold().getValue());
        SaEcgNativeInterface.LAPO_SetCorrThreshold(config.getCorrelationThreshold().getValue());
        SaEcgNativeInterface.LAPO_SetCutOffFreq(config.getFilter().getFrequency());
        // Start processing
        SaEcgNativeInterface.LAPO_Start((byte) 0x0F);
        // Get the initial state
        this.state.set(ESaEcgState.fromId(SaEcgNativeInterface.LAPO_GetState()));
    }


    /**
     * Breaks off any ongoing processing, closes the library, then clears every cached result and
     * the lead configuration, so the next start begins with no reference, no average and zero beat
     * counts.
     */
    public synchronized void stop() {
        if (!this.running) {
            throw new IllegalStateException("Library not running");
        }
        SaEcgNativeInterface.LAPO_ManualBreak();
        SaEcgNativeInterface.LAPO_Close();
        reset();
    }


    /**
     * Only sends the break request; unlike stop it leaves the library open, keeps the cached
     * results and does not clear running, so stop is still needed before a new start.
     */
    public void manualStop() {
        SaEcgNativeInterface.LAPO_ManualBreak();
    }

    /**
     * Feeds one batch to the library and returns a snapshot of the state and all results held so
     * far; fields not yet filled stay null and counts stay at their last value.
     */
    public SaEcgProgress processSamples(ISampleList2D samples) {

        // Simulation is detected from the state byte of the first sample of the first signal only:
        // any bit above the low seven marks the whole batch as simulated.
        final boolean isSimuData = (samples.getState(0, 0) & ~0x7F) != 0;
        if (this.state == null) {
            throw new IllegalStateException("Library not in correct state to receive samples");
        }

        // The lead configuration must map to exactly three signals, used in order as X, Y and Z.
        final List<ISignal> xyzSignals = this.leadConfig.getCorrespondingXyzSignals();
        if (xyzSignals.size() != 3) {
            throw new IllegalStateException("Wrong xyz signal count");
        }

        if (samples.getMetaData().getSamplingFrequency() != SamplingFrequency._1000HZ) {
            throw new IllegalStateException("SAECG library is only working with 1000Hz data");
        }

        final int lowFreq = samples.getMetaData().getSignalBandwidth().getFilterLowFrequency();
        // The library's cutoff is scaled by 1000 before comparison; a cutoff of 40 gives 40000,
        // and the larger of that and the input's low frequency becomes the low edge reported for
        // the filtered traces.
        final int lowFilteredFreq = Math.max(lowFreq, SaEcgNativeInterface.LAPO_GetCutOffFreq() * 1000);
        final int highFreq = samples.getMetaData().getSignalBandwidth().getFilterHighFrequency();

        // Get the index of each xyz signal in the sample list
        final int xSignalIdx = samples.getMetaData().getSignalIdx(xyzSignals.get(0));
        final int ySignalIdx = samples.getMetaData().getSignalIdx(xyzSignals.get(1));
        final int zSignalIdx = samples.getMetaData().getSignalIdx(xyzSignals.get(2));

        // Process all samples
        final Resolution resolution = samples.getMetaData().getResolution();
        // Samples are pushed one at a time as X, Y, Z triples, in time order.
        for (int sampleIdx = 0; sampleIdx < samples.getSampleCount(); sampleIdx++) {
            // Invalid samples are passed on as 0
            short x = 0;
            short y = 0;
            short z = 0;

            if (samples.isSampleValid(sampleIdx, xSignalIdx)) {
                // The raw value is rescaled from the batch's resolution to one micro unit and then
                // narrowed to short for the native call.
                x = (short) resolution.convertIntToResolution(samples.getValue(sampleIdx, xSignalIdx), Resolution.ONE_MICRO);
            }
            if (samples.isSampleValid(sampleIdx, ySignalIdx)) {
                y = (short) resolution.convertIntToResolution(samples.getValue(sampleIdx, ySignalIdx), Resolution.ONE_MICRO);
            }
            if (samples.isSampleValid(sampleIdx, zSignalIdx)) {
                z = (short) resolution.convertIntToResolution(samples.getValue(sampleIdx, zSignalIdx), Resolution.ONE_MICRO);
            }

            SaEcgNativeInterface.LAPO_Sampling(x, y, z);
        }

        // Control and Process run once per batch, after all of its samples have been passed in,
        // and the state is read only after they return.
        SaEcgNativeInterface.LAPO_Control();
        SaEcgNativeInterface.LAPO_Process();

        this.state.set(ESaEcgState.fromId(SaEcgNativeInterface.LAPO_GetState()));

        // The reference is fetched only the first time READY is seen; later READY batches reuse
        // the cached one.
        if (this.state.get().getValue() == ESaEcgState.READY.getValue() && this.reference == null) {
            this.reference = readReference(isSimuData, lowFreq, highFreq);
        }

        if (this.state.get() == ESaEcgState.AVG_ACQUISITION) {
            // Check if we got a new beat and if so read the average
            final int oldAcceptedBeats = this.acceptedBeats;
            // Counts are refreshed on every acquisition batch; e.g. going from 4 to 5 accepted
            // beats triggers one average read, while a batch with only rejections leaves the
            // average as it was.
            this.acceptedBeats = SaEcgNativeInterface.LAPO_GetAcceptedBeats();
            this.rejectedBeats = SaEcgNativeInterface.LAPO_GetRejectedBeats();
            if (this.acceptedBeats > oldAcceptedBeats) {
                // During acquisition the average is read with the reference length, while in DONE
                // it is read with the average length.
                this.average = readAverage(isSimuData, SaEcgNativeInterface.LAPO_GetReferenceLength(), lowFreq, highFreq);
            }
        }

        if (this.state.get() == ESaEcgState.DONE) {
            this.acceptedBeats = SaEcgNativeInterface.LAPO_GetAcceptedBeats();
            this.rejectedBeats = SaEcgNativeInterface.LAPO_GetRejectedBeats();
            this.average = readAverage(isSimuData, SaEcgNativeInterface.LAPO_GetAverageLength(), lowFreq, highFreq);
            this.deviation = readDeviationData(isSimuData, lowFreq, highFreq);
        }

        // Measurements and filtered traces are read again on every batch that reports RESULT.
        if (this.state.get() == ESaEcgState.RESULT) {
            this.measurements = readMeasurements();
            this.filtered = readFilteredData(isSimuData, lowFilteredFreq, highFreq);
        }

        return new SaEcgProgress(this.state.get(), this.acceptedBeats, this.rejectedBeats, this.reference, this.average, this.filtered, this.deviation, this.measurements);
    }


    /**
     * Shared guard for native calls that return a status code.
     */
    private void check(final int errorCode, final SaEcgConfig config) {
        if (errorCode != SUCCESS) {
            throw new SaEcgNativeException("Error while calling Dll", config);
        }
    }

    /**
     * A reference length of zero means no reference is available yet; null is returned and cached,
     * so it will be tried again when READY is next seen.
     */
    private IImmutableSampleList2D readReference(final boolean isSimuData, final int lowFreq, final int highFreq) {
        final int pointerLength = SaEcgNativeInterface.LAPO_GetReferenceLength();
        if (pointerLength == 0) {
            return null;
        }
        final List<Pointer> pointers = Arrays.asList(
                SaEcgNativeInterface.LAPO_GetReference(0),
                SaEcgNativeInterface.LAPO_GetReference(1),
                SaEcgNativeInterface.LAPO_GetReference(2));
        // The three native reference buffers map onto the configured X, Y and Z signals in order,
        // and QRS markers are taken from the REFERENCE mode.
        final IImmutableSampleList2D data = createData(this.leadConfig.getCorrespondingXyzSignals(), pointers, pointerLength, Resolution.ONE_MICRO, ESaEcgMode.REFERENCE, SignalBandwidthFactory.create(32, lowFreq, highFreq), isSimuData);
        return data;
    }

    /**
     * pointerLength is passed in because the caller decides which native length applies to the
     * average at the current stage.
     */
    private IImmutableSampleList2D readAverage(final boolean isSimuData, final int pointerLength, final int lowFreq, final int highFreq) {
        if (pointerLength == 0) {
            return null;
        }
        final List<Pointer> pointers = Arrays.asList(
                SaEcgNativeInterface.LAPO_GetAverage(0),
                SaEcgNativeInterface.LAPO_GetAverage(1),
                SaEcgNativeInterface.LAPO_GetAverage(2));
        return createData(this.leadConfig.getCorrespondingXyzSignals(), pointers, pointerLength, Resolution.ONE_MICRO, ESaEcgMode.AVERAGE, SignalBandwidthFactory.create(32, lowFreq, highFreq), isSimuData);
    }

    /**
     * Builds a 1000 Hz sample array whose columns are copied from native buffers of 16-bit values,
     * and adds QRS markers for the given mode. Returns null when the signal and pointer counts
     * differ or the length is zero.
     */
    private IImmutableSampleList2D createData(final List<ISignal> signals, final List<Pointer> pointers, final int dataLength, final Resolution resolution, final ESaEcgMode mode, final ISignalBandwidth bandwidth, boolean isSimuData) {
        // There should be exactly one pointer per signal
        if ((signals.size() != pointers.size()) || (dataLength == 0)) {
            return null;
        }
        // Create an array to fill
        final SignalMetaData2D metaData = new SignalMetaData2D(bandwidth, EPowerlineFilter.OFF, resolution, SamplingFrequency._1000HZ, signals);
        // The array is sized from dataLength, so each buffer is read for exactly that many values.
        final MutableSampleArray2D data = MutableSampleArray2D.createFilledArray(metaData, dataLength);
        // Read each signal from the respective pointer into its column
        for (int idx = 0; idx < signals.size(); idx++) {
            final ISignal signal = signals.get(idx);
            final Pointer pointer = pointers.get(idx);
            final int signalIdx = metaData.getSignalIdx(signal);
            for (int sampleIdx = 0; sampleIdx < data.getSampleCount(); sampleIdx++) {
                // Each value is two bytes wide, so sample 3 is read from byte offset 6 of its
                // buffer.
                final short value = pointer.getShort(sampleIdx * 2L);
                // The simulation flag is carried into every output sample's state as 0x80, or 0
                // for real data.
                data.set(sampleIdx, signalIdx, value, isSimuData ? (byte) 0x80 : 0);
            }
        }
        // Add markers (if there is a mode)
        if (mode != null) {
            final int qrsOn = SaEcgNativeInterface.LAPO_GetQRSOn(mode.getValue());
            final int qrsOff = SaEcgNativeInterface.LAPO_GetQRSOff(mode.getValue());
            // The library's QRS positions are sample counts turned into milliseconds; at 1000 Hz,
            // 250 samples become 250 ms, which is also the array index used for the marker.
            final int qrsOnTime = (int) metaData.getSamplingFrequency().getMillisecondsForSamples(qrsOn);
            final int qrsOffTime = (int) metaData.getSamplingFrequency().getMillisecondsForSamples(qrsOff);
            // A position of zero or less adds no marker.
            if (qrsOnTime > 0) {
                data.setMarker(qrsOnTime, EMarker.QRS_ONSET);
            }
            if (qrsOffTime > 0) {
                data.setMarker(qrsOffTime, EMarker.QRS_OFFSET);
            }
        }
        // Wrapped without copying; the mutable array is not used after this point, so the
        // immutable view is its only holder.
        return ImmutableSampleList2D.createWithoutClone(data);
    }

    /**
     * Collects the final results into one set, pairing each value with the resolution it is stored
     * in; the entries for AVERAGE, RESULT and FILTER modes ask the library for the same quantity
     * in a different processing mode.
     */
    private IImmutableMeasurementSet readMeasurements() {
        final MutableMeasurementSet meas = new MutableMeasurementSet();
        meas.put(new Measurement(ENumericSignal.SAECG_HR, EResolution.NONE, SaEcgNativeInterface.LAPO_GetHR(ESaEcgMode.RESULT.getValue())));
        meas.put(new Measurement(ENumericSignal.SAECG_MASTER_THRESHOLD, EResolution.NONE, SaEcgNativeInterface.LAPO_GetMasterThreshold()));
        meas.put(new Measurement(ENumericSignal.SAECG_ACCEPTED_BEATS, EResolution.NONE, SaEcgNativeInterface.LAPO_GetAcceptedBeats()));
        meas.put(new Measurement(ENumericSignal.SAECG_REJECTED_BEATS, EResolution.NONE, SaEcgNativeInterface.LAPO_GetRejectedBeats()));
        meas.put(new Measurement(ENumericSignal.SAECG_QRS_ON_AVG, EResolution.MILLI, SaEcgNativeInterface.LAPO_GetQRSOn(ESaEcgMode.AVERAGE.getValue())));
        meas.put(new Measurement(ENumericSignal.SAECG_QRS_ON_RES, EResolution.MILLI, SaEcgNativeInterface.LAPO_GetQRSOn(ESaEcgMode.RESULT.getValue())));
        // The manual QRS onset and offset entries are always stored as 0.
        meas.put(new Measurement(ENumericSignal.SAECG_QRS_ON_MAN, EResolution.NONE, 0));
        meas.put(new Measurement(ENumericSignal.SAECG_QRS_REF_RES, EResolution.MILLI, SaEcgNativeInterface.LAPO_GetQRSRef(ESaEcgMode.RESULT.getValue())));
        meas.put(new Measurement(ENumericSignal.SAECG_QRS_OFF_AVG, EResolution.MILLI, SaEcgNativeInterface.LAPO_GetQRSOff(ESaEcgMode.AVERAGE.getValue())));
        meas.put(new Measurement(ENumericSignal.SAECG_QRS_OFF_RES, EResolution.MILLI, SaEcgNativeInterface.LAPO_GetQRSOff(ESaEcgMode.RESULT.getValue())));
        meas.put(new Measurement(ENumericSignal.SAECG_QRS_OFF_MAN, EResolution.NONE, 0));
        meas.put(new Measurement(ENumericSignal.SAECG_QRS_DURATION_AVG, EResolution.MILLI, SaEcgNativeInterface.LAPO_GetQRSDuration(ESaEcgMode.AVERAGE.getValue())));
        meas.put(new Measurement(ENumericSignal.SAECG_QRS_DURATION_RES, EResolution.MILLI, SaEcgNativeInterface.LAPO_GetQRSDuration(ESaEcgMode.RESULT.getValue())));
        meas.put(new Measurement(ENumericSignal.SAECG_LAS_DURATION_FLT, EResolution.MILLI, SaEcgNativeInterface.LAPO_GetLASDuration(ESaEcgMode.FILTER.getValue())));
        meas.put(new Measurement(ENumericSignal.SAECG_LAS_DURATION_RES, EResolution.MILLI, SaEcgNativeInterface.LAPO_GetLASDuration(ESaEcgMode.RESULT.getValue())));
        meas.put(new Measurement(ENumericSignal.SAECG_RMS40MS_FLT, EResolution.MICRO, SaEcgNativeInterface.LAPO_GetRMS40ms(ESaEcgMode.FILTER.getValue())));
        meas.put(new Measurement(ENumericSignal.SAECG_RMS40MS_RES, EResolution.MICRO, SaEcgNativeInterface.LAPO_GetRMS40ms(ESaEcgMode.RESULT.getValue())));
        meas.put(new Measurement(ENumericSignal.SAECG_ESTIMATED_NOISE_FLT, EResolution.HUNDRED_NANO, SaEcgNativeInterface.LAPO_GetEstimatedNoise(ESaEcgMode.FILTER.getValue())));
        meas.put(new Measurement(ENumericSignal.SAECG_ESTIMATED_NOISE_RES, EResolution.HUNDRED_NANO, SaEcgNativeInterface.LAPO_GetEstimatedNoise(ESaEcgMode.RESULT.getValue())));
        meas.put(new Measurement(ENumericSignal.SAECG_PATHOLOG_FLT, EResolution.NONE, SaEcgNativeInterface.LAPO_IsPathological(ESaEcgMode.FILTER.getValue())));
        meas.put(new Measurement(ENumericSignal.SAECG_PATHOLOG_RES, EResolution.NONE, SaEcgNativeInterface.LAPO_IsPathological(ESaEcgMode.RESULT.getValue())));
        return ImmutableMeasurementSet.createWithoutClone(meas);
    }


    /**
     * Reads four filtered traces: X, Y, Z and the vector, all at 100 nano units, with QRS markers
     * from the FILTER mode.
     */
    private IImmutableSampleList2D readFilteredData(final boolean isSimuData, final int lowFreq, final int highFreq) {
        final List<ISignal> signals = Arrays.asList(EECGSignal.SAECG_X_FILTERED, EECGSignal.SAECG_Y_FILTERED, EECGSignal.SAECG_Z_FILTERED, EECGSignal.SAECG_VECTOR_FILTERED);
        final List<Pointer> pointers = Arrays.asList(SaEcgNativeInterface.LAPO_GetFiltered(0), SaEcgNativeInterface.LAPO_GetFiltered(1), SaEcgNativeInterface.LAPO_GetFiltered(2), SaEcgNativeInterface.LAPO_GetFiltered(3));
        return createData(signals, pointers, SaEcgNativeInterface.LAPO_GetFilteredLength(), Resolution.create(100, EResolution.NANO), ESaEcgMode.FILTER, SignalBandwidthFactory.create(32, lowFreq, highFreq), isSimuData);
    }

    private IImmutableSampleList2D readDeviationData(final boolean isSimuData, final int lowFreq, final int highFreq) {
        final List<ISignal> signals = Arrays.asList(EECGSignal.SAECG_X_DEVIATION, EECGSignal.SAECG_Y_DEVIATION, EECGSignal.SAECG_Z_DEVIATION, EECGSignal.SAECG_VECTOR_DEVIATION);
        final List<Pointer> pointers = Arrays.asList(SaEcgNativeInterface.LAPO_GetDeviation(0), SaEcgNativeInterface.LAPO_GetDeviation(1), SaEcgNativeInterface.LAPO_GetDeviation(2), SaEcgNativeInterface.LAPO_GetDeviation(3));
        // Deviation traces use the average length and AVERAGE-mode markers, so they line up sample
        // for sample with the averaged beat.
        return createData(signals, pointers, SaEcgNativeInterface.LAPO_GetAverageLength(), Resolution.create(100, EResolution.NANO), ESaEcgMode.AVERAGE, SignalBandwidthFactory.create(32, lowFreq, highFreq), isSimuData);
    }


    /**
     * Returns every field except state to its initial value; state keeps the last value read.
     */
    private void reset() {
        this.running = false;
        this.leadConfig = null;
        this.reference = null;
        this.acceptedBeats = 0;
        this.rejectedBeats = 0;
        this.average = null;
        this.measurements = null;
        this.filtered = null;
        this.deviation = null;
    }


    /**
     * Static and unsynchronized; it reads the version straight from the library and ignores the
     * running flag.
     */
    public static String getVersion() {
       return  SaEcgNativeInterface.LAPO_GetVersion();
    }

}
