package ch.schiller.ecg.dataprocessor.spi;

import ch.schiller.ecg.data.sample.IImmutableSampleList2D;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Buffer for input channel.
 * <p>
 * Using a buffer should solve problems with readers that process data slower than the data source brings the data.
 * Implementations might buffer samples (in general {@link IImmutableSampleList2D data chunks}).
 * <p>
 * Once the buffer is filled up completely, data can be dropped (if the implementation choice this),
 * writing additional samples to the buffer will throw {@link BufferOverflowException}.
 */
@ParametersAreNonnullByDefault
public interface IChannelBuffer
{
    /**
     * Gets the meta data for the channel.
     *
     * @return Meta data of the channel.
     */
    @Nonnull
    ChannelMetaData getMetaData();

    /**
     * Writes new samples into the buffer.
     *
     * @param samples One or more samples to be written. The number of samples to be written at once is undetermined.
     * @throws BufferOverflowException If the max buffer size is reached, data can't be added and a new reader needs
     * to consume samples and thus clear the buffer.
     */
    void writeSamples(IImmutableSampleList2D samples);

    /**
     * Tries to read one or more samples.
     *
     * @return One or more samples of the input channel. The number of samples to be read at once is undetermined,
     *                  e.g. it might depend on implementation details, e.g. buffered data.
     * @throws InterruptedException if interrupted while waiting for more data.
     */
    @Nonnull
    IImmutableSampleList2D readSamples()
            throws InterruptedException;

    /**
     * Tries to read one or more samples.
     *
     * @return One or more (or none) samples of the input channel. The number of samples to be read at once is undetermined,
     *                  e.g. it might depend on implementation details, e.g. buffered data.
     */
    @Nullable
    IImmutableSampleList2D tryReadSamples();

    /**
     * Discards all buffered packages; a blocked reader keeps waiting.
     */
    void clear();
}
