/*
 * Chains online filters into one streaming filter. For each block, the first filter reads the
 * caller's input range and writes the output range, then each later filter reads and rewrites that
 * same output range. The constructors reject a chain where one filter's output format differs from
 * the next one's input format. Formats are checked once at the chain boundary, the members' own
 * checks are switched off, and reset clears every member's state so the chain restarts together.
 */
package ch.schiller.ecg.dataprocessor.filter;

import ch.schiller.ecg.data.sample.IMutableSampleList2D;
import ch.schiller.ecg.data.sample.ISampleList2D;
import ch.schiller.ecg.data.sample.meta.SignalMetaData2D;
import ch.schiller.ecg.dataprocessor.spi.DataProcessorException;
import ch.schiller.ecg.dataprocessor.spi.filter.IOnlineSignalFilter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class CompoundOnlineFilter extends AbstractSignalFilter implements IOnlineSignalFilter {

    /**
     * The order of this list is the processing order. The list-based constructor copies the
     * caller's list, so later changes to that list do not affect the chain.
     */
    private final List<IOnlineSignalFilter> filters;

    public CompoundOnlineFilter(List<IOnlineSignalFilter> filters) {
        // An empty list fails at get(0) before anything is stored.
        super(filters.get(0).getInputMetaData(), filters.get(filters.size() - 1).getOutputMetaData());
        this.filters = new ArrayList<>(filters);
        checkFilterPipeMetaData();
    }

    public CompoundOnlineFilter(IOnlineSignalFilter... filters) {
        super(filters[0].getInputMetaData(), filters[filters.length - 1].getOutputMetaData());
        this.filters = Arrays.asList(filters);
        checkFilterPipeMetaData();
    }

    private void checkFilterPipeMetaData() {
        // Each adjacent pair must match by equals; for example, three filters give the two
        // comparisons 0 to 1 and 1 to 2.
        for (int filterIdx = 1; filterIdx < filters.size(); filterIdx++) {
            SignalMetaData2D filterOutMetaData = filters.get(filterIdx - 1).getOutputMetaData();
            SignalMetaData2D filterInMetaData = filters.get(filterIdx).getInputMetaData();
            if (!filterOutMetaData.equals(filterInMetaData)) {
                String outputFilterName = filters.get(filterIdx - 1).getClass().getSimpleName();
                String inputFilterName = filters.get(filterIdx).getClass().getSimpleName();
                throw new DataProcessorException(String.format("Output/Input metadata of %s / %s do not match: %s / %s", outputFilterName, inputFilterName, filterOutMetaData, filterInMetaData));
            }
        }
    }

    @Override
    public void processBlockwise(ISampleList2D inputData, int inputOffset, IMutableSampleList2D outputData, int outputOffset, int length) {
        // Only the two-argument check is used, so input and output must carry the chain's input
        // and output formats even when they are the same list.
        checkMetaData(inputData, outputData);
        ISampleList2D filterInputData = inputData;
        int filterOffset = inputOffset;
        for (int filterIdx = 0; filterIdx < filters.size(); filterIdx++) {
            IOnlineSignalFilter onlineSignalFilter = filters.get(filterIdx);
            onlineSignalFilter.setSkipMetaDataCheck(true);
            // Example: with inputOffset 10, outputOffset 0 and length 5, the first filter reads
            // input samples 10 to 14 into output 0 to 4, and each later filter reads and writes
            // output 0 to 4.
            onlineSignalFilter.processBlockwise(filterInputData, filterOffset, outputData, outputOffset, length);
            // only the first filter requires the original unchanged input data.
            // all further filters are executed inplace on the previous filter output
            filterInputData = outputData;
            filterOffset = outputOffset; // all following filters have the same offset
        }
    }

    @Override
    public void processSignalBlockwise(ISampleList2D inputData, int inputOffset, IMutableSampleList2D outputData, int outputOffset, int length, int signalIdx) {
        checkMetaData(inputData, outputData);
        ISampleList2D filterInputData = inputData;
        int filterOffset = inputOffset;
        for (int filterIdx = 0; filterIdx < filters.size(); filterIdx++) {
            IOnlineSignalFilter onlineSignalFilter = filters.get(filterIdx);
            onlineSignalFilter.setSkipMetaDataCheck(true);
            // Same chaining as processBlockwise, applied only to the signal at signalIdx.
            onlineSignalFilter.processSignalBlockwise(filterInputData, filterOffset, outputData, outputOffset, length, signalIdx);
            // only the first filter requires the original unchanged input data.
            // all further filters are executed inplace on the previous filter output
            filterInputData = outputData;
            filterOffset = outputOffset; // all following filters have the same offset
        }
    }

    @Override
    public void reset() {
        // Members are reset in processing order; a member left unreset would carry history from
        // before the reset into the next block.
        for (int filterIdx = 0; filterIdx < filters.size(); filterIdx++) {
            filters.get(filterIdx).reset();
        }
    }

    @Override
    public String toString() {
        return "CompoundOnlineFilter{" + "filters=" + filters + '}';
    }
}
