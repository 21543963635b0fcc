package ch.schiller.ecg.dataprocessor.filter.fidoli;

import ch.schiller.ecg.data.sample.IMutableSampleList2D;
import ch.schiller.ecg.data.sample.ISampleList2D;
import ch.schiller.ecg.data.sample.meta.SignalMetaData2D;
import ch.schiller.ecg.dataprocessor.spi.filter.IOnlineSignalFilter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Holds one native filter per signal plus one for all signals; the two paths keep independent
 * state, so do not mix them for one stream without a reset.
 */
public final class OnlineFiDoLiFilter implements IOnlineSignalFilter {
    private final SignalMetaData2D inputMetaData;
    private final SignalMetaData2D outputMetaData;
    private final FiDoLiConfig config;

    /**
     * Filter for individual signals, used for {@link #processSignalBlockwise(ISampleList2D, int, IMutableSampleList2D, int, int, int)}
     */
    private final List<FiDoLiNative> filters;

    /**
     * Filter for all signals at once, used for {@link #processBlockwise(ISampleList2D, int, IMutableSampleList2D, int, int)}
     * <p>
     * Assumption: we can use this filter, since the filter works on the signal at the signal's index.
     */
    private final FiDoLiNative mainFilter;

    public OnlineFiDoLiFilter(SignalMetaData2D inputMetaData, FiDoLiConfig config) {
        this.config = new FiDoLiConfig(config);
        this.inputMetaData = inputMetaData;
        // One single-signal native filter per input signal, indexed by signalIdx for
        // processSignalBlockwise.
        filters = new ArrayList<>(inputMetaData.getSignalCount());
        for (int signalIdx = 0; signalIdx < inputMetaData.getSignalCount(); signalIdx++) {
            FiDoLiConfig configForSignal = new FiDoLiConfig(config);
            configForSignal.setSignalCount(1);
            configForSignal.setSignalIds(Collections.singletonList(inputMetaData.getSignal(signalIdx)));
            filters.add(new FiDoLiNative(configForSignal));
        }

        mainFilter = new FiDoLiNative(config);
        // Output metadata comes from the all-signal native filter, not from the per-signal ones.
        outputMetaData = mainFilter.predictOutputMetaData(inputMetaData);
    }

    @Override
    public void processBlockwise(ISampleList2D inputData, int inputOffset, IMutableSampleList2D outputData, int outputOffset, int length) {
        mainFilter.processBlockwise(inputData, inputOffset, outputData, outputOffset, length);
    }

    @Override
    public void processSignalBlockwise(ISampleList2D inputData, int inputOffset, IMutableSampleList2D outputData, int outputOffset, int length, int signalIdx) {
        filters.get(signalIdx).processSignalBlockwise(inputData, inputOffset, outputData, outputOffset, length, signalIdx);
    }

    @Override
    public void reset() {
        mainFilter.reset();
        filters.forEach(FiDoLiNative::reset);
    }

    @Override
    public SignalMetaData2D getInputMetaData() {
        return inputMetaData;
    }

    @Override
    public SignalMetaData2D getOutputMetaData() {
        return outputMetaData;
    }

    @Override
    public void setSkipMetaDataCheck(boolean skip) {
        //since we have no logic in this filter here, there is certainly no need to perform checks
    }

    @Override
    protected void finalize() throws Throwable {
        // Native resources are released here, only when the object is finalized.
        mainFilter.close();
        filters.forEach(FiDoLiNative::close);

        super.finalize();
    }

    @Override
    public String toString() {
        return "OnlineFiDoLiFilter{" +
                "config=" + config +
                '}';
    }
}
