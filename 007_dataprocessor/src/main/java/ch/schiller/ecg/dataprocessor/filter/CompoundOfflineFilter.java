/*
 * Chains offline filters into one. The first filter reads the caller's input and writes the output
 * list, and each later filter then reads and rewrites that same output list in place. The
 * constructor checks that each filter's output format equals the next one's input format, and the
 * chain's own formats are the first input and the last output. Formats are checked once at the
 * chain boundary, and the members' own checks are switched off.
 */
package ch.schiller.ecg.dataprocessor.filter;

import ch.schiller.ecg.data.sample.IMutableSampleList2D;
import ch.schiller.ecg.data.sample.ISampleList2D;
import ch.schiller.ecg.data.sample.meta.SignalMetaData2D;
import ch.schiller.ecg.dataprocessor.spi.DataProcessorException;
import ch.schiller.ecg.dataprocessor.spi.filter.IOfflineSignalFilter;

import java.util.Arrays;
import java.util.List;

public final class CompoundOfflineFilter extends AbstractSignalFilter implements IOfflineSignalFilter {

    private final List<IOfflineSignalFilter> filters;

    public CompoundOfflineFilter(List<IOfflineSignalFilter> filters) {
        // An empty list reaches the other constructor as an empty array and fails with an index
        // error at filters[0].
        this(filters.toArray(new IOfflineSignalFilter[filters.size()]));
    }

    public CompoundOfflineFilter(IOfflineSignalFilter... filters) {
        super(filters[0].getInputMetaData(), filters[filters.length - 1].getOutputMetaData());
        this.filters = Arrays.asList(filters);
        checkFilterPipeMetaData();
    }

    @Override
    public boolean supportsInPlaceFiltering() {
        // True only if every member supports it; the result is computed again on each call.
        return filters.stream().allMatch(IOfflineSignalFilter::supportsInPlaceFiltering);
    }

    @Override
    public void processOffline(ISampleList2D inputData, IMutableSampleList2D outputData) {
        // The in-place flag decides whether input and output may be one list that carries only the
        // input format.
        checkMetaData(inputData, outputData, supportsInPlaceFiltering());
        ISampleList2D filterInputData = inputData;
        for (int filterIdx = 0; filterIdx < filters.size(); filterIdx++) {
            IOfflineSignalFilter offlineSignalFilter = filters.get(filterIdx);
            // Member checks would compare the shared output list against intermediate formats, so
            // they are disabled; the flag stays set on the member after this call.
            offlineSignalFilter.setSkipMetaDataCheck(true);
            offlineSignalFilter.processOffline(filterInputData, outputData);
            // only the first filter requires the original unchanged input data.
            // all further filters are executed inplace on the previous filter output
            filterInputData = outputData;
        }
        // Relabels the output with the chain's final format after all members have run; the
        // per-signal variant below does not relabel.
        outputData.setMetaData(getOutputMetaData());
    }

    @Override
    public void processSignalOffline(ISampleList2D inputData, IMutableSampleList2D outputData, int signalIdx) {
        checkMetaData(inputData, outputData, supportsInPlaceFiltering());
        ISampleList2D filterInputData = inputData;
        for (int filterIdx = 0; filterIdx < filters.size(); filterIdx++) {
            IOfflineSignalFilter offlineSignalFilter = filters.get(filterIdx);
            offlineSignalFilter.setSkipMetaDataCheck(true);
            offlineSignalFilter.processSignalOffline(filterInputData, outputData, signalIdx);
            // only the first filter requires the original unchanged input data.
            // all further filters are executed inplace on the previous filter output
            filterInputData = outputData;
        }
    }

    private void checkFilterPipeMetaData() {
        // Starts at 1 to compare each neighbouring pair; a single filter has nothing to compare.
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
    public String toString() {
        return "CompoundOfflineFilter{" + "filters=" + filters + '}';
    }
}
