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
import java.util.Collections;
import java.util.List;

/**
 * Base filter implementation for upsampling of samplings frequencies.
 * Supports simple upsampling without interpolation, or a triangular (linear) interpolation.
 */
public class UpsampleFilter extends AbstractSignalFilter {
    final EAlgorithm algorithm;
    /**
     * This is the integer ratio of target to input frequency; for example, 250Hz to 1000Hz gives
     * 4.
     */
    private final int factor;

    public enum EAlgorithm {None, Triangular}

    /**
     * Online (blockwise) upsampling filter implementation
     */
    public static final class Online extends UpsampleFilter implements IOnlineSignalFilter {

        /**
         * There is one state entry per signal, holding the previous block's last sample. The list
         * is empty for the None algorithm, which keeps no history.
         */
        private final List<TriangularLeadState> filterState;

        /**
         * @throws DataProcessorException if the input and target frequencies are not integer factors of each other  
         */
        public Online(SignalMetaData2D inputMetaData, SamplingFrequency targetFrequency, EAlgorithm algorithm) {
            super(inputMetaData, targetFrequency, algorithm);
            filterState = algorithm == EAlgorithm.Triangular ? initLeadState(inputMetaData.getSignalCount()) : Collections.emptyList();
        }

        @Override
        public void processBlockwise(ISampleList2D inputData, int inputOffset, IMutableSampleList2D outputData, int outputOffset, int length) {
            checkMetaData(inputData, outputData);

            processBlockwise(inputData, inputOffset, outputData, outputOffset, length, filterState);
        }

        /**
         * Processes a block of a specific signal using the internal filter state.
         * This method is suitable for online/blockwise processing where the filter state
         * needs to be maintained between calls.
         *
         * @param inputData The input samples to process
         * @param inputOffset The offset in the input samples where processing should begin
         * @param outputData The mutable sample list where the processed blockwise data will be stored
         * @param outputOffset The offset in the output samples where processing should begin
         * @param length The number of samples to process
         * @param signalIdx The index of the signal to process
         */
        @Override
        public void processSignalBlockwise(ISampleList2D inputData, int inputOffset, IMutableSampleList2D outputData, 
                                          int outputOffset, int length, int signalIdx) {
            checkMetaData(inputData, outputData);
            
            processSignalBlockwise(inputData, inputOffset, outputData, outputOffset, length, signalIdx, 
                                  filterState.isEmpty() ? null : filterState.get(signalIdx));
        }

        @Override
        public void reset() {
            // After a reset, the next block repeats its first sample as the previous value, just
            // as at the start of a stream.
            for (TriangularLeadState leadState : filterState) {
                leadState.reset();
            }
        }
    }

    /**
     * Offline upsampling filter implementation
     */
    public static final class Offline extends UpsampleFilter implements IOfflineSignalFilter {
        /**
         * @throws DataProcessorException if the input and target frequencies are not integer factors of each other
         */
        public Offline(SignalMetaData2D inputMetaData, SamplingFrequency targetFrequency, EAlgorithm algorithm) {
            super(inputMetaData, targetFrequency, algorithm);
        }

        @Override
        public void processOffline(ISampleList2D inputData, IMutableSampleList2D outputData) {
            checkMetaData(inputData, outputData);

            // Fresh state on every call means each offline run starts as if no earlier sample
            // existed.
            List<TriangularLeadState> leadState = initLeadState(getInputMetaData().getSignalCount());
            processBlockwise(inputData, 0, outputData, 0, inputData.getSampleCount(), leadState);
        }

