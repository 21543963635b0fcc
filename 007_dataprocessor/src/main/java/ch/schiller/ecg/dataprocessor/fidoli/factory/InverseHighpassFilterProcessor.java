/*
 * Pipeline stage that runs the online inverse highpass filter on each block, naming the output
 * "wave" and keeping the input data type and chunk size. The output sample format comes from the
 * filter.
 */
package ch.schiller.ecg.dataprocessor.fidoli.factory;

import ch.schiller.ecg.dataprocessor.filter.highpass.OnlineInverseHighpassFilter;
import ch.schiller.ecg.dataprocessor.spi.ChannelMetaData;
import ch.schiller.ecg.dataprocessor.spi.filter.IOnlineSignalFilter;

public class InverseHighpassFilterProcessor extends AbstractOnlineFilterProcessor {

    @Override
    protected IOnlineSignalFilter createFiDoLiInstance(ChannelMetaData inputMetaData) {
        return new OnlineInverseHighpassFilter(inputMetaData.getSampleDataInfo());
    }

    @Override
    protected ChannelMetaData getOutputMetaData(ChannelMetaData inputMetaData) {
        return new ChannelMetaData(WAVE_OUTPUT_CHANNEL, inputMetaData.getDataType(), getSignalFilter().getOutputMetaData(), inputMetaData.getChunkSize());
    }
}
