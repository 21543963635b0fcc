/*
 * Reduces every signal of a multi-signal sample list to a lower sampling frequency by a
 * whole-number factor, for both streamed blocks and complete recordings. The constructor derives
 * the factor from the two sample durations. When the factor is 1, the public process methods pass
 * data straight through. Otherwise they hand each signal to a subclass's
 * processSignalBlockwiseImpl and then fold marker values per group of input samples. Three
 * variants exist: one keeps the last sample of each group, and two CIC variants average the group
 * and keep per-signal sums across calls until reset.
 */
package ch.schiller.ecg.dataprocessor.filter;

import ch.schiller.ecg.data.sample.IMutableSampleList2D;
import ch.schiller.ecg.data.sample.ISampleList2D;
import ch.schiller.ecg.data.sample.SampleListUtils;
import ch.schiller.ecg.data.sample.meta.SamplingFrequency;
import ch.schiller.ecg.data.sample.meta.SignalMetaData2D;
import ch.schiller.ecg.dataprocessor.spi.DataProcessorException;
import ch.schiller.ecg.dataprocessor.spi.filter.IOfflineSignalFilter;
import ch.schiller.ecg.dataprocessor.spi.filter.IOnlineSignalFilter;

import java.util.ArrayList;
import java.util.List;

public abstract class OnlineDownsamplingFilter extends AbstractSignalFilter implements IOnlineSignalFilter, IOfflineSignalFilter {

    OnlineDownsamplingFilter(final SignalMetaData2D inputMetaData, final SamplingFrequency targetFrequency) {
        super(inputMetaData, inputMetaData.derive(targetFrequency));
        // Sample durations are compared in nanoseconds: a 1000 Hz input lasts 1,000,000 ns per
        // sample and a 250 Hz target 4,000,000 ns, giving factor 4 below.
        final long targetSampleTimeNs = targetFrequency.getSampleDuration().toNanos();
        final long inputSampleTimeNs = inputMetaData.getSamplingFrequency().getSampleDuration().toNanos();
        factor = (int) (targetSampleTimeNs / inputSampleTimeNs);
        // A target faster than the input gives quotient 0 with a nonzero remainder, and a ratio
        // such as 1000 Hz to 300 Hz (3,333,333 ns / 1,000,000 ns) leaves a remainder too; both are
        // rejected here.
        if (targetSampleTimeNs % inputSampleTimeNs != 0) {
            throw new DataProcessorException(
                    String.format("Downsampling factor must be an integer! Trying to downsample from %s to %s",
                            inputMetaData.getSamplingFrequency(), targetFrequency)
            );
        }
    }

    @Override
    public void processOffline(final ISampleList2D inputData, final IMutableSampleList2D outputData) {
        // Offline processing is one block over the whole list from sample 0, so a CIC variant's
        // sums from earlier calls carry into this run unless reset() was called first.
        processBlockwise(inputData, 0, outputData, 0, inputData.getSampleCount());
    }

    @Override
    public void processSignalOffline(final ISampleList2D inputData, final IMutableSampleList2D outputData, final int signalIdx) {
        processSignalBlockwise(inputData, 0, outputData, 0, inputData.getSampleCount(), signalIdx);
    }

    @Override
    public final void processBlockwise(
            final ISampleList2D inputData, final int inputOffset,
            final IMutableSampleList2D outputData, final int outputOffset,
            final int length
    ) {
        checkMetaData(inputData, outputData);
        // With factor 1 the block is handed to the output list's own set, and no subclass code or
        // state is involved.
        if (factor == 1) {
            outputData.set(inputData, inputOffset, outputOffset, length);
        } else {
            processBlockwiseImpl(inputData, inputOffset, length, outputData, outputOffset);
        }
    }

    @Override
    public void processSignalBlockwise(final ISampleList2D inputData, final int inputOffset, final IMutableSampleList2D outputData, final int outputOffset, final int length, final int signalIdx) {
        checkMetaData(inputData, outputData);
        if (factor == 1) {
            SampleListUtils.copySamples(inputData, inputOffset, outputData, outputOffset, length, getInputMetaData().getSignal(signalIdx));
        } else {
            processSignalBlockwiseImpl(inputData, inputOffset, length, outputData, outputOffset, signalIdx);
        }
    }