        /**
         * Processes a specific signal in the input data and stores the processed samples in the output data.
         * This method creates a new lead state for each processing session to ensure consistent results,
         * unlike the online version which maintains state between calls. That means each call of processSignalOffline
         * will re-set the used lead state.
         *
         * @param inputData The input samples to process
         * @param outputData The mutable sample list where the processed data will be stored
         * @param signalIdx The index of the signal to process
         */
        @Override
        public void processSignalOffline(ISampleList2D inputData, IMutableSampleList2D outputData, int signalIdx) {
            checkMetaData(inputData, outputData);

            // For offline processing, we create a new state for each signal processing session
            TriangularLeadState leadState = new TriangularLeadState();
            
            processSignalBlockwise(inputData, 0, outputData, 0, inputData.getSampleCount(), signalIdx, leadState);
        }

    }

    /**
     * Main constructor. Sets up the inputMetaData and outputMetaData objects.
     *
     * @throws DataProcessorException if the input and target frequencies are not integer factors of each other
     */
    UpsampleFilter(SignalMetaData2D inputMetaData, SamplingFrequency targetFrequency, EAlgorithm algorithm) {
        super(inputMetaData, inputMetaData.derive(targetFrequency));

        this.algorithm = algorithm;

        // The factor is truncated here; the check below rejects any frequency pair that does not
        // divide evenly.
        factor = (int) (targetFrequency.getHertz() / inputMetaData.getSamplingFrequency().getHertz());

        // The modulo uses whole-hertz values, so fractional frequencies are compared after
        // truncation.
        if ((int) targetFrequency.getHertz() % (int) inputMetaData.getSamplingFrequency().getHertz() != 0) {
            throw new DataProcessorException(String.format("Upsampling factor must be an integer! Trying to upsample from %s to %s", inputMetaData.getSamplingFrequency(), targetFrequency));
        }
    }

    /**
     * Returns the used EAlgorithm mode
     */
    public EAlgorithm getAlgorithm() {
        return algorithm;
    }

    /**
     * Returns the upsampling factor
     */
    public int getFactor() {
        return factor;
    }

    final List<TriangularLeadState> initLeadState(int signalCount) {
        List<TriangularLeadState> state = new ArrayList<>(signalCount);
        for (int signalIdx = 0; signalIdx < signalCount; signalIdx++) {
            state.add(new TriangularLeadState());
        }
        return state;
    }

    void processBlockwise(ISampleList2D inputData, int inputOffset, IMutableSampleList2D outputData, int outputOffset, int length, List<TriangularLeadState> state)  {
        checkMetaData(inputData, outputData);

        // With a factor of 1 the samples, including states and markers, are copied as they are.
        if (factor == 1) {
            //we don't need to upsample, just copy
            outputData.set(inputData, inputOffset, outputOffset, length);
            return;
        }

        switch (algorithm) {
            case None:
                processWithAlgorithmNone(inputData, inputOffset, length, outputData, outputOffset);
                break;
            case Triangular:
                processWithAlgorithmTriangular(inputData, inputOffset, length, outputData, outputOffset, state);
                break;
            default:
                throw new UnsupportedOperationException(String.format("Upsampling algorithm %s not supported", algorithm));
        }

        // Markers stay on the output sample that matches their input sample; the inserted samples
        // get marker 0.
        copyMarkers(inputData, inputOffset, length, outputData, outputOffset);
    }

