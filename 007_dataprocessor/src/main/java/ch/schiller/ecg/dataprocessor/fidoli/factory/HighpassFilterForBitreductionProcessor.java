/*
 * Pipeline stage that runs the online highpass-for-bit-reduction filter on each block; a
 * constructor flag is passed to every filter it builds. The output keeps the input data type and
 * chunk size and takes the filter's sample format.
 */
package ch.schiller.ecg.dataprocessor.fidoli.factory;

import ch.schiller.ecg.dataprocessor.filter.highpass.OnlineHighpassForBitreductionFilter;
import ch.schiller.ecg.dataprocessor.spi.ChannelMetaData;
import ch.schiller.ecg.dataprocessor.spi.filter.IOnlineSignalFilter;

public final class HighpassFilterForBitreductionProcessor extends AbstractOnlineFilterProcessor {

    /**
     * Fixed for the lifetime of this stage and passed unchanged to each filter built on a metadata
     * change.
     */
    private final boolean reduceTo16Bit;

    public HighpassFilterForBitreductionProcessor(boolean reduceTo16Bit) {
        this.reduceTo16Bit = reduceTo16Bit;
    }

    @Override
    protected IOnlineSignalFilter createFiDoLiInstance(ChannelMetaData inputMetaData) {
        return new OnlineHighpassForBitreductionFilter(inputMetaData.getSampleDataInfo(), reduceTo16Bit);
    }

    @Override
    protected ChannelMetaData getOutputMetaData(ChannelMetaData inputMetaData) {
        return new ChannelMetaData(WAVE_OUTPUT_CHANNEL, inputMetaData.getDataType(), getSignalFilter().getOutputMetaData(), inputMetaData.getChunkSize());
    }
}
