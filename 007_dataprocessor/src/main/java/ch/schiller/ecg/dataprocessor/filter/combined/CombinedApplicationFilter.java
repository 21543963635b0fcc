/*
 * Chooses and runs a chain of offline ECG signal filters for a sample list. The choice rests on
 * the recording type, the device model, the requested powerline and applicable filters, and which
 * filters the signal's metadata shows were already applied. The public entry points build the
 * chain through the outer createFilter, which converts device-specific metadata, checks up front
 * that at least one filter kind applies, and wraps the chain factory. process then runs the chain
 * into a new array, while getPredictedOutputMetaData only reports the resulting metadata. The
 * predicate methods serve both that up-front check and the step-by-step assembly in the inner
 * createFilter, where each step sees the metadata left by the previous one.
 */
package ch.schiller.ecg.dataprocessor.filter.combined;

import ch.schiller.ecg.data.sample.IImmutableSampleList2D;
import ch.schiller.ecg.data.sample.IMutableSampleList2D;
import ch.schiller.ecg.data.sample.ImmutableSampleList2D;
import ch.schiller.ecg.data.sample.MutableSampleArray2D;
import ch.schiller.ecg.data.sample.meta.EBaselineFilter;
import ch.schiller.ecg.data.sample.meta.EPowerlineFilter;
import ch.schiller.ecg.data.sample.meta.ESmoothingFilter;
import ch.schiller.ecg.data.sample.meta.Resolution;
import ch.schiller.ecg.data.sample.meta.SignalBandwidthFactory;
import ch.schiller.ecg.data.sample.meta.SignalMetaData2D;
import ch.schiller.ecg.dataprocessor.filter.CompoundOfflineFilter;
import ch.schiller.ecg.dataprocessor.filter.ConcurrentOfflineFilter;
import ch.schiller.ecg.dataprocessor.filter.NoopOfflineFilter;
import ch.schiller.ecg.dataprocessor.filter.UpDownSamplingWrapperOfflineFilter;
import ch.schiller.ecg.dataprocessor.filter.highpass.OfflineFullyDiagnosticBaselineFilter;
import ch.schiller.ecg.dataprocessor.filter.highpass.OfflineInverseHighpassFilter;
import ch.schiller.ecg.dataprocessor.filter.lowpass.EMyogramConfiguration;
import ch.schiller.ecg.dataprocessor.filter.lowpass.OfflineAECSMyogramFilter;
import ch.schiller.ecg.dataprocessor.filter.lowpass.OfflineLowpassFilter;
import ch.schiller.ecg.dataprocessor.filter.lowpass.OfflineMyogramFilter;
import ch.schiller.ecg.dataprocessor.filter.powerline.OfflineAdaptivePowerlineFilter;
import ch.schiller.ecg.dataprocessor.filter.rnsf2.OfflineRNSF2Filter;
import ch.schiller.ecg.dataprocessor.spi.DataProcessorException;
import ch.schiller.ecg.dataprocessor.spi.filter.IOfflineSignalFilter;
import ch.schiller.ecg.pdms.model.ERecordingType;
import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.ecg.pdms.model.filter.EApplicableFilter;
import ch.schiller.ecg.pdms.model.filter.EPermanentFilter;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.slf4j.LoggerFactory;

/**
 * All filters are wrapped with a {@link UpDownSamplingWrapperOfflineFilter}.
 * Input data sampled above 2000 Hz is returned unfiltered.
 */
@ParametersAreNonnullByDefault
public final class CombinedApplicationFilter {
    /**
     * Compared against the device model string; a null model never matches, because equals is
     * called on this constant.
     */
    private static final String DEVICE_MODEL_CS200EX = "CS200_Excellence";

