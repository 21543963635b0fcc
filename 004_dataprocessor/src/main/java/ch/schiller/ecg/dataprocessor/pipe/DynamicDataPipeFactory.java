/*
 * Picks a pipe-building recipe by the source buffer's channel metadata. Recipes are registered per
 * metadata key. buildDataPipe scans the entries for the first key the source metadata is
 * compatible with and delegates to that recipe, or throws NoSuchElementException when none
 * matches.
 */
package ch.schiller.ecg.dataprocessor.pipe;

import ch.schiller.ecg.dataprocessor.spi.ChannelMetaData;
import ch.schiller.ecg.dataprocessor.spi.IAcquisitionContext;
import ch.schiller.ecg.dataprocessor.spi.IChannelBuffer;
import ch.schiller.ecg.dataprocessor.spi.IDataPipe;

import java.util.HashMap;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Objects;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public final class DynamicDataPipeFactory implements ch.schiller.ecg.dataprocessor.pipe.IDataPipeFactory {

    private final Map<ChannelMetaData, IDataPipeFactory> dataPipeBuilders;

    public DynamicDataPipeFactory() {
        dataPipeBuilders = new HashMap<>();
    }


    public void clearBuilders() {
        dataPipeBuilders.clear();
    }

    /**
     * An equal key replaces the earlier recipe; null arguments are rejected with
     * NullPointerException.
     */
    public void putBuilder(ChannelMetaData metaData, IDataPipeFactory builder) {
        dataPipeBuilders.put(Objects.requireNonNull(metaData), Objects.requireNonNull(builder));
    }

    @Override
    public IDataPipe buildDataPipe(IChannelBuffer dataSource, IAcquisitionContext acquisitionContext) {
        return findDefinition(dataSource.getMetaData())
                .create(dataSource, acquisitionContext);
    }

    private IDataPipeFactory findDefinition(ChannelMetaData metaData) {
        // HashMap order is unspecified, so if several keys are compatible, which recipe wins is
        // not fixed.
        for (Map.Entry<ChannelMetaData, IDataPipeFactory> metaDataBuilderEntry : dataPipeBuilders.entrySet()) {
            if (metaData.isCompatibleWith(metaDataBuilderEntry.getKey())) {
                return metaDataBuilderEntry.getValue();
            }
        }
        throw new NoSuchElementException("No compatible datapipe found for metadata " + metaData);
    }

    @FunctionalInterface
    public interface IDataPipeFactory {
        IDataPipe create(IChannelBuffer dataSource, IAcquisitionContext acquisitionContext);
    }
}
