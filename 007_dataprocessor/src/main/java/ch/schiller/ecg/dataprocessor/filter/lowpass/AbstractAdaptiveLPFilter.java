/*
 * Base class for an adaptive lowpass that filters all signals together. For each sample,
 * calculateHalfWindowLength passes every independent lead through the analyzer and takes the
 * median of the nonzero results. It then filters every signal with falpfProcDataOnline using that
 * shared half-window length and the signal's own state. FilterState holds the analyzer states, the
 * per-signal filter states and a sorting buffer. The input must have a resolution of 1 uV/bit.
 */
package ch.schiller.ecg.dataprocessor.filter.lowpass;

import ch.schiller.ecg.data.EECGSignal;
import ch.schiller.ecg.data.ISignal;
import ch.schiller.ecg.data.sample.IMutableSampleList2D;
import ch.schiller.ecg.data.sample.ISampleList2D;
import ch.schiller.ecg.data.sample.meta.EMyogramFilter;
import ch.schiller.ecg.data.sample.meta.ISignalBandwidth;
import ch.schiller.ecg.data.sample.meta.Resolution;
import ch.schiller.ecg.data.sample.meta.SignalBandwidthFactory;
import ch.schiller.ecg.data.sample.meta.SignalMetaData2D;
import ch.schiller.ecg.dataprocessor.filter.AbstractSignalFilter;
import ch.schiller.ecg.dataprocessor.filter.algo.AlgorithmAdaptiveLP;
import ch.schiller.ecg.utils.IntegerList;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public abstract class AbstractAdaptiveLPFilter extends AbstractSignalFilter {

    /**
     * Upper limit for the output upper band edge; a lower input edge is kept as it is.
     */
    private static final int OUTPUT_CUT_OFF_FREQUENCY = 13000;

    /**
     * A single algorithm instance serves every signal; all per-lead and per-signal state passed to
     * it comes from FilterState.
     */
    private final AlgorithmAdaptiveLP adaptiveLPFilter = new AlgorithmAdaptiveLP();

    public AbstractAdaptiveLPFilter(SignalMetaData2D inputMetaData) {
        super(inputMetaData, predictOutputMetaData(inputMetaData));

        // The check runs after super has already received the predicted metadata; any resolution
        // other than ONE_MICRO throws IllegalArgumentException.
        if (!Objects.equals(Resolution.ONE_MICRO, inputMetaData.getResolution())) {
            throw new IllegalArgumentException(String.format("Adaptive LP filter needs resolution of 1 uV/bit but got %s", inputMetaData.getResolution()));
        }
    }

    private static SignalMetaData2D predictOutputMetaData(SignalMetaData2D inputMetaData) {
        final ISignalBandwidth signalBandwidth = inputMetaData.getSignalBandwidth();
        final ISignalBandwidth newBandwidth = SignalBandwidthFactory.create(signalBandwidth.getBits(),
            signalBandwidth.getFilterLowFrequency(), Math.min(signalBandwidth.getFilterHighFrequency(), OUTPUT_CUT_OFF_FREQUENCY));
        return inputMetaData.deriveAdditionalInfo(EMyogramFilter.ALP)
            .derive(newBandwidth);
    }

    @Override
    public boolean supportsFilteringSignalsIndependently() {
        // Returns false because each sample's window length depends on several leads at once.
        return false;
    }

    final AlgorithmAdaptiveLP.AdaptiveLPAnalyzeState createEmptyLeadState() {
        return new AlgorithmAdaptiveLP.AdaptiveLPAnalyzeState();
    }

    /**
     * The filterState must be built from metadata that matches inputData, because its filterStates
     * are indexed by signal index. When processSampleStates is false, only values are written and
     * the output state bytes are left untouched.
     */
    void processOnline(ISampleList2D inputData, int inputOffset, IMutableSampleList2D outputData, int outputOffset, int length,
        FilterState filterState, boolean processSampleStates) {
        int inputIdx = inputOffset;
        int outputIdx = outputOffset;

        while (inputIdx < inputOffset + length) {
            // The window is computed once per sample index, before the signal loop, so every
            // signal at that instant uses the same window length.
            int halfWindowLength = calculateHalfWindowLength(inputData, inputIdx, filterState);

            for (int signalIdx = 0; signalIdx < inputData.getSignalCount(); signalIdx++) {
                int inputSample = inputData.getValue(inputIdx, signalIdx);
                int outputSample = adaptiveLPFilter.falpfProcDataOnline(filterState.filterStates.get(signalIdx), inputSample, halfWindowLength);

                if (processSampleStates) {
                    byte outputState = inputData.getState(inputIdx, signalIdx);
                    outputData.set(outputIdx, signalIdx, outputSample, outputState);
                } else {
                    outputData.setValue(outputIdx, signalIdx, outputSample);
                }
            }

            inputIdx++;
            outputIdx++;
        }
    }

    private int calculateHalfWindowLength(ISampleList2D inputData, int sampleIdx, FilterState filterState) {
        int k = 0;
        for (int currentIndependentLead = 0; currentIndependentLead < filterState.independentLeadIndices.length; currentIndependentLead++) {
            int n;
            int signalIdx = filterState.independentLeadIndices[currentIndependentLead];
            // Only the low six bits of the state are checked; a lead with any of them set is
            // skipped for this sample, and its analyzer state does not advance.
            final int state = inputData.getState(sampleIdx, signalIdx) & 0b111111;
            if (state == 0) {
                n = adaptiveLPFilter.falpaProcDataOnline(inputData.getValue(sampleIdx, signalIdx), filterState.analyzeStates.get(currentIndependentLead));
                if (n != 0) {
                    // k starts at 0 for every sample, so ns is refilled from the front each time.
                    // The array holds one slot per independent lead, so k can never exceed its
                    // length.
                    k = falpaInsertSorted(n, filterState.ns, k);
                }
            }
        }

        return extractWindowLength(filterState.ns, k);
    }

    /**
     * Returns the median of ns[0..k-1], rounded up, or 1 when nothing was collected. For k=3 and
     * ns={2,5,9}, the result is ns[1]=5. For k=4 and ns={2,5,8,9}, the sum is 8+5=13, which is
     * odd, so the result is 6+1=7.
     */
    private int extractWindowLength(int[] ns, int k) {
        int n;

        if (k == 0) {
            n = 1;
        } else if ((k & 1) == 1) {
            n = ns[k >> 1];
        } else {
            int temp = ns[k >> 1] + ns[(k >> 1) - 1];
            if ((temp & 1) == 1) {
                n = (temp >> 1) + 1;
            } else {
                n = temp >> 1;
            }

        }

        return n;
    }

    /**
     * Inserts x into the ascending y[0..k-1] and returns the new count k+1. It walks down from the
     * top, moving each larger element up one slot. Example: y={3,7}, k=2, x=5 gives {3,5,7}. A
     * value equal to an existing one goes above it, and a value smaller than all of them ends at
     * y[0] through the shifting step.
     */
    private int falpaInsertSorted(int x, int[] y, int k) {
        if (k != 0) {

            /* not the first element */
            int j = 1;
            while (j < k + 1) {
                if (y[k - j] <= x) {
                    /* element found */
                    y[k - j + 1] = x;
                    break;
                }
                y[k - j + 1] = y[k - j];
                y[k - j] = x;
                j++;
            }
        } else {
            /* first element */
            y[k] = x;
        }
        return k + 1;
    }

    public final int getOnlineDelayInSamples() {
        // A fixed value that does not depend on the metadata.
        return 153;
    }

    static final class FilterState {

        /**
         * Holds one analyzer state per independent lead, in the order of independentLeadIndices.
         */
        final List<AlgorithmAdaptiveLP.AdaptiveLPAnalyzeState> analyzeStates;

        /**
         * Holds one filter state per signal, indexed by signal index.
         */
        final List<AlgorithmAdaptiveLP.AdaptiveLPFilterState> filterStates;
        final int[] independentLeadIndices;
        /**
         * Scratch buffer for the sorted analyzer results of one sample; its length caps how many
         * values can be collected.
         */
        final int[] ns;

        FilterState(SignalMetaData2D metaData) {
            analyzeStates = new ArrayList<>();
            filterStates = new ArrayList<>();
            independentLeadIndices = findIndependentLeads(metaData);
            // This is reached when no signal qualifies, for example when the metadata has no
            // signals.
            if (independentLeadIndices.length == 0) {
                throw new IllegalArgumentException("cannot find independent leads");
            }

            ns = new int[independentLeadIndices.length];
            for (int i = 0; i < independentLeadIndices.length; i++) {
                analyzeStates.add(new AlgorithmAdaptiveLP.AdaptiveLPAnalyzeState());
            }

            for (int lead = 0; lead < metaData.getSignalCount(); lead++) {
                filterStates.add(new AlgorithmAdaptiveLP.AdaptiveLPFilterState());
            }
        }

        void reset() {
            analyzeStates.forEach(AlgorithmAdaptiveLP.AdaptiveLPAnalyzeState::reset);
            filterStates.forEach(AlgorithmAdaptiveLP.AdaptiveLPFilterState::reset);
        }

        private int[] findIndependentLeads(SignalMetaData2D metaData) {
            List<Integer> dependentSigIds = Stream.of(EECGSignal.ECG_I,
                    EECGSignal.ECG_II,
                    EECGSignal.ECG_III,
                    EECGSignal.ECG_aVR,
                    EECGSignal.ECG_NaVR,
                    EECGSignal.ECG_aVL,
                    EECGSignal.ECG_aVF)
                .map(ISignal::getId)
                .collect(Collectors.toList());
            final int naVRIndex = 4;

            IntegerList independentLeads = new IntegerList();

            // all non standard ECG signals are independent
            for (int i = 0; i < metaData.getSignalCount(); i++) {
                if (!dependentSigIds.contains(metaData.getSignal(i)
                    .getId())) {
                    independentLeads.add(i);
                }
            }

            // take first two standard ECG signals
            List<Integer> signalIds = metaData.getSignalIds()
                .stream()
                .map(ISignal::getId)
                .collect(Collectors.toList());
            int usedIDs = 0;
            for (int i = 0; i < dependentSigIds.size() && usedIDs < 2; i++) {
                // indexOf gives the first position with that id, or -1 if the lead is absent.
                int k = signalIds.indexOf(dependentSigIds.get(i));
                if (k != -1) {
                    independentLeads.add(k);
                    usedIDs++;

                    // do not search for NaVR
                    if (dependentSigIds.get(i) == EECGSignal.ECG_aVR.getId()) {
                        // Setting the entry to null instead of removing it keeps aVL and aVF at
                        // their positions for the rest of the loop.
                        dependentSigIds.set(naVRIndex, null);
                    }
                }
            }

            return independentLeads.toArray();
        }

    }


}