    /**
     * Processes a single signal (channel) from the input data and writes the result to the output data starting at the specified offset.
     * This method handles different upsampling algorithms (none or triangular interpolation) and preserves the
     * sample states from the input data in the output data.
     *
     * @param inputData the source sample list containing the input signal data
     * @param inputOffset the starting position in the input data array where processing begins
     * @param outputData the destination sample list where the upsampled data will be written
     * @param outputOffset the starting position in the output data array where results will be stored
     * @param length the number of samples to process from the input
     * @param signalIdx the index of the signal/channel to process
     * @param state the filter state used by the triangular upsampling algorithm. It is used to save filter history
     *              for correct upsampling. For offline calculations, this state is always re-created at the beginning of
     *              either processing method (processSignalOffline or processOffline). For online calculations, the filter state must
     *              be provided by the caller.
     * @throws UnsupportedOperationException if the specified upsampling algorithm is not supported
     */
    void processSignalBlockwise(ISampleList2D inputData, int inputOffset, IMutableSampleList2D outputData, int outputOffset, int length, int signalIdx, TriangularLeadState state) {
        checkMetaData(inputData, outputData);

        if (factor == 1) {
            //we don't need to upsample, just copy
            SampleListUtils.copySamples(inputData, inputOffset, outputData, outputOffset, length, getInputMetaData().getSignal(signalIdx));
            return;
        }
        
        switch (algorithm) {
            case None:
                processSignalWithAlgorithmNone(inputData, inputOffset, length, outputData, outputOffset, signalIdx);
                break;
            case Triangular:
                processSignalWithAlgorithmTriangular(inputData, inputOffset, length, outputData, outputOffset, signalIdx, state);
                break;
            default:
                throw new UnsupportedOperationException(String.format("Upsampling algorithm %s not supported", algorithm));
        }
    }

    //method subroutine of processOffline and processBlockwise, performs the actual algorithm
    void processWithAlgorithmNone(ISampleList2D inputData, int inputOffset, int inputSampleCount, IMutableSampleList2D outputData, int outputOffset) {
        //process each lead
        for (int signalIdx = 0; signalIdx < inputData.getSignalCount(); signalIdx++) {
            processSignalWithAlgorithmNone(inputData, inputOffset, inputSampleCount, outputData, outputOffset, signalIdx);
        }
    }
    
    void processSignalWithAlgorithmNone(ISampleList2D inputData, int inputOffset, int inputSampleCount, IMutableSampleList2D outputData, int outputOffset, int signalIdx) {
        // The output is filled backward from its last index, which allows the input and output to
        // share storage when the output region starts at the same place or later.
        int outputIdx = outputOffset + inputSampleCount * factor - 1;  //compute last sample index output buffer
        //process each sample
        for (int inputIdx = inputOffset + inputSampleCount - 1; inputIdx >= inputOffset; inputIdx--) {
            byte sampleState = inputData.getState(inputIdx, signalIdx);
            //set first sample
            outputData.setValue(outputIdx, signalIdx, inputData.getValue(inputIdx, signalIdx));
            outputData.setState(outputIdx, signalIdx, sampleState);
            outputIdx--;
            //add zeros to pad
            for (int cnt = 1; cnt < factor; cnt++) {
                outputData.setValue(outputIdx, signalIdx, 0);
                outputData.setState(outputIdx, signalIdx, sampleState);
                outputIdx--;
            }
        }
    }

    void copyMarkers(ISampleList2D inputData, int inputOffset, int inputSampleCount, IMutableSampleList2D outputData, int outputOffset) {
        int outputIdx = outputOffset + inputSampleCount * factor - 1;  //compute last sample index output buffer
        //process each marker
        for (int inputIdx = inputOffset + inputSampleCount - 1; inputIdx >= inputOffset; inputIdx--) {
            outputData.setMarkerValue(outputIdx, inputData.getMarkerValue(inputIdx));
            outputIdx--;
            //add empty markers to pad
            for (int cnt = 1; cnt < factor; cnt++) {
                outputData.setMarkerValue(outputIdx, 0);
                outputIdx--;
            }
        }
    }

    //method subroutine of processOffline and processBlockwise, performs the actual algorithm
    void processWithAlgorithmTriangular(ISampleList2D inputData, int inputOffset, int inputSampleCount, IMutableSampleList2D outputData, int outputOffset, List<TriangularLeadState> state) {
        //process each lead
        for (int signalIdx = 0; signalIdx < inputData.getSignalCount(); signalIdx++) {
            processSignalWithAlgorithmTriangular(inputData, inputOffset, inputSampleCount, outputData, outputOffset, signalIdx, state.get(signalIdx));
        }
    }