    /**
     * Runs each signal through the subclass with the same offsets, then folds markers once for the
     * block. Both steps advance the output index by one per full group of factor inputs, which
     * keeps values and markers aligned.
     */
    void processBlockwiseImpl(final ISampleList2D inputData, final int inputOffset, final int length, final IMutableSampleList2D outputData, final int outputOffset) {
        for (int signalIdx = 0; signalIdx < inputData.getSignalCount(); signalIdx++) {
            processSignalBlockwiseImpl(inputData, inputOffset, length, outputData, outputOffset, signalIdx);
        }
        moveMarkers(inputData, inputOffset, length, outputData, outputOffset);
    }

    private void moveMarkers(final ISampleList2D inputData, final int inputOffset, final int length, final IMutableSampleList2D outputData, final int outputOffset) {
        // The group counter restarts at zero on every call, so block lengths that are multiples of
        // factor keep marker groups on the same boundaries as the value groups.
        int decCntr = 0;
        int outputIdx = outputOffset;
        int markerValue = 0;
        for (int inputIdx = inputOffset; inputIdx < inputOffset + length; inputIdx++) {
            // lets just OR the marker values
            markerValue |= inputData.getMarkerValue(inputIdx);
            decCntr++;
            // Each full group writes the OR of its markers at its output index; for example,
            // markers 1 and 2 in one group of two yield 3. A trailing partial group is dropped.
            if (decCntr == factor) {
                outputData.setMarkerValue(outputIdx, markerValue);
                outputIdx++;
                markerValue = 0;
                decCntr = 0;
            }
        }
    }

    /**
     * Whole number of input samples per output sample, fixed at construction and read by every
     * subclass loop.
     */
    final int factor;

    abstract void processSignalBlockwiseImpl(
            final ISampleList2D inputData, final int inputOffset, final int inputSampleCount,
            final IMutableSampleList2D outputData, final int outputOffset, final int signalIdx
    );

    @Override
    public void reset() {

    }

    public int getDownsamplingFactor() {
        return factor;
    }

    /**
     * Non-antialiased downsampling.
     */
    public static final class NonAntialiasedOnlineDownsamplingFilter extends OnlineDownsamplingFilter {

        public NonAntialiasedOnlineDownsamplingFilter(final SignalMetaData2D inputMetaData, final SamplingFrequency targetFrequency) {
            super(inputMetaData, targetFrequency);
        }

        @Override
        void processSignalBlockwiseImpl(final ISampleList2D inputData, final int inputOffset, final int inputSampleCount,
                                        final IMutableSampleList2D outputData, final int outputOffset, final int signalIdx) {
            // Picks the last sample of each group. With factor 3 and 7 input samples from offset
            // 0, the loop runs 7 / 3 = 2 times: inputs 2 and 5 become outputs 0 and 1, and input 6
            // is dropped.
            int inputIdx = inputOffset + factor - 1;
            for (int outputIdx = outputOffset; outputIdx < outputOffset + inputSampleCount / factor; outputIdx++) {
                outputData.setValue(outputIdx, signalIdx, inputData.getValue(inputIdx, signalIdx));
                outputData.setState(outputIdx, signalIdx, inputData.getState(inputIdx, signalIdx));
                inputIdx += factor;
            }
        }
    }

    /**
     * Single-stage CIC: each output is the rounded mean of the factor inputs since the previous
     * output, with one running sum per signal kept across calls.
     */
    public static final class CIC1OnlineDownsamplingFilter extends OnlineDownsamplingFilter {

        private final double cicIg;

        public CIC1OnlineDownsamplingFilter(final SignalMetaData2D inputMetaData, final SamplingFrequency targetFrequency) {
            super(inputMetaData, targetFrequency);

            // A one-stage CIC's gain equals factor, so multiplying by its inverse turns the group
            // sum into a mean.
            cicIg = 1.0 / factor;

            for (int leadIdx = 0; leadIdx < inputMetaData.getSignalCount(); leadIdx++) {
                leadStates.add(new State());
            }
        }

        private final List<State> leadStates = new ArrayList<>();

