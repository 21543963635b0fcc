/*
 * Base class for myogram lowpass filters that run AlgorithmSincInF online on each signal. It
 * accepts 1000 Hz input directly, and 500 Hz input by feeding each sample twice. Each signal's
 * MyogramFilterState pairs the algorithm state with a ring buffer of state bytes whose length
 * equals the filter delay. This keeps sample states aligned with the delayed filtered values. The
 * first non-empty block on a fresh state primes the algorithm with that block's first value.
 */
package ch.schiller.ecg.dataprocessor.filter.lowpass;

import ch.schiller.ecg.data.sample.IMutableSampleList;
import ch.schiller.ecg.data.sample.IMutableSampleList2D;
import ch.schiller.ecg.data.sample.ISampleList;
import ch.schiller.ecg.data.sample.ISampleList2D;
import ch.schiller.ecg.data.sample.MutableSampleListView;
import ch.schiller.ecg.data.sample.SampleListView;
import ch.schiller.ecg.data.sample.meta.ISignalBandwidth;
import ch.schiller.ecg.data.sample.meta.SamplingFrequency;
import ch.schiller.ecg.data.sample.meta.SignalBandwidthFactory;
import ch.schiller.ecg.data.sample.meta.SignalMetaData2D;
import ch.schiller.ecg.dataprocessor.filter.AbstractSignalFilter;
import ch.schiller.ecg.dataprocessor.filter.algo.AlgorithmSincInF;
import ch.schiller.ecg.dataprocessor.spi.DataProcessorException;

import java.util.Arrays;
import java.util.Objects;

abstract class AbstractMyogramFilter extends AbstractSignalFilter {

    private final EMyogramConfiguration myogram;
    /**
     * Equals 1 for 1000 Hz and 2 for 500 Hz, and sets how many times each input sample is fed to
     * the algorithm. Any other rate throws DataProcessorException.
     */
    final int upsampleFactor;
    protected final AlgorithmSincInF algorithm;

    public AbstractMyogramFilter(SignalMetaData2D inputMetaData, EMyogramConfiguration myogram) {
        super(inputMetaData, predictOutputMetaData(inputMetaData, myogram));

        if (Objects.equals(inputMetaData.getSamplingFrequency(), SamplingFrequency._1000HZ)) {
            this.upsampleFactor = 1;
        } else if (Objects.equals(inputMetaData.getSamplingFrequency(), SamplingFrequency._500HZ)) {
            this.upsampleFactor = 2;
        } else {
            throw new DataProcessorException("Input data for Myogram filter must have a sampling frequency of 1000Hz");
        }

        this.myogram = myogram;
        algorithm = new AlgorithmSincInF();
    }

    private static SignalMetaData2D predictOutputMetaData(SignalMetaData2D inputMetaData, EMyogramConfiguration config) {
        SignalMetaData2D metaData = inputMetaData.deriveAdditionalInfo(config.getMyogramFilterType());
        final ISignalBandwidth signalBandwidth = inputMetaData.getSignalBandwidth();
        // Undefined bandwidth stays undefined; only the myogram type tag is added.
        if (!Objects.equals(signalBandwidth, SignalBandwidthFactory.UNDEFINED)) {
            metaData = metaData.derive(SignalBandwidthFactory.create(signalBandwidth.getBits(), signalBandwidth.getFilterLowFrequency(),
                config.getCutoffFrequency()));
        }
        return metaData;
    }

    /**
     * Each window of size w adds (w-1)/2, using integer division on the total. For window sizes
     * {5,9}, the delay is (14-2)/2=6.
     */
    public final int getDelayInSamples() {
        return (Arrays.stream(myogram.getWindowSizes())
            .sum() - myogram.getWindowSizes().length) / 2;
    }

    public EMyogramConfiguration getMyogram() {
        return myogram;
    }

    MyogramFilterState createEmptyLeadState() {
        return new MyogramFilterState(new AlgorithmSincInF.FilterState(myogram.getWindowSizes()), getDelayInSamples());
    }

    public void processOnline(ISampleList2D inputData, int inputOffset, IMutableSampleList2D outputData, int outputOffset, int length,
        int signalIdx, MyogramFilterState leadState) {
        // Both views narrow the data to one signal and to this block. The inner overload then
        // works from index 0 with upsampledOutIdx 0, so at 500 Hz the first of the two steps is
        // kept.
        final SampleListView inputDataView = new SampleListView(inputData, inputData.getMetaData().getSignal(signalIdx), inputOffset, length);
        final MutableSampleListView outputDataView = new MutableSampleListView(outputData, inputData.getMetaData().getSignal(signalIdx), outputOffset, length);

        processOnline(inputDataView, 0, outputDataView, 0, length, leadState, 0);
    }

    public void processOnline(ISampleList inputData, int inputOffset, IMutableSampleList outputData, int outputOffset, int length,
        MyogramFilterState leadState, int upsampledOutIdx) {

        // Returning before the priming step means an empty block neither reads input nor clears
        // the virgin flag.
        if (length < 1) {
            return;
        }

        // Resets the algorithm with the first input value, so filtering starts from that sample's
        // level.
        if (leadState.isVirgin()) {
            int val = inputData.getValue(inputOffset);
            leadState.getState()
                .reset(val);
            leadState.setVirgin(false);
        }

        int inputSampleIdx = inputOffset;
        int outputSampleIdx = outputOffset;
        while (inputSampleIdx < inputOffset + length) {
            final int sampleValue = inputData.getValue(inputSampleIdx);
            final byte sampleState = inputData.getState(inputSampleIdx);

            for (int upsampleStep = 0; upsampleStep < upsampleFactor; upsampleStep++) {
                // At factor 2 the same value is fed twice. Each step advances both the algorithm
                // and the ring buffer, so the delay is counted in upsampled steps.
                int outValue = algorithm.processOnline(sampleValue, leadState.getState());
                // sample states are delayed by the same amount as the filtered values
                byte outState = leadState.inpbuffState[leadState.inpbuffIdx];

                leadState.inpbuffState[leadState.inpbuffIdx] = sampleState;
                leadState.inpbuffIdx++;

                if (leadState.inpbuffIdx >= leadState.inpbuffState.length) {
                    leadState.inpbuffIdx = 0;
                }

                // Only the chosen step writes output; an upsampledOutIdx at or above
                // upsampleFactor writes nothing.
                if (upsampleStep == upsampledOutIdx) {
                    outputData.setValue(outputSampleIdx, outValue);
                    outputData.setState(outputSampleIdx, outState);
                }
            }

            inputSampleIdx++;
            outputSampleIdx++;
        }
    }

    static final class MyogramFilterState {

        private final AlgorithmSincInF.FilterState state;
        
        private final byte[] inpbuffState;
        private int inpbuffIdx;
        private boolean virgin;

        MyogramFilterState(AlgorithmSincInF.FilterState state, int delayInSamples) {
            this.state = state;
            // A new buffer starts filled with zero bytes, while reset fills it with 0x01.
            this.inpbuffState = new byte[delayInSamples];
            this.virgin = true;
        }

        boolean isVirgin() {
            return virgin;
        }

        public void setVirgin(boolean virgin) {
            this.virgin = virgin;
        }

        AlgorithmSincInF.FilterState getState() {
            return state;
        }

        void reset() {
            // Sets the virgin flag again, so the next non-empty block primes the algorithm afresh.
            virgin = true;
            // Until real states have passed through the buffer, the first outputs after a reset
            // carry state 0x01.
            Arrays.fill(inpbuffState, (byte) 0x01);
            inpbuffIdx = 0;
            state.reset();
        }

    }

}
