package ch.schiller.ecg.dataprocessor.spi.filter;

import ch.schiller.ecg.data.sample.meta.SignalMetaData2D;

/**
 * Interface for signal filters.
 *
 */
public interface ISignalFilter {

    /**
     * Gets the meta data a signal must match to be used as input.
     * @return The input meta data.
     */
    SignalMetaData2D getInputMetaData();

    /**
     * Gets the output meta data.
     * @return The output meta data.
     */
    SignalMetaData2D getOutputMetaData();

    /**
     * Allows to deactivate checks if the input signal matches the configured input meta data, i.e. it will filter signals
     * with different parameters. This is meant for filters taking configuration data from an external source, e.g. 
     * recordings, to reduce the amount of code needed to configure filters. By default all checks should be active.
     * @param skipCheck If true, skip the check to recheck signal meta data.
     */
    void setSkipMetaDataCheck(boolean skipCheck);

    /**
     * Checks if this filter supports filtering signals independent from each other. If a filter returns true here, then
     * it should support filtering signals in any order and using any channel index. If the filter does not support this,
     * it can only filter all signals with increasing channel index from 0 to N (with N = number of signals - 1) in order.
     * @return True if the filter supports filtering signals independent from each other.
     */
    default boolean supportsFilteringSignalsIndependently() {
        // When this returns false, signals must be filtered in order from index 0 up to N-1, with
        // N the number of signals. Callers that process single signals have to respect this.
        return true;
    }

    /**
     * Gets the number of samples this filter adds in addition to the input signals.
     * @return The number of samples this filter adds in addition the input signals. E.g. due to running a low pass over
     * the input signals, the last N samples will not be available initially, where N is the filter cut off frequency.
     */
    default int getDelayInSamples() {
        // The default of 0 means the output lines up with the input. Filters that add a delay have
        // to override this so callers can account for the extra samples.
        return 0;
    }
}
