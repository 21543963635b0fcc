package ch.schiller.ecg.dataprocessor.filter;

import ch.schiller.ecg.data.sample.IMutableSampleList2D;
import ch.schiller.ecg.data.sample.ISampleList2D;
import ch.schiller.ecg.data.sample.meta.SignalMetaData2D;
import ch.schiller.ecg.dataprocessor.spi.filter.IOfflineSignalFilter;

/**
 * An offline filter without modification of the input samples.
 */
public final class NoopOfflineFilter extends AbstractSignalFilter implements IOfflineSignalFilter {

    /**
     * Creates a new NoopOfflineFilter with the given meta data.
     * @param inputMetaData the meta data of the filter
     */
    public NoopOfflineFilter(SignalMetaData2D inputMetaData) {
        super(inputMetaData, inputMetaData);
    }

    /**
     * {@inheritDoc} This filter supports in-place modification (no modification at all).
     *
     * @return always {@code true}
     */
    @Override
    public boolean supportsInPlaceFiltering() {
        return true;
    }

    @Override
    public void processOffline(ISampleList2D inputData, IMutableSampleList2D outputData) {
        // If input and output are the same list, nothing needs copying; this is what makes
        // in-place filtering work.
        if (inputData != outputData) {
            outputData.set(inputData, 0, 0, inputData.getSampleCount());
        }
    }

    @Override
    public void processSignalOffline(ISampleList2D inputData, IMutableSampleList2D outputData, int signalIdx) {
        // Only value and state are copied per signal; markers are left untouched here, unlike
        // processOffline.
        if (inputData != outputData) {
            for (int sampleIdx = 0; sampleIdx < inputData.getSampleCount(); sampleIdx++) {
                outputData.set(sampleIdx, signalIdx, inputData.getValue(sampleIdx, signalIdx), inputData.getState(sampleIdx, signalIdx));
            }
        }
    }

}
