/*
 * Passes samples through unchanged for online processing, with identical input and output meta
 * data. Both block methods first check that offset and length fit each list, then skip copying
 * when input and output are the same list at the same offset. The whole-block path copies through
 * the list's own set method, while the single-signal path copies value and state sample by sample
 * for one signal.
 */
package ch.schiller.ecg.dataprocessor.filter;

import ch.schiller.ecg.data.sample.IMutableSampleList2D;
import ch.schiller.ecg.data.sample.ISampleList2D;
import ch.schiller.ecg.data.sample.meta.SignalMetaData2D;
import ch.schiller.ecg.dataprocessor.spi.filter.IOnlineSignalFilter;

/**
 * An online filter implementation without modification of the input samples.
 */
public final class NoopOnlineFilter extends AbstractSignalFilter implements IOnlineSignalFilter {

    /**
     * Creates a new NoopOnlineFilter with the given meta data.
     *
     * @param metaData the meta data of the filter
     */
    public NoopOnlineFilter(SignalMetaData2D metaData) {
        super(metaData, metaData);
    }


    @Override
    public void processBlockwise(ISampleList2D inputData, int inputOffset, IMutableSampleList2D outputData, int outputOffset, int length) {
        checkOffsetAndLength(inputData, inputOffset, length, "Input");
        checkOffsetAndLength(outputData, outputOffset, length, "Output");
        // Same list and same offset would copy every sample onto itself.
        if (inputData == outputData && inputOffset == outputOffset) {
            return;
        }

        outputData.set(inputData, inputOffset, outputOffset, length);
    }

    @Override
    public void processSignalBlockwise(ISampleList2D inputData, int inputOffset, IMutableSampleList2D outputData, int outputOffset, int length, int signalIdx) {
        checkOffsetAndLength(inputData, inputOffset, length, "Input");
        checkOffsetAndLength(outputData, outputOffset, length, "Output");

        if (signalIdx < 0 || signalIdx > getInputMetaData().getSignalCount()) {
            throw new ArrayIndexOutOfBoundsException(String.format("Invalid signal index %d. Number of signals is %d",
                    signalIdx, getInputMetaData().getSignalCount()));
        }

        if (inputData == outputData && inputOffset == outputOffset) {
            return;
        }

        int inputIdx = inputOffset;
        int outputIdx = outputOffset;

        // Only the value and state of this signal are copied; marker values are not touched on
        // this path.
        while (inputIdx < (inputOffset + length)) {
            outputData.setValue(outputIdx, signalIdx, inputData.getValue(inputIdx, signalIdx));
            outputData.setState(outputIdx, signalIdx, inputData.getState(inputIdx, signalIdx));

            inputIdx++;
            outputIdx++;
        }
    }

    @Override
    public void reset() {
        /* no state -> nothing to reset */
    }

    private void checkOffsetAndLength(ISampleList2D sampleList, int offset, int length, String sampleListName) {
        // The block must end inside the list: offset 10 with length 5 on a 12-sample list gives 15
        // > 12 and throws, while length 0 at offset 12 passes.
        if ((offset < 0) || (length < 0) || (offset + length) > sampleList.getSampleCount()) {
            throw new ArrayIndexOutOfBoundsException(String.format(
                    "%s: offset (%d) / length (%d) not valid. Data length is %d",
                    sampleListName, offset, length, sampleList.getSampleCount()));
        }
    }

}