    /**
     * Convenience overload that takes the recording type and device model from the recording and
     * delegates to the full process method.
     */
    public IImmutableSampleList2D process(IImmutableSampleList2D inputData, @Nonnull Recording recording,
                                          EPowerlineFilter powerlineFilter, EApplicableFilter applicableFilter) {
        return process(inputData, recording.getRecordingType(), recording.getDeviceModel(), powerlineFilter, applicableFilter);
    }

    /**
     * Returns the input object itself when no chain is built; otherwise the result has the same
     * sample count as the input and the metadata the chain reports as its output.
     */
    public IImmutableSampleList2D process(IImmutableSampleList2D inputData, ERecordingType recordingType,
                                          String deviceModel, EPowerlineFilter powerlineFilter, EApplicableFilter applicableFilter) {
        IOfflineSignalFilter filter = createFilter(inputData, recordingType, deviceModel, powerlineFilter, applicableFilter);
        if (filter == null) {
            return inputData;
        }
        // In this device case the chain was built from converted metadata rather than the input's
        // own, which is why the metadata check is turned off before processing.
        if (hasWrongExcellenceFilterLowFrequency(inputData, deviceModel)) {
            filter.setSkipMetaDataCheck(true);
        }
        // The output is pre-sized from the chain's output metadata and the input's sample count,
        // then filled by processOffline.
        IMutableSampleList2D outputData = MutableSampleArray2D.createFilledArray(filter.getOutputMetaData(), inputData.getSampleCount());
        filter.processOffline(inputData, outputData);
        // outputData is not touched after this point, so it can be handed straight to the
        // immutable wrapper.
        return ImmutableSampleList2D.createWithoutClone(outputData);
    }

    /**
     * Builds the same chain as process without running it, so callers learn the output metadata up
     * front; for a 4000 Hz input, for example, no chain is built and the input's own metadata
     * comes back unchanged.
     */
    public SignalMetaData2D getPredictedOutputMetaData(IImmutableSampleList2D inputData, ERecordingType recordingType,
                                                       String deviceModel, EPowerlineFilter powerlineFilter, EApplicableFilter applicableFilter) {
        IOfflineSignalFilter filter = createFilter(inputData, recordingType, deviceModel, powerlineFilter, applicableFilter);
        return filter != null ? filter.getOutputMetaData() : inputData.getMetaData();
    }

    /**
     * Returns a wrapped chain or null; the applicability checks all see the converted metadata, so
     * the device-specific rewrite can change which filters count as applicable.
     */
    private IOfflineSignalFilter createFilter(IImmutableSampleList2D inputData, ERecordingType recordingType,
                                              String deviceModel, EPowerlineFilter powerlineFilter, EApplicableFilter applicableFilter) {
        SignalMetaData2D md = convertDeviceSpecificData(inputData, deviceModel);
        // Returns null when none of the six filter kinds would apply to the converted metadata;
        // callers then hand back the input as is.
        if (!isBaselineFilteringAllowed(md, recordingType) && !isInverseFilteringAllowed(md, recordingType) &&
                !isMyogramFilteringAllowed(md, recordingType, applicableFilter) &&
                !isLowpassFilteringAllowed(md, recordingType, applicableFilter) &&
                !isPowerlineFilteringAllowed(md, recordingType, powerlineFilter) &&
                !isRNSFFilteringAllowed(md, recordingType, applicableFilter)) {
            return null;
        }
        // Checked on the input's own metadata after the applicability test, so any input above
        // 2000 Hz gets no chain even when filters would apply.
        if (inputData.getMetaData().getSamplingFrequency().getHertz() > 2000) {
            return null;
        }
        // The wrapper gets the converted metadata and a factory; the lambda builds the inner chain
        // for whatever metadata the wrapper supplies, not necessarily md itself.
        return new UpDownSamplingWrapperOfflineFilter(md, metaData -> createFilter(metaData, recordingType, powerlineFilter, applicableFilter));
    }

