/*
 * Holds chunks of samples for one channel in a fixed-capacity FIFO queue and accepts only chunks
 * whose meta data equals the channel's sample data info. A writer gets an exception once the queue
 * is full, while a reader either waits for the next chunk or gets null at once.
 */
package ch.schiller.ecg.dataprocessor.spi;

import ch.schiller.ecg.data.sample.IImmutableSampleList2D;

import java.nio.BufferOverflowException;
import java.util.Objects;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

/**
 * A {@link IChannelBuffer channel buffer} implementation based upon an {@link BlockingQueue}.
 * <p>
 * Writing to a full buffer throws a {@link BufferOverflowException}. Calls to {@link #readSamples()} or
 * {@link #tryReadSamples()} of an empty buffer will block or return {@code null}.
 */
public final class BoundedChannelBuffer implements IChannelBuffer
{
    private final ChannelMetaData channelMetaData;

    /**
     * Each element is one whole chunk, so the capacity counts chunks, not single samples.
     */
    private final BlockingQueue<IImmutableSampleList2D> sampleBuffer;


    public BoundedChannelBuffer(ChannelMetaData channelMetaData, int maxPackagesInBuffer)
    {
        this.channelMetaData = Objects.requireNonNull(channelMetaData);
        // ArrayBlockingQueue rejects a capacity below one with IllegalArgumentException. With
        // capacity 2, two writes fit and a third throws until a read frees a slot.
        this.sampleBuffer = new ArrayBlockingQueue<>(maxPackagesInBuffer);
    }

    @Override
    public ChannelMetaData getMetaData()
    {
        return channelMetaData;
    }

    @Override
    public void writeSamples(IImmutableSampleList2D samples)
    {
        // The check runs before queuing, so a mismatched chunk never enters the queue.
        if (!Objects.equals(channelMetaData.getSampleDataInfo(), samples.getMetaData()))
        {
            throw new SampleDataNotCompatibleException(
                    "Sample list with invalid meta data provided. Expected " + channelMetaData.getSampleDataInfo() + " but got " + samples.getMetaData());
        }
        // offer does not wait: on a full queue it returns false, and the chunk is not stored.
        if (!sampleBuffer.offer(samples))
        {
            throw new BufferOverflowException();
        }
    }

    @Override
    public IImmutableSampleList2D readSamples()
            throws InterruptedException
    {
        return sampleBuffer.take();
    }

    @Override
    public IImmutableSampleList2D tryReadSamples()
    {
        return sampleBuffer.poll();
    }

    @Override
    public void clear()
    {
        sampleBuffer.clear();
    }

    @Override
    public String toString()
    {
        return getClass().getSimpleName() + "{channelMetaData=" + channelMetaData + '}';
    }

}
