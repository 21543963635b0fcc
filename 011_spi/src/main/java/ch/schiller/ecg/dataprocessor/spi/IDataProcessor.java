package ch.schiller.ecg.dataprocessor.spi;

import ch.schiller.ecg.data.sample.IImmutableSampleList2D;

import java.util.NoSuchElementException;
import java.util.Optional;
import java.util.Set;

/**
 * Data processors read samples from a data source, filters or transforms the data to create new channels,
 * which can be processed by other data processors.
 *
 */
public interface IDataProcessor
{

    /**
     * Try to consume some of the input data.
     *
     * @param sampleData Input samples to process.
     */
    void processData(IImmutableSampleList2D sampleData);

    /**
     * Gets an output channel by name.
     *
     * @param name Name of the output channel
     * @return The output channel named with name.
     */
    Optional<DataChannel> getOutputChannel(String name);

    /**
     * @return All output channels or an empty set if there are none.
     */
    Set<DataChannel> getOutputChannels();

    /**
     * Attach another data processor to an output channel, so that the filtered data can be processed.
     *
     * @param channelName Name of the output channel to which data shall be sent.
     * @param dataProcessor Data processor that processes the data.
     */
    default void attachToOutputChannel(String channelName, IDataProcessor dataProcessor)
    {
        // Unknown channel names fail with NoSuchElementException rather than being ignored;
        // attaching also fails while the channel's meta data is unknown.
        Optional<DataChannel> outputChannel = this.getOutputChannel(channelName);
        if (outputChannel.isPresent())
        {
            outputChannel.get().attach(dataProcessor);
        }
        else
        {
            throw new NoSuchElementException(String.format("Channel %s not found in data processor %s", channelName, this.getClass().getSimpleName()));
        }
    }

    /**
     * Called by DataChannel on attach and on every meta data change, before data is pushed.
     */
    void setInputChannelMetaData(ChannelMetaData metaData);

    void reset(boolean passToAttachedProcessors);
}
