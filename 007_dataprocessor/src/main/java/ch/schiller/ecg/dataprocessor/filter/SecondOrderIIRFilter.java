/*
 * Runs one second-order IIR algorithm over each signal. As a stream, it keeps per-signal filter
 * state between blocks; over a whole recording, it uses a fresh state per signal. The offline path
 * warms the state on leading samples, discards the first delaySamples outputs to shift the result
 * earlier, and pads the end by feeding the last input again, so output length equals input length.
 * States and markers are copied from the matching input samples.
 */
package ch.schiller.ecg.dataprocessor.filter;

import ch.schiller.ecg.data.sample.IMutableSampleList2D;
import ch.schiller.ecg.data.sample.ISampleList2D;
import ch.schiller.ecg.data.sample.SampleListUtils;
import ch.schiller.ecg.data.sample.meta.SignalMetaData2D;
import ch.schiller.ecg.dataprocessor.filter.algo.AlgorithmSecondOrderIIR;
import ch.schiller.ecg.dataprocessor.spi.filter.IOfflineSignalFilter;
import ch.schiller.ecg.dataprocessor.spi.filter.IOnlineSignalFilter;

import java.util.ArrayList;
import java.util.List;

public class SecondOrderIIRFilter extends AbstractSignalFilter implements IOnlineSignalFilter, IOfflineSignalFilter {

    public SecondOrderIIRFilter(
            final SignalMetaData2D inputMetaData,
            final SignalMetaData2D outputMetaData,
            final AlgorithmSecondOrderIIR filter,
            final int learnPhaseSamples,
            final int delaySamples
    ) {
        super(inputMetaData, outputMetaData);
        // One filter state per signal, used only by the streaming methods; reset() clears them
        // all.
        leadStates = new ArrayList<>(inputMetaData.getSignalCount());
        for (int index = 0; index < inputMetaData.getSignalCount(); index++) {
            leadStates.add(new AlgorithmSecondOrderIIR.FilterState());
        }
        this.filter = filter;
        this.learnPhaseSamples = learnPhaseSamples;
        this.delaySamples = delaySamples;
    }

    private final List<AlgorithmSecondOrderIIR.FilterState> leadStates;
    private final AlgorithmSecondOrderIIR filter;
    private final int learnPhaseSamples;
    private final int delaySamples;

    @Override
    public void processBlockwise(
            final ISampleList2D inputData, final int inputOffset,
            final IMutableSampleList2D outputData, final int outputOffset, final int length
    ) {
        checkMetaData(inputData, outputData);
        int inputSampleIdx = inputOffset;
        int outputSampleIdx = outputOffset;
        while (inputSampleIdx < inputOffset + length) {
            // Sample-major order: each time step updates every signal before the next step, each
            // signal with its own state.
            for (int signalIdx = 0, maxSignalIdx = inputData.getSignalCount(); signalIdx < maxSignalIdx; signalIdx++) {
                final int value = inputData.getValue(inputSampleIdx, signalIdx);
                outputData.setValue(outputSampleIdx, signalIdx, filter.processOnline(value, leadStates.get(signalIdx)));
                outputData.setState(outputSampleIdx, signalIdx, inputData.getState(inputSampleIdx, signalIdx));
            }
            inputSampleIdx++;
            outputSampleIdx++;
        }
        SampleListUtils.copyMarkerValues(inputData, inputOffset, outputData, outputOffset, length);
    }

    @Override
    public void processSignalBlockwise(
            final ISampleList2D inputData, final int inputOffset,
            final IMutableSampleList2D outputData, final int outputOffset, final int length,
            final int signalIdx
    ) {
        // Uses the same per-signal state as processBlockwise, so mixing the two on one signal
        // continues that signal's stream.
        final AlgorithmSecondOrderIIR.FilterState leadState = leadStates.get(signalIdx);
        int inputSampleIdx = inputOffset;
        int outputSampleIdx = outputOffset;
        while (inputSampleIdx < inputOffset + length) {
            final int value = inputData.getValue(inputSampleIdx, signalIdx);
            outputData.setValue(outputSampleIdx, signalIdx, filter.processOnline(value, leadState));
            outputData.setState(outputSampleIdx, signalIdx, inputData.getState(inputSampleIdx, signalIdx));
            inputSampleIdx++;
            outputSampleIdx++;
        }
    }

    @Override
    public void processOffline(final ISampleList2D inputData, final IMutableSampleList2D outputData) {
        checkMetaData(inputData, outputData);
        for (int signalIdx = 0; signalIdx < inputData.getMetaData().getSignalCount(); signalIdx++) {
            processSignalOffline(inputData, outputData, signalIdx);
        }
        SampleListUtils.copyMarkerValues(inputData, 0, outputData, 0, inputData.getSampleCount());
    }

    @Override
    public void processSignalOffline(final ISampleList2D inputData, final IMutableSampleList2D outputData, final int signalIdx) {
        checkMetaData(inputData, outputData);
        // A new state per call leaves the streaming states untouched and makes offline results
        // independent of earlier streaming.
        final AlgorithmSecondOrderIIR.FilterState leadState = new AlgorithmSecondOrderIIR.FilterState();
        // prepare
        for (int inputSampleIdx = Math.min(learnPhaseSamples, inputData.getSampleCount()) - 1; inputSampleIdx > 0; inputSampleIdx--) {
            final int value = inputData.getValue(inputSampleIdx, signalIdx);
            filter.processOnline(value, leadState);
        }
        final int delay = Math.min(delaySamples, inputData.getSampleCount());
        // The first delay samples are fed but not written, so output index 0 holds the filter's
        // response to input index delay.
        for (int inputSampleIdx = 0; inputSampleIdx < delay; inputSampleIdx++) {
            final int value = inputData.getValue(inputSampleIdx, signalIdx);
            filter.processOnline(value, leadState);
        }

        // process
        int inputSampleIdx = delay;
        int outputSampleIdx = 0;
        while (inputSampleIdx < inputData.getSampleCount()) {
            final int value = inputData.getValue(inputSampleIdx, signalIdx);
            outputData.setValue(outputSampleIdx, signalIdx, filter.processOnline(value, leadState));
            outputData.setState(outputSampleIdx, signalIdx, inputData.getState(inputSampleIdx, signalIdx));
            inputSampleIdx++;
            outputSampleIdx++;
        }
        // fill tail
        for (int tailOutputIdx = inputData.getSampleCount() - delay; tailOutputIdx < inputData.getSampleCount(); tailOutputIdx++) {
            final int value = inputData.getValue(inputData.getSampleCount() - 1, signalIdx);
            outputData.setValue(tailOutputIdx, signalIdx, filter.processOnline(value, leadState));
            outputData.setState(tailOutputIdx, signalIdx, inputData.getState(inputData.getSampleCount() - 1, signalIdx));
        }
    }

    @Override
    public void reset() {
        leadStates.forEach(AlgorithmSecondOrderIIR.FilterState::reset);
    }
}