    /**
     * Only the device case detected by hasWrongExcellenceFilterLowFrequency is rewritten; every
     * other input keeps its metadata as is.
     */
    private SignalMetaData2D convertDeviceSpecificData(IImmutableSampleList2D inputData, String deviceModel) {
        if (hasWrongExcellenceFilterLowFrequency(inputData, deviceModel)) {
            // Derives metadata whose bandwidth keeps the input's bit count and high cutoff, with
            // 40 passed as the middle argument of SignalBandwidthFactory.create.
            return inputData.getMetaData().derive(SignalBandwidthFactory.create(
                    inputData.getMetaData().getSignalBandwidth().getBits(),
                    40,
                    inputData.getMetaData().getSignalBandwidth().getFilterHighFrequency()));
        }
        return inputData.getMetaData();
    }

    /**
     * Applies only when the recording type supports it, the signal shows no powerline filtering
     * yet, and a non-OFF powerline filter is requested.
     */
    private boolean isPowerlineFilteringAllowed(SignalMetaData2D metaData, ERecordingType recordingType, EPowerlineFilter powerlineFilter) {
        final boolean condition1 = EPermanentFilter.POWERLINE.isSupported(recordingType);
        final boolean condition2 = metaData.getPowerlineFilter() == EPowerlineFilter.OFF;
        final boolean condition3 = powerlineFilter != EPowerlineFilter.OFF;
        return condition1 && condition2 && condition3;
    }

    /**
     * Inverse and baseline filtering split on the low cutoff: a positive low cutoff selects this
     * one and a low cutoff of exactly zero selects baseline filtering. Both are blocked once a
     * baseline stabilizer or smoothing filter is recorded in the metadata.
     */
    private boolean isInverseFilteringAllowed(SignalMetaData2D metaData, ERecordingType recordingType) {
        final boolean condition1 = EPermanentFilter.INVERSE.isSupported(recordingType);
        final boolean condition2 = !metaData.containsAdditionalInfo(EBaselineFilter.BASELINE_STABILIZER);
        final boolean condition3 = !metaData.containsAdditionalInfo(ESmoothingFilter.SMOOTHING_FILTER);
        final boolean condition4 = metaData.getSignalBandwidth().getFilterLowFrequency() > 0;
        return condition1 && condition2 && condition3 && condition4;
    }

    /**
     * Counterpart of isInverseFilteringAllowed for signals whose low cutoff is 0.
     */
    private boolean isBaselineFilteringAllowed(SignalMetaData2D metaData, ERecordingType recordingType) {
        final boolean condition1 = EPermanentFilter.CBS.isSupported(recordingType);
        final boolean condition2 = !metaData.containsAdditionalInfo(EBaselineFilter.BASELINE_STABILIZER);
        final boolean condition3 = !metaData.containsAdditionalInfo(ESmoothingFilter.SMOOTHING_FILTER);
        final boolean condition4 = metaData.getSignalBandwidth().getFilterLowFrequency() == 0;
        return condition1 && condition2 && condition3 && condition4;
    }

    /**
     * Requires LP_25HZ or LP_40HZ, plus a high cutoff at least as high as the diagnostic one, so a
     * signal whose high cutoff lies below the diagnostic value gets no myogram filter.
     */
    public boolean isMyogramFilteringAllowed(SignalMetaData2D metaData, ERecordingType recordingType, EApplicableFilter applicableFilter) {
        final boolean condition1 = applicableFilter.isSupported(recordingType);
        final boolean condition2 = EnumSet.of(EApplicableFilter.LP_25HZ, EApplicableFilter.LP_40HZ).contains(applicableFilter);
        final boolean condition3 = metaData.getSignalBandwidth().getFilterHighFrequency() >= SignalBandwidthFactory.DIAGNOSTIC.getFilterHighFrequency();
        return condition1 && condition2 && condition3;
    }

