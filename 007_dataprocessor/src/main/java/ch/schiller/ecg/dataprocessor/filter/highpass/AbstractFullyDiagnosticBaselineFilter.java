package ch.schiller.ecg.dataprocessor.filter.highpass;

import ch.schiller.ecg.data.sample.IMutableSampleList2D;
import ch.schiller.ecg.data.sample.ISampleList2D;
import ch.schiller.ecg.data.sample.meta.ISignalBandwidth;
import ch.schiller.ecg.data.sample.meta.SamplingFrequency;
import ch.schiller.ecg.data.sample.meta.SignalBandwidthFactory;
import ch.schiller.ecg.data.sample.meta.SignalMetaData2D;
import ch.schiller.ecg.dataprocessor.filter.AbstractSignalFilter;
import ch.schiller.ecg.dataprocessor.filter.algo.AlgorithmSincInF;
import ch.schiller.ecg.dataprocessor.spi.DataProcessorException;

import java.util.Arrays;
import java.util.Objects;

/**
 * Fully-diagnostic high-pass (baseline) filtering algorithm.
 */
@SuppressWarnings({"DuplicatedCode", "JavadocDeclaration"})
public abstract class AbstractFullyDiagnosticBaselineFilter extends AbstractSignalFilter {
    // Same units as the bandwidth low frequency, which other filters here fill with hertz times
    // 1000, so 510 matches 0.51 Hz.
    private static final int LOWER_CUT_OFF_FREQUENCY = 510;

    /**
     * Algorithm:
     * <ul>
     *     <li>rem = M1, i.e., window size 1</li>
     *     <li>out = in - rem</li>
     *     <li>rem = M2, i.e., window size 2</li>
     *     <li>out = out - rem</li>
     *
     *     <li>out is in=in - M1 - M2 and the pre-ringing is windows1 + windows2 - number of filters</li>
     * </ul>
     */
    protected final AlgorithmSincInF filter;
    private final int delayInSamples;
    private final int[] windowSizes;

    public AbstractFullyDiagnosticBaselineFilter(SignalMetaData2D inputMetaData) {
        super(inputMetaData, predictOutputMetaData(inputMetaData));

        // Any existing high-pass in the input bandwidth is rejected up front.
        if (inputMetaData.getSignalBandwidth().getFilterLowFrequency() > 0) {
            throw new DataProcessorException("CBS filter does not work on data that are already high-pass filtered");
        }

        filter = new AlgorithmSincInF();
        this.windowSizes = getWindowSizes(inputMetaData.getSamplingFrequency());
        this.delayInSamples = calculateShiftInSamples(windowSizes);
    }

    /**
     * @return tuple, where the first entry is M1 and the second is M2
     */
    private int[] getWindowSizes(SamplingFrequency fs) {
        if (Objects.equals(fs, SamplingFrequency._1000HZ)) {
            // The 500 Hz windows are half the 1000 Hz ones, so both span the same time.
            return new int[]{1266, 914};
        } else if (Objects.equals(fs, SamplingFrequency._500HZ)) {
            return new int[]{633, 457};
        } else {
            throw new DataProcessorException(String.format("CBS filter does not support sampling frequency of %f Hz", fs.getHertz()));
        }
    }

    private int calculateShiftInSamples(int[] windowSizes) {
        // Half of the total pre-ringing length; at 500 Hz (633 + 457 - 2) / 2 = 544 samples,
        // integer division rounds down.
        return (Arrays.stream(windowSizes).sum() - windowSizes.length) / 2;
    }

    private static SignalMetaData2D predictOutputMetaData(SignalMetaData2D inputMetaData) {
        ISignalBandwidth inputBandwidth = inputMetaData.getSignalBandwidth();
        ISignalBandwidth outputBandwidth = SignalBandwidthFactory.create(
                inputBandwidth.getBits(),
                Math.max(LOWER_CUT_OFF_FREQUENCY, inputBandwidth.getFilterLowFrequency()),
                inputBandwidth.getFilterHighFrequency());
        return inputMetaData.derive(outputBandwidth);
    }

    // Output at index i is the input from inpbuff.length samples earlier minus the sinc output, so
    // the value and its state are delayed together.
    void processOnline(ISampleList2D inputData, int inputOffset, IMutableSampleList2D outputData, int outputOffset,
                       int signalIdx, int length, FilterState filterState) {
        //assuming inputData != outputData, thus we can work inline.

        int inputSampleIdx = inputOffset;
        int outputSampleIdx = outputOffset;

        while (inputSampleIdx < inputOffset + length) {
            int value = inputData.getValue(inputSampleIdx, signalIdx);
            byte sampleState = inputData.getState(inputSampleIdx, signalIdx);

            int outValue = filter.processOnline(value, filterState.sincInFState);

            //perform the buffer operations
            outValue = filterState.inpbuff[filterState.idx] - outValue;
            byte outSampleState = filterState.inpbuffState[filterState.idx];
            filterState.inpbuff[filterState.idx] = value;
            filterState.inpbuffState[filterState.idx] = sampleState;

            filterState.idx++;
            // Ring index wraps to 0 at the buffer length.
            if (filterState.idx >= filterState.inpbuff.length) {
                filterState.idx = 0;
            }

            outputData.setValue(outputSampleIdx, signalIdx, outValue);
            outputData.setState(outputSampleIdx, signalIdx, outSampleState);

            //hold in mind that we assume that inputData != outputData here
            inputSampleIdx++;
            outputSampleIdx++;
        }
    }

    public int getDelayInSamples() {
        return delayInSamples;
    }

    /**
     * @return tuple, where the first entry is M1 and the second is M2
     */
    protected int[] getWindowSizes() {
        return windowSizes;
    }

    static final class FilterState {
        private AlgorithmSincInF.FilterState sincInFState;

        /**
         * Size of the filter, pre-ringing buffer length <p> WinSize = WIN1 + WIN2 - LP
         */
        private int[] inpbuff;
        private byte[] inpbuffState;

        /**
         * Buffer index (0 to win1+win2-LP-1)
         */
        private int idx;

        public FilterState(int bufferSize, int... windowSizes) {
            sincInFState = new AlgorithmSincInF.FilterState(windowSizes);
            inpbuff = new int[bufferSize];
            inpbuffState = new byte[bufferSize];
            // State 1 marks the not yet filled delay slots, so the first bufferSize outputs carry
            // that state.
            Arrays.fill(inpbuffState, (byte) 1);
        }

        public void reset() {
            sincInFState.reset();
            Arrays.fill(inpbuff, 0);
            Arrays.fill(inpbuffState, (byte) 1);
            this.idx = 0;
        }

        public AlgorithmSincInF.FilterState getSincInFState() {
            return sincInFState;
        }
    }
}
