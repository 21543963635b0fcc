/*
 * Pipeline stage that runs the online fully diagnostic baseline filter on each block, keeping data
 * type and chunk size and taking the output sample format from the filter.
 */
package ch.schiller.ecg.dataprocessor.fidoli.factory;

import ch.schiller.ecg.dataprocessor.filter.highpass.OnlineFullyDiagnosticBaselineFilter;
import ch.schiller.ecg.dataprocessor.spi.ChannelMetaData;
import ch.schiller.ecg.dataprocessor.spi.filter.IOnlineSignalFilter;

public final class FullyDiagnosticBaselineFilterProcessor extends AbstractOnlineFilterProcessor {

    @Override
    protected IOnlineSignalFilter createFiDoLiInstance(ChannelMetaData inputMetaData) {
        return new OnlineFullyDiagnosticBaselineFilter(inputMetaData.getSampleDataInfo());
    }

    @Override
    protected ChannelMetaData getOutputMetaData(ChannelMetaData inputMetaData) {
        // The output channel takes the fixed "wave" name rather than the input channel name.
        return new ChannelMetaData(WAVE_OUTPUT_CHANNEL, inputMetaData.getDataType(), getSignalFilter().getOutputMetaData(), inputMetaData.getChunkSize());
    }
}