    /**
     * Same bandwidth rule as the myogram check, but only for LP_150HZ.
     */
    public boolean isLowpassFilteringAllowed(SignalMetaData2D metaData, ERecordingType recordingType, EApplicableFilter applicableFilter) {
        final boolean condition1 = applicableFilter.isSupported(recordingType);
        final boolean condition2 = applicableFilter == EApplicableFilter.LP_150HZ;
        final boolean condition3 = metaData.getSignalBandwidth().getFilterHighFrequency() >= SignalBandwidthFactory.DIAGNOSTIC.getFilterHighFrequency();
        return condition1 && condition2 && condition3;
    }

    /**
     * RNSF needs all seven conditions: RNSF selected and supported for the recording type, no
     * baseline stabilizer or smoothing filter recorded, a bandwidth at least as wide as the
     * diagnostic one at both ends, and a resolution of exactly ONE_MICRO.
     */
    public boolean isRNSFFilteringAllowed(SignalMetaData2D metaData, ERecordingType recordingType, EApplicableFilter applicableFilter) {
        boolean condition1 = applicableFilter.isSupported(recordingType);
        boolean condition2 = applicableFilter == EApplicableFilter.RNSF;
        boolean condition3 = !metaData.containsAdditionalInfo(EBaselineFilter.BASELINE_STABILIZER);
        boolean condition4 = !metaData.containsAdditionalInfo(ESmoothingFilter.SMOOTHING_FILTER);
        boolean condition5 = metaData.getSignalBandwidth().getFilterHighFrequency() >= SignalBandwidthFactory.DIAGNOSTIC.getFilterHighFrequency();
        boolean condition6 = metaData.getSignalBandwidth().getFilterLowFrequency() <= SignalBandwidthFactory.DIAGNOSTIC.getFilterLowFrequency();
        boolean condition7 = Resolution.ONE_MICRO == metaData.getResolution();
        return condition1 && condition2 && condition3 && condition4 && condition5 && condition6 && condition7;
    }

    /**
     * Only reached with LP_40HZ from the inner createFilter, because LP_25HZ takes the AECS
     * myogram path; any other value throws.
     */
    private EMyogramConfiguration getMyogramConfiguration(EApplicableFilter applicableFilter) {
        switch(applicableFilter) {
            case LP_25HZ:
                return EMyogramConfiguration.STDiagnostic;
            case LP_40HZ:
                return EMyogramConfiguration.Monitoring;
            default:
                throw new DataProcessorException("Unsupported Myogram Configuration");
        }
    }

    /**
     * Guarded by isLowpassFilteringAllowed, so only LP_150HZ arrives here; any other value throws.
     */
    private int getLowpassFrequency(EApplicableFilter applicableFilter) {
        if (applicableFilter == EApplicableFilter.LP_150HZ) return 150;
        throw new DataProcessorException("Unsupported Lowpass Configuration");
    }

