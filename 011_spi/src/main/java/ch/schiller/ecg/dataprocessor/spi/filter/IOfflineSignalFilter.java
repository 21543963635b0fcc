package ch.schiller.ecg.dataprocessor.spi.filter;

import ch.schiller.ecg.data.sample.IMutableSampleList2D;
import ch.schiller.ecg.data.sample.ISampleList2D;

/**
 * Interface for filters that can process all signals offline.
 *
 */
public interface IOfflineSignalFilter extends ISignalFilter {

    /**
     * Filters the input signals in one step and writes the results to the filtered signals. This method can be called
     * multiple times.
     * @param input An ISampleList2D containing the samples for the input signals.
     * @param output An IMutableSampleList2D used for storing the output samples.
     */
    void processOffline(ISampleList2D input, IMutableSampleList2D output);

    /**
     * Filters the input signal in one step.
     * @param input An ISampleList2D containing the samples for the input signal.
     * @param output An IMutableSampleList2D used for storing the filtered sample.
     * @param signalIndex The signal to process.
     */
    void processSignalOffline(final ISampleList2D input, IMutableSampleList2D output, int signalIndex);

    /**
     * Checks if this filter supports in-place filtering, i.e. the filter output can refer to the filter input. If the
     * filter does not support in-place filtering, the output must not refer to the input or else the filter will fail.
     * @return True if the filter supports in-place filtering, otherwise false.
     */
    default boolean supportsInPlaceFiltering() {
        // The default is no in-place support, so callers must pass separate output storage unless
        // a filter overrides this.
        return false;
    }
}