    void processSignalWithAlgorithmTriangular(ISampleList2D inputData, int inputOffset, int inputSampleCount, IMutableSampleList2D outputData, int outputOffset, int signalIdx, TriangularLeadState state) {
        if (inputSampleCount == 0) {
            return;
        }
        // With no previous block, the first sample serves as its own predecessor, so the leading
        // interpolated samples simply repeat it.
        if (!state.isInitialized()) {
            //in the first iteration, duplicate the first value to preserve length
            state.setLastElement(inputData.getValue(inputOffset, signalIdx));
        }
        int outputIdx = outputOffset + inputSampleCount * factor - 1;  //compute last sample index output buffer
        // The loop stops before inputOffset, because that sample's predecessor comes from the
        // state, not from this block.
        for (int inputIdx = inputOffset + inputSampleCount - 1; inputIdx > inputOffset; inputIdx--) {
            byte sampleState = inputData.getState(inputIdx, signalIdx);
            //set first sample
            outputData.setValue(outputIdx, signalIdx, inputData.getValue(inputIdx, signalIdx));
            outputData.setState(outputIdx, signalIdx, sampleState);
            outputIdx--;
            for (int cnt = 1; cnt < factor; cnt++) {
                //interpolate new samples using previous and current value
                int val = (factor - cnt) * inputData.getValue(inputIdx, signalIdx);
                val += cnt * inputData.getValue(inputIdx - 1, signalIdx);  // = (cnt * inputData[inputIdx - 1]) + ((factor - cnt) * inputData[inputIdx]);
                if (val < 0) {
                    // Rounding goes half away from zero: (2v-f)/(2f) for negative values and
                    // (2v+f)/(2f) otherwise. For example, -6 with factor 4 gives -2.
                    val = ((val << 1) - factor) / (factor << 1); // rounded division by factor
                } else {
                    val = ((val << 1) + factor) / (factor << 1); // rounded division by factor
                }
                outputData.setValue(outputIdx, signalIdx, val);
                // Each interpolated sample takes the state of the later input sample.
                outputData.setState(outputIdx, signalIdx, sampleState);
                outputIdx--;
            }
        }
        //process first sample in buffer. We do this here because we have an interplation between the current first and the last element of the previous run
        byte sampleState = inputData.getState(inputOffset, signalIdx);
        //set first sample
        outputData.setValue(outputIdx, signalIdx, inputData.getValue(inputOffset, signalIdx));
        outputData.setState(outputIdx, signalIdx, sampleState);
        outputIdx--;
        for (int cnt = 1; cnt < factor; cnt++) {
            //interpolate new samples using previous and current value
            int val = (factor - cnt) * inputData.getValue(inputOffset, signalIdx);
            // Here the previous value comes from the last sample of the preceding block, which
            // joins the interpolation across blocks.
            val += cnt * state.getLastElement();  // = (cnt * state.getLastElement()) + ((factor - cnt) * inputData[inputOffset]);
            if (val < 0) {
                val = ((val << 1) - factor) / (factor << 1); // rounded division by factor
            } else {
                val = ((val << 1) + factor) / (factor << 1); // rounded division by factor
            }
            outputData.setValue(outputIdx, signalIdx, val);
            outputData.setState(outputIdx, signalIdx, sampleState);
            outputIdx--;
        }
        //store last element of this block for the next round
        state.setLastElement(inputData.getValue(inputOffset + inputSampleCount - 1, signalIdx));
    }

    /**
     * Internal class for interpolation algorithm state
     */
    static final class TriangularLeadState {
        private boolean initialized;
        private int lastElement;

        public void reset() {
            initialized = false;
            lastElement = 0;
        }

        public boolean isInitialized() {
            return initialized;
        }

        public int getLastElement() {
            return lastElement;
        }

        public void setLastElement(int lastElement) {
            this.lastElement = lastElement;
            // Storing any value marks the state as initialized, including the zero stored by a
            // first block.
            initialized = true;
        }
    }
}