        @Override
        void processSignalBlockwiseImpl(
                final ISampleList2D inputData, final int inputOffset, final int inputSampleCount,
                final IMutableSampleList2D outputData, final int outputOffset,
                final int signalIdx
        ) {
            int decCntr = 0;
            int outputIdx = outputOffset;

            final State leadState = leadStates.get(signalIdx);

            for (int inputIdx = inputOffset; inputIdx < inputOffset + inputSampleCount; inputIdx++) {
                leadState.y1 += inputData.getValue(inputIdx, signalIdx);
                decCntr++;
                // With factor 4 and inputs 1, 2, 3, 4 from a fresh state, y1 reaches 10 while x1
                // is 0, so the output is floor(10 * 0.25 + 0.5) = 3. Inputs left over at the end
                // of a block stay in y1 and enter the next call's first output, since decCntr
                // starts from zero again.
                if (decCntr == factor) {
                    decCntr = 0;
                    // first send data
                    outputData.setValue(outputIdx, signalIdx, (int) Math.floor((leadState.y1 - leadState.x1) * cicIg + .5));
                    outputData.setState(outputIdx, signalIdx, inputData.getState(inputIdx, signalIdx));
                    // then reset
                    leadState.x1 = leadState.y1;
                    outputIdx++;
                }
            }
        }

        @Override
        public void reset() {
            leadStates.forEach(State::reset);
        }

        /**
         * Per-signal integrator y1 and the value it held at the last output, x1; reset() returns
         * both to zero for a fresh stream.
         */
        private static final class State {
            int y1, x1;

            void reset() {
                x1 = 0;
                y1 = 0;
            }
        }

    }


    /**
     * Two-stage CIC: two running sums per signal before decimation and two differences after it,
     * so each output is a triangular-weighted mean spanning about two groups of inputs.
     */
    public static final class CIC2OnlineDownsamplingFilter extends OnlineDownsamplingFilter {

        private final double cicIg;

        public CIC2OnlineDownsamplingFilter(final SignalMetaData2D inputMetaData, final SamplingFrequency targetFrequency) {
            super(inputMetaData, targetFrequency);

            // Two stages raise the gain to factor squared, so this scale gives unit gain for a
            // constant input.
            cicIg = 1.0 / (factor * factor);

            for (int leadIdx = 0; leadIdx < inputMetaData.getSignalCount(); leadIdx++) {
                leadStates.add(new State());
            }
        }

        private final List<State> leadStates = new ArrayList<>();

        @Override
        void processSignalBlockwiseImpl(
                final ISampleList2D inputData, final int inputOffset, final int inputSampleCount,
                final IMutableSampleList2D outputData, final int outputOffset,
                final int signalIdx
        ) {
            int decCntr = 0;
            int outputIdx = outputOffset;

            final State leadState = leadStates.get(signalIdx);

            for (int inputIdx = inputOffset; inputIdx < inputOffset + inputSampleCount; inputIdx++) {
                // y1 integrates the input and y2 integrates y1, both on every input sample;
                // wraparound cancels in the later differences as in the single-stage variant.
                leadState.y1 += inputData.getValue(inputIdx, signalIdx);
                leadState.y2 += leadState.y1;
                decCntr++;
                if (decCntr == factor) {
                    // normalize & push to output
                    decCntr = 0;
                    // In the comb stages, tmp is y2's change since the last output, and the output
                    // is tmp's change. With factor 2 and constant input 4 from a fresh state, the
                    // first output is (12 - 0) / 4 = 3 and the next is (28 - 12) / 4 = 4, the
                    // settled value.
                    int tmp = leadState.y2 - leadState.x1;
                    leadState.x1 = leadState.y2;
                    outputData.setValue(outputIdx, signalIdx, (int) Math.floor((tmp - leadState.x2) * cicIg + .5));
                    outputData.setState(outputIdx, signalIdx, inputData.getState(inputIdx, signalIdx));
                    leadState.x2 = tmp;
                    outputIdx++;
                }
            }
        }

        @Override
        public void reset() {
            leadStates.forEach(State::reset);
        }

        /**
         * Both integrators and both comb memories for one signal; all start at zero and return to
         * zero on reset.
         */
        private static final class State {
            int y1, y2, x1, x2;

            void reset() {
                x1 = 0;
                y1 = 0;
                y2 = 0;
                x2 = 0;
            }
        }

    }

}