    /**
     * Builds the chain in a fixed order, either powerline, inverse, baseline, myogram and lowpass,
     * or powerline then RNSF. Each step's check sees the output metadata of the step before it,
     * not the starting metadata.
     */
    private IOfflineSignalFilter createFilter(SignalMetaData2D metaData, ERecordingType recordingType,
                                              EPowerlineFilter powerlineFilter, EApplicableFilter applicableFilter) {
        List<IOfflineSignalFilter> offlineSignalFilters = new ArrayList<>();
        SignalMetaData2D outputMetaData = metaData;
        if (isPowerlineFilteringAllowed(outputMetaData, recordingType, powerlineFilter)) {
            final IOfflineSignalFilter offlinePowerlineFilter = new ConcurrentOfflineFilter(new OfflineAdaptivePowerlineFilter(outputMetaData, powerlineFilter));
            offlineSignalFilters.add(offlinePowerlineFilter);
            outputMetaData = offlinePowerlineFilter.getOutputMetaData();
        }
         if (EApplicableFilter.RNSF != applicableFilter) {
             if (isInverseFilteringAllowed(outputMetaData, recordingType)) {
                 final IOfflineSignalFilter offlineInverseHighpassFilter = new ConcurrentOfflineFilter(new OfflineInverseHighpassFilter(outputMetaData));
                 offlineSignalFilters.add(offlineInverseHighpassFilter);
                 outputMetaData = offlineInverseHighpassFilter.getOutputMetaData();
             }
             // Checked against the metadata left by the inverse step, so the outcome depends on
             // the low cutoff that step reports.
             if (isBaselineFilteringAllowed(outputMetaData, recordingType)) {
                 final IOfflineSignalFilter baselineFilter = new ConcurrentOfflineFilter(new OfflineFullyDiagnosticBaselineFilter(outputMetaData));
                 offlineSignalFilters.add(baselineFilter);
                 outputMetaData = baselineFilter.getOutputMetaData();
             }
             if (isMyogramFilteringAllowed(outputMetaData, recordingType, applicableFilter)) {
                 IOfflineSignalFilter offlineMyogramFilter;
                 // LP_25HZ uses the AECS myogram filter, and the only other value allowed here,
                 // LP_40HZ, uses the configurable myogram filter.
                 if (applicableFilter == EApplicableFilter.LP_25HZ) {
                     offlineMyogramFilter = new OfflineAECSMyogramFilter(outputMetaData);
                 } else {
                     offlineMyogramFilter = new OfflineMyogramFilter(outputMetaData, getMyogramConfiguration(applicableFilter));
                 }
                 offlineMyogramFilter = new ConcurrentOfflineFilter(offlineMyogramFilter);
                 offlineSignalFilters.add(offlineMyogramFilter);
                 outputMetaData = offlineMyogramFilter.getOutputMetaData();
             }
             // Last step in this branch, so its output metadata is not carried forward; unlike the
             // earlier steps, it is not wrapped in ConcurrentOfflineFilter.
             if (isLowpassFilteringAllowed(outputMetaData, recordingType, applicableFilter)) {
                 final IOfflineSignalFilter offlineLowpassFilter = new OfflineLowpassFilter(outputMetaData, getLowpassFrequency(applicableFilter));
                 offlineSignalFilters.add(offlineLowpassFilter);
             }
         } else {
             // RNSF is not combined with the inverse, baseline, myogram or lowpass filters
             if (isRNSFFilteringAllowed(outputMetaData, recordingType, applicableFilter)) {
                 IOfflineSignalFilter offlineFiDoLiFilter = new OfflineRNSF2Filter(outputMetaData);
                 offlineSignalFilters.add(offlineFiDoLiFilter);
             }
         }
        // The list can be empty even though the outer check passed. For example, take RNSF
        // selected, no powerline filter requested and a low cutoff of 0: the outer check passes on
        // baseline filtering, but this branch never adds baseline filtering, and RNSF fails when
        // the resolution is not ONE_MICRO. The trailing exception argument makes SLF4J log the
        // call stack.
        if (offlineSignalFilters.isEmpty()) {
            LoggerFactory.getLogger(CombinedApplicationFilter.class).warn("createFilter can not apply any filter: {}, {}, {}, {}",
                    metaData, recordingType, powerlineFilter, applicableFilter, new Exception("Stacktrace:"));
        }
        // A no-op filter carrying the unchanged starting metadata is returned instead of null, so
        // the factory always yields a filter.
        return offlineSignalFilters.isEmpty() ? new NoopOfflineFilter(metaData) : new CompoundOfflineFilter(offlineSignalFilters);
    }

    /**
     * True only for the CS200_Excellence model when the recorded low cutoff equals the diagnostic
     * one; process and convertDeviceSpecificData both rely on this same test.
     */
    private boolean hasWrongExcellenceFilterLowFrequency(IImmutableSampleList2D inputData, String deviceModel) {
        return DEVICE_MODEL_CS200EX.equals(deviceModel)
                && inputData.getMetaData().getSignalBandwidth().getFilterLowFrequency() == SignalBandwidthFactory.DIAGNOSTIC.getFilterLowFrequency();
    }
}
