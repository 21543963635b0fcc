/*
 * Runs a native FiDoLi filter over a whole recording. Each call builds a new FiDoLiNative from the
 * stored configuration, uses it once inside try-with-resources so it is closed even if processing
 * throws, and then drops it. No native state is kept between calls. The output metadata is
 * predicted from the configuration in the constructor.
 */
package ch.schiller.ecg.dataprocessor.filter.fidoli;

import ch.schiller.ecg.data.sample.IMutableSampleList2D;
import ch.schiller.ecg.data.sample.ISampleList2D;
import ch.schiller.ecg.data.sample.meta.SignalMetaData2D;
import ch.schiller.ecg.dataprocessor.filter.AbstractSignalFilter;
import ch.schiller.ecg.dataprocessor.spi.filter.IOfflineSignalFilter;

import java.util.Collections;

public class OfflineFiDoLiFilter extends AbstractSignalFilter implements IOfflineSignalFilter {
    private final FiDoLiConfig config;

    public OfflineFiDoLiFilter(SignalMetaData2D inputMetaData, FiDoLiConfig config) {
        // The output metadata is computed from the caller's config before the local instance is
        // made, so both come from the same settings.
        super(inputMetaData, config.predictOutputMetaData(inputMetaData));
        this.config = new FiDoLiConfig(config);
    }

    @Override
    public boolean supportsInPlaceFiltering() {
        return true;
    }

    /**
     * @param outputData preferably set to inputData
     */
    @Override
    public void processOffline(ISampleList2D inputData, IMutableSampleList2D outputData) {
        checkMetaData(inputData, inputData, supportsInPlaceFiltering());

        try (FiDoLiNative mainFilter = new FiDoLiNative(config)) {
            mainFilter.processOffline(inputData, outputData);
        }

        // Only in-place filtering relabels the list with the predicted output metadata; a separate
        // output list keeps whatever metadata it already had.
        if (inputData == outputData) {
            outputData.setMetaData(getOutputMetaData());
        }
    }

    @Override
    public void processSignalOffline(ISampleList2D inputData, IMutableSampleList2D outputData, int signalIdx) {
        checkMetaData(inputData, outputData);

        // Narrows a second config instance to the one signal at signalIdx, leaving the stored
        // config unchanged for later calls.
        FiDoLiConfig configForSignal = new FiDoLiConfig(config);
        configForSignal.setSignalCount(1);
        configForSignal.setSignalIds(Collections.singletonList(getInputMetaData().getSignal(signalIdx)));

        try (FiDoLiNative fidoliNative = new FiDoLiNative(configForSignal)) {
            fidoliNative.processSignalOffline(inputData, outputData, signalIdx);
        }
    }

    @Override
    public String toString() {
        return "OfflineFiDoLiFilter{" +
                "config=" + config +
                '}';
    }
}
