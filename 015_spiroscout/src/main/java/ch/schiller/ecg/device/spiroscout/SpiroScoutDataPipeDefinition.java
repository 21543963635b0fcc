/*
 * Supplies the pipe factory that SpiroDataDevice installs on setup. The factory maps the
 * SpiroScout numeric data source to a builder. That builder sends samples through a barrier
 * processor to the visualisation destination only, under the channel name "data".
 */
package ch.schiller.ecg.device.spiroscout;

import ch.schiller.ecg.dataprocessor.factory.BarrierProcessor;
import ch.schiller.ecg.dataprocessor.pipe.DataPipeBuilder;
import ch.schiller.ecg.dataprocessor.pipe.DynamicDataPipeFactory;
import ch.schiller.ecg.dataprocessor.spi.EDataType;
import ch.schiller.ecg.dataprocessor.spi.EDestination;
import ch.schiller.ecg.dataprocessor.spi.IAcquisitionContext;
import ch.schiller.ecg.dataprocessor.spi.IChannelBuffer;
import ch.schiller.ecg.dataprocessor.spi.IDataPipe;
import ch.schiller.ecg.device.spiroscout.impl.profiles.SpiroScoutProfile;

public class SpiroScoutDataPipeDefinition {

    /**
     * Only static members are used, so instances are not needed.
     */
    private SpiroScoutDataPipeDefinition() {}

    public static DynamicDataPipeFactory createDataPipeFactory() {
        DynamicDataPipeFactory factory = new DynamicDataPipeFactory();
        // The key is the numeric data source metadata of the shared profile, so only a channel
        // matching that metadata gets this pipe.
        factory.putBuilder(SpiroScoutProfile.getProfile().getDataSourceMetaData(EDataType.NUMERIC),
                SpiroScoutDataPipeDefinition::buildSpiroScoutDataPipe);
        return factory;
    }

    private static IDataPipe buildSpiroScoutDataPipe(IChannelBuffer channelBuffer, IAcquisitionContext context) {
        DataPipeBuilder builder = new DataPipeBuilder(channelBuffer, context);
        // The first argument is null. No other destination is attached, so storage and print
        // listeners receive nothing from this pipe.
        builder.attach(null, new BarrierProcessor(10, false))
                .toDestination("data", EDestination.VISUALISATION)
                .end();
        return builder.build();
    }
}
