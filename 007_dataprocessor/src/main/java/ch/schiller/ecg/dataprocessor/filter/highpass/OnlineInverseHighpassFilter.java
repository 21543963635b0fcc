/*
 * Undoes a highpass, sample by sample, on every signal using the inherited filter. Each signal has
 * its own first-order IIR state, so signals never mix, and each block continues from the state the
 * previous block left. processBlockwise sends each signal through processSignalBlockwise and then
 * copies the marker values once for the whole block. reset returns all states to their start.
 */
package ch.schiller.ecg.dataprocessor.filter.highpass;

import ch.schiller.ecg.data.sample.IMutableSampleList2D;
import ch.schiller.ecg.data.sample.ISampleList2D;
import ch.schiller.ecg.data.sample.SampleListUtils;
import ch.schiller.ecg.data.sample.meta.SignalMetaData2D;
import ch.schiller.ecg.dataprocessor.filter.algo.AlgorithmFirstOrderIIR;
import ch.schiller.ecg.dataprocessor.spi.filter.IOnlineSignalFilter;

import java.util.ArrayList;
import java.util.List;

public class OnlineInverseHighpassFilter extends AbstractInverseHighpassFilter implements IOnlineSignalFilter {

    /**
     * Holds one IIR state per signal, in signal-index order; they are created in the constructor,
     * so the signal count must not grow later.
     */
    private final List<AlgorithmFirstOrderIIR.FilterState> filterStates;

    public OnlineInverseHighpassFilter(SignalMetaData2D inputMetaData) {
        super(inputMetaData);

        filterStates = new ArrayList<>(inputMetaData.getSignalCount());
        for (int signalIdx = 0; signalIdx < inputMetaData.getSignalCount(); signalIdx++) {
            filterStates.add(new AlgorithmFirstOrderIIR.FilterState());
        }
    }

    @Override
    public void processBlockwise(ISampleList2D inputData, int inputOffset, IMutableSampleList2D outputData, int outputOffset, int length) {
        int maxSignalIdx = inputData.getSignalCount();
        for (int signalIdx = 0; signalIdx < maxSignalIdx; signalIdx++) {
            processSignalBlockwise(inputData, inputOffset, outputData, outputOffset, length, signalIdx);
        }

        SampleListUtils.copyMarkerValues(inputData, inputOffset, outputData, outputOffset, length);
    }

    @Override
    public void processSignalBlockwise(ISampleList2D inputData, int inputOffset, IMutableSampleList2D outputData, int outputOffset, int length, int signalIdx) {
        AlgorithmFirstOrderIIR.FilterState filterState = filterStates.get(signalIdx);
        int inputSampleIdx = inputOffset;
        int outputSampleIdx = outputOffset;
        // The input and output cursors advance together, so input positions inputOffset onward map
        // one to one onto output positions outputOffset onward. A length of zero or less writes
        // nothing.
        while (inputSampleIdx < inputOffset + length) {
            int value = inputData.getValue(inputSampleIdx, signalIdx);
            byte sampleState = inputData.getState(inputSampleIdx, signalIdx);
            // The shared filter updates this signal's state in place, so samples must arrive in
            // time order and blocks must not be replayed.
            outputData.setValue(outputSampleIdx, signalIdx, filter.processOnline(value, filterState));
            // The sample state byte is copied to the same position with no delay.
            outputData.setState(outputSampleIdx, signalIdx, sampleState);

            inputSampleIdx++;
            outputSampleIdx++;
        }
    }

    @Override
    public void reset() {
        filterStates.forEach(AlgorithmFirstOrderIIR.FilterState::reset);
    }
}
