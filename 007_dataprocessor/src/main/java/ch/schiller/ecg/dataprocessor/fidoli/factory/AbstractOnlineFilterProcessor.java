/*
 * Base for pipeline stages that run one online signal filter over each incoming block and push the
 * result on a single output channel named "wave". setInputChannelMetaData must be called before
 * processData. It builds the filter through the subclass factory and then derives the output
 * channel metadata, which processData uses to size its output block. Subclasses supply the filter
 * and the output metadata. reset clears the filter state before the base reset runs.
 */
package ch.schiller.ecg.dataprocessor.fidoli.factory;

import ch.schiller.ecg.data.sample.IImmutableSampleList2D;
import ch.schiller.ecg.data.sample.IMutableSampleList2D;
import ch.schiller.ecg.data.sample.ImmutableSampleList2D;
import ch.schiller.ecg.data.sample.MutableSampleArray2D;
import ch.schiller.ecg.dataprocessor.spi.ChannelMetaData;
import ch.schiller.ecg.dataprocessor.spi.DataChannel;
import ch.schiller.ecg.dataprocessor.spi.DataProcessorBase;
import ch.schiller.ecg.dataprocessor.spi.filter.IOnlineSignalFilter;

public abstract class AbstractOnlineFilterProcessor extends DataProcessorBase {

    public static final String WAVE_OUTPUT_CHANNEL = "wave";

    /**
     * Registered during field initialisation, so the channel exists before any subclass
     * constructor body runs.
     */
    private final DataChannel dataOutputChannel = registerChannel(WAVE_OUTPUT_CHANNEL);
    private IOnlineSignalFilter onlineSignalFilter;

    protected AbstractOnlineFilterProcessor() {}

    public ChannelMetaData getOutputMetaData() {
        return dataOutputChannel.getMetaData();
    }

    public void processData(IImmutableSampleList2D inputData) {
        // The output holds exactly as many samples as the input, so a filter used here must keep
        // the sample count; DownsampleProcessor overrides this method with its own buffering.
        IMutableSampleList2D filteredData = MutableSampleArray2D.createFilledArray(getOutputMetaData().getSampleDataInfo(), inputData.getSampleCount());
        onlineSignalFilter.processBlockwise(inputData, 0, filteredData, 0, inputData.getSampleCount());
        pushToNextProcessor(ImmutableSampleList2D.createWithoutClone(filteredData));
    }

    @Override
    public void reset(boolean resetAttachedProcessors) {
        // The filter is null until the first setInputChannelMetaData, so a reset before
        // configuration only resets the base.
        if (onlineSignalFilter != null) {
            onlineSignalFilter.reset();
        }
        super.reset(resetAttachedProcessors);
    }

    public void setInputChannelMetaData(ChannelMetaData inputMetaData) {
        // The filter is built first because subclass getOutputMetaData implementations read
        // getSignalFilter().getOutputMetaData().
        onlineSignalFilter = createFiDoLiInstance(inputMetaData);
        dataOutputChannel.setMetaData(getOutputMetaData(inputMetaData));
    }

    protected IOnlineSignalFilter getSignalFilter() {
        return onlineSignalFilter;
    }

    protected void pushToNextProcessor(IImmutableSampleList2D inputData) {
        dataOutputChannel.push(inputData);
    }

    protected abstract IOnlineSignalFilter createFiDoLiInstance(ChannelMetaData inputMetaData);

    protected abstract ChannelMetaData getOutputMetaData(ChannelMetaData inputMetaData);

}
