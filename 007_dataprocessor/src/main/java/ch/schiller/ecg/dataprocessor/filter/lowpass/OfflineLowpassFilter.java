package ch.schiller.ecg.dataprocessor.filter.lowpass;

/**
 * General offline {@link ch.schiller.ecg.dataprocessor.spi.filter.IOfflineSignalFilter}
 * supporting digital lowpass signal filter. The filter type is chosen by searching for the known lowpass filter configuration for the signal properties.
 */
public final class OfflineLowpassFilter implements ch.schiller.ecg.dataprocessor.spi.filter.IOfflineSignalFilter {
    /**
     * All filtering and metadata calls are delegated to the filter built by the matching
     * configuration.
     */
    private final ch.schiller.ecg.dataprocessor.spi.filter.IOfflineSignalFilter signalFilter;
    private final int lowpassFrequency;

    /**
     * Constructor which takes all the needed meta information to configure the lowpass filter.
     *
     * @param inputMetaData matching input meta data
     * @param lowpassFrequency lowpass filter frequency
     */
    public OfflineLowpassFilter(final ch.schiller.ecg.data.sample.meta.SignalMetaData2D inputMetaData, final int lowpassFrequency) {
        // Throws DataProcessorException when no configuration exists for this sampling frequency
        // and cut-off, so an instance can never be built without a valid delegate.
        final ELowpassFilterConfig lowpassConfig = ELowpassFilterConfig.forValues(inputMetaData.getSamplingFrequency(), lowpassFrequency);
        this.lowpassFrequency = lowpassFrequency;
        this.signalFilter = lowpassConfig.createOfflineFilter(inputMetaData);
    }

    @Override
    public ch.schiller.ecg.data.sample.meta.SignalMetaData2D getInputMetaData() {
        return signalFilter.getInputMetaData();
    }

    @Override
    public ch.schiller.ecg.data.sample.meta.SignalMetaData2D getOutputMetaData() {
        return signalFilter.getOutputMetaData();
    }

    @Override
    public void setSkipMetaDataCheck(final boolean skip) {
        signalFilter.setSkipMetaDataCheck(skip);
    }

    @Override
    public void processOffline(final ch.schiller.ecg.data.sample.ISampleList2D inputData, final ch.schiller.ecg.data.sample.IMutableSampleList2D outputData) {
        signalFilter.processOffline(inputData, outputData);
    }

    @Override
    public void processSignalOffline(final ch.schiller.ecg.data.sample.ISampleList2D inputData, final ch.schiller.ecg.data.sample.IMutableSampleList2D outputData, final int signalIdx) {
        signalFilter.processSignalOffline(inputData, outputData, signalIdx);
    }

    @Override
    public String toString() {
        return "OfflineLowpassFilter{" +
                "LP f=" + lowpassFrequency +
                '}';
    }
}
