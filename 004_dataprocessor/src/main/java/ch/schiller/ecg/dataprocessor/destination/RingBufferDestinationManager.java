/*
 * Swaps the caching manager's growing lists for ring buffers sized to a fixed time span, so each
 * channel keeps only its most recent samples. Registration, storing and listener calls are
 * inherited unchanged; only list creation and reads differ.
 */
package ch.schiller.ecg.dataprocessor.destination;

import ch.schiller.ecg.data.sample.IMutableSampleList2D;
import ch.schiller.ecg.data.sample.ISampleList2D;
import ch.schiller.ecg.data.sample.RingBufferSampleList2D;
import ch.schiller.ecg.dataprocessor.spi.ChannelMetaData;

/**
 * The {@link RingBufferDestinationManager} is used to cache the last data of the incoming data in a ring buffer of the given
 * length in milliseconds.
 */
public class RingBufferDestinationManager extends CachingDestinationManager {

    private final long bufferLengthInMs;

    public RingBufferDestinationManager(long bufferLengthInMs) {
        super();
        this.bufferLengthInMs = bufferLengthInMs;
    }

    @Override
    protected IMutableSampleList2D createSampleListForData(ChannelMetaData channel) {
        switch (channel.getDataType()) {
        case NUMERIC:
        case WAVEDATA:
            // The time span is turned into a sample count using the channel's sampling frequency;
            // a count such as 3,000,000,000 exceeds Integer.MAX_VALUE and is rejected before the
            // int cast.
            long sampleCount = channel.getSampleDataInfo()
                    .getSamplingFrequency().getSamplesForMilliseconds(bufferLengthInMs);
            if (sampleCount > Integer.MAX_VALUE) {
                throw new IllegalArgumentException(String.format(
                        "Buffer length %d is bigger than the maximum allowed size",
                        sampleCount));
            }
            return new RingBufferSampleList2D(channel.getSampleDataInfo(), (int) sampleCount);
        default:
            throw new UnsupportedOperationException(
                    "Cannot store data of type " + channel.getDataType());
        }
    }

    /**
     * Returns a normalized copy of the ring buffer data.
     */
    @Override
    public ISampleList2D getData(ChannelMetaData info) {
        ISampleList2D data = super.getData(info);
        if (data instanceof RingBufferSampleList2D) {
            // Ring buffer contents are returned through cloneBufferNormalized instead of as the
            // live buffer.
            data = ((RingBufferSampleList2D) data).cloneBufferNormalized();
        }
        return data;
    }

    public int getDataSampleCount(ChannelMetaData info) {
        // Reads the count from the stored buffer without cloning it; for an unregistered channel
        // this throws a NullPointerException.
        return super.getData(info).getSampleCount();
    }

}
