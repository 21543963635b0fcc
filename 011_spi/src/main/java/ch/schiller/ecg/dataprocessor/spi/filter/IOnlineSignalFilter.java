package ch.schiller.ecg.dataprocessor.spi.filter;

import ch.schiller.ecg.data.sample.IMutableSampleList2D;
import ch.schiller.ecg.data.sample.ISampleList2D;

/**
 * Interface for filters that can process all signals online, i.e. blockwise.
 *
 */
public interface IOnlineSignalFilter extends ISignalFilter {

    /**
     * Filters the current set of input samples. This method can be called repeatedly.
     * @param input An ISampleList2D containing the samples for all input signals.
     * @param inputOffset The index in the ISampleList2D for the data get.
     * @param output An IMutableSampleList2D used for storing the interim or filtered sample.
     * @param outputOffset The index in the IMutableSampleList2D where the outputs are written.
     * @param sampleCount The number of input samples to get per signal.
     */
    void processBlockwise(ISampleList2D input, int inputOffset, IMutableSampleList2D output, int outputOffset,
            int sampleCount);

    /**
     * Filters the current input sample. This method can be called repeatedly.
     * @param input An ISampleList2D containing the samples for a single input signal.
     * @param inputOffset The index in the IsampleList2D for the data get.
     * @param output An IMutableSampleList2D used for storing the interim or filtered sample.
     * @param outputOffset The index in the IMutableSampleList2D where the output is written.
     * @param sampleCount The number of input samples to get.
     * @param signalIndex The signal to process.
     */
    void processSignalBlockwise(ISampleList2D input, int inputOffset, IMutableSampleList2D output, int outputOffset,
            int sampleCount, int signalIndex);

    /**
     * Reset the filter state, usually called before filtering a new set of input signals.
     */
    void reset();
}
