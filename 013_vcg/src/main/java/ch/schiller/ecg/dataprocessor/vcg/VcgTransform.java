package ch.schiller.ecg.dataprocessor.vcg;

import ch.schiller.ecg.data.EECGSignal;
import ch.schiller.ecg.data.ISignal;
import ch.schiller.ecg.data.sample.IImmutableSampleList2D;
import ch.schiller.ecg.data.sample.ISampleList;
import ch.schiller.ecg.data.sample.MutableSampleArray2D;
import ch.schiller.ecg.data.sample.meta.SignalMetaData2D;

import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

/**
 * Vector cardiogram transformation.
 */
public final class VcgTransform {

    /**
     * A filtered 12 lead ECG standard signal shall contain these required signals for the transformation to be valid.
     */
    public static final Set<ISignal> REQUIRED_SIGNALS = Collections.unmodifiableSet(
            EnumSet.of(EECGSignal.ECG_V6, EECGSignal.ECG_II, EECGSignal.ECG_III, EECGSignal.ECG_V2));

    /**
     * Index of the standard ECG X signal in the derived XYZ {@link IImmutableSampleList2D input sample data}.
     */
    private static final int DERIVED_X_INDEX = 0;
    /**
     * Index of the standard ECG Y signal in the derived XYZ {@link IImmutableSampleList2D input sample data}.
     */
    private static final int DERIVED_Y_INDEX = 1;
    /**
     * Index of the standard ECG Z signal in the derived XYZ {@link IImmutableSampleList2D input sample data}.
     */
    private static final int DERIVED_Z_INDEX = 2;

    /**
     * The input is kept by reference; calcArvedson reads it each time it is called.
     */
    private final IImmutableSampleList2D inputSampleData;
    private final SignalMetaData2D inputMetaData;

    /**
     * Create a new VCG transformation for the specified ECG sample data.
     *
     * @param inputSampleData The ECG input sample data to be transformed.
     */
    public VcgTransform(final IImmutableSampleList2D inputSampleData) {
        Objects.requireNonNull(inputSampleData, "Input data shall not be null");
        this.inputSampleData = inputSampleData;
        this.inputMetaData = inputSampleData.getMetaData();
    }

    /**
     * Calculate the Frank equivalent lead transform according to Arvedson.
     *
     * @return The rebuild, derived standard ECG X, Y and Z signals (domain axis) or {@code null} if this {@link VcgTransform record}
     * was created using input EKG sample data that does not contain <em>all</em> {@link #REQUIRED_SIGNALS required signals}.
     */
    public IImmutableSampleList2D calcArvedson() {
        // All four leads must be present, otherwise null is returned instead of throwing.
        if (!this.inputMetaData.getSignalIds().containsAll(VcgTransform.REQUIRED_SIGNALS)) {
            return null;
        }

        final ISampleList ecgV6 = this.inputSampleData.getSampleList(EECGSignal.ECG_V6);
        final ISampleList ecgII  = this.inputSampleData.getSampleList(EECGSignal.ECG_II);
        final ISampleList ecgIII = this.inputSampleData.getSampleList(EECGSignal.ECG_III);
        final ISampleList ecgV2 = this.inputSampleData.getSampleList(EECGSignal.ECG_V2);

        final MutableSampleArray2D outputSampleData = MutableSampleArray2D.createFilledArray(
                deriveInputMetaDataSignals(Arrays.asList(EECGSignal.ECG_X_STD_ECG, EECGSignal.ECG_Y_STD_ECG, EECGSignal.ECG_Z_STD_ECG) ),
                this.inputSampleData.getSampleCount() );

        // do the transformation sample by sample and set the results into the output sample list
        for (int sampleIdx = 0; sampleIdx < this.inputSampleData.getSampleCount(); sampleIdx++) {
            // x from V6, y from II and III
            final int x = roundDoubleToInt(ecgV6.getValue(sampleIdx) * 17 / 16.0);
            // The lead sum is an int before scaling; e.g. II = 100 and III = 60 give 160 * 9 / 16
            // = 90.
            final int y = roundDoubleToInt((ecgII.getValue(sampleIdx) + ecgIII.getValue(sampleIdx)) * 9 / 16.0);

            // z from V6 and V2
            final int z = roundDoubleToInt((2 * ecgV6.getValue(sampleIdx) - 25 * ecgV2.getValue(sampleIdx)) / 54.0);

            // XXX actually we shall only set a non filter state if all derived samples of this outputSample
            // are non filtered otherwise we copy invalid filters from the input sampleData
            outputSampleData.set(sampleIdx, DERIVED_X_INDEX, x, ecgV6.getState(sampleIdx));
            // All three derived samples take their state from V6 only; the states of II, III and
            // V2 are not consulted.
            outputSampleData.set(sampleIdx, DERIVED_Y_INDEX, y, ecgV6.getState(sampleIdx));
            outputSampleData.set(sampleIdx, DERIVED_Z_INDEX, z, ecgV6.getState(sampleIdx));
            // Markers are copied per sample so VcgParameter can find the wave markers in the
            // derived data.
            outputSampleData.setMarkerValue(sampleIdx,  this.inputSampleData.getMarkerValue(sampleIdx));
        }

        // A read-only copy is returned so callers cannot change the built array.
        return outputSampleData.cloneReadOnly();
    }

    private int roundDoubleToInt(final double x) {
        // Rounds half away from zero, matching the rounding in VcgParameter.
        return (int)((x > 0.0) ? (x + 0.5) : (x - 0.5));
    }

    /**
     * Derive and return a new input {@link SignalMetaData2D meta data} instance with
     * fixed <strong>input low / high</strong> and <strong>sampling frequency</strong>,
     * but new set {@link SignalMetaData2D signals} to be used to create a new output sample array.
     *
     * @param signals The signals, must be aligned to the output sample array index.
     * @return The derived {@link SignalMetaData2D}.
     */
    private SignalMetaData2D deriveInputMetaDataSignals(final List<ISignal> signals) {
        // Only the signal list is replaced; bandwidth, powerline filter, resolution, sampling
        // frequency and additional info are taken from the input.
        return new SignalMetaData2D(
                this.inputMetaData.getSignalBandwidth(),
                this.inputMetaData.getPowerlineFilter(),
                this.inputMetaData.getResolution(),
                this.inputMetaData.getSamplingFrequency(),
                signals,
                this.inputMetaData.lookupAdditionalInfo(Object.class));
    }

}
