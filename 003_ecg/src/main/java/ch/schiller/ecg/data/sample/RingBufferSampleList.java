package ch.schiller.ecg.data.sample;

import ch.schiller.ecg.data.sample.meta.SignalMetaData;

import java.util.Arrays;

import javax.annotation.Nonnegative;
import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * Ring-buffer for the one-dimensional samples.<br/>
 * The size of the buffer can be set and changed by the constructor or {@link #resize(int)}.<br/>
 * If the buffer is full, the oldest elements will be overwritten by new ones.
 * Use {@link #getSampleCount()} to get the number of elements currently stored.<br/>
 * The whole buffer can be copied into a {@link IMutableSampleList} by {@link #cloneMutable()}.
 * In addition a range of samples can be returned by {@link #get(int, int)}.
 */
@ParametersAreNonnullByDefault
@NotThreadSafe
public final class RingBufferSampleList extends AbstractSampleRingBuffer implements IMutableSampleList
{
    @Nonnull private final SignalMetaData metadata;
    @Nonnull private int[] values;
    @Nonnull private byte[] states;
    @Nonnull private int[] markers;

    public RingBufferSampleList(SignalMetaData metadata, @Nonnegative int size)
    {
        this.metadata = metadata;
        ringBufferSize = size;

        values = new int[size];
        states = new byte[size];
        markers = new int[size];
    }

    @Override
    public SignalMetaData getSignalMetaData()
    {
        return metadata;
    }

    @Override
    public void resize(int newSize)
    {
        if (newSize < 0)
        {
            throw new IllegalArgumentException("RingBuffer size must be >= 0 but is " + newSize);
        }
        if (newSize == ringBufferSize)
        {
            return;
        }

        values = Arrays.copyOf(values, newSize);
        states = Arrays.copyOf(states, newSize);
        markers = Arrays.copyOf(markers, newSize);
        // When shrinking past the write position, writing restarts at zero and the buffer is full;
        // otherwise the buffer is no longer full because the growing tail holds zeros, or samples
        // cut off by an earlier shrink.
        if (writeIndex >= newSize)
        {
            writeIndex = 0;
            full = true;
        }
        else
        {
            full = false;
        }

        ringBufferSize = newSize;
    }

    @Override
    public int getValue(int sampleIdx)
    {
        // Indexes are raw buffer positions, not ordered from oldest to newest.
        return values[sampleIdx];
    }

    @Override
    public byte getState(int sampleIdx)
    {
        return states[sampleIdx];
    }

    @Override
    public ISampleList get(int sampleIdx, int numberOfSamples)
    {
        return new MutableSampleArray(this, sampleIdx, numberOfSamples);
    }

    @Override
    public void set(int sampleIdx, int value, byte state)
    {
        values[sampleIdx] = value;
        states[sampleIdx] = state;
    }

    @Override
    public void setValue(int sampleIdx, int value)
    {
        values[sampleIdx] = value;
    }

    @Override
    public void setState(int sampleIdx, byte state)
    {
        states[sampleIdx] = state;
    }

    @Override
    public int getSampleCount()
    {
        // Before the first wrap only the samples up to writeIndex are valid; afterwards the whole
        // buffer counts.
        return full ? ringBufferSize : writeIndex;
    }

    @Override
    public void clear()
    {
        full = false;
        writeIndex = 0;

        // The arrays are zeroed so stale samples do not reappear after a later resize.
        Arrays.fill(values, 0);
        Arrays.fill(states, (byte) 0);
        Arrays.fill(markers, 0);
    }

    @Override
    public void add(int sampleValue, byte state)
    {
        add(sampleValue, state, 0);
    }

    @Override
    public void add(int sampleValue, byte state, int markerValue)
    {
        // A zero-size buffer drops the sample; otherwise writing at index zero would go out of
        // bounds.
        if (ringBufferSize == 0)
        {
            return;
        }

        values[writeIndex] = sampleValue;
        states[writeIndex] = state;
        markers[writeIndex] = markerValue;

        if (writeIndex == ringBufferSize - 1)
        {
            full = true;
            writeIndex = 0;
        }
        else
        {
            writeIndex++;
        }
    }

    @Override
    public void addAll(ISampleList sampleList)
    {
        // A zero-size buffer ignores every add; without this check the modulo below would divide
        // by zero.
        if (ringBufferSize == 0)
        {
            return;
        }

        int max = sampleList.getSampleCount();
        for (int idx = 0; idx < max; idx++)
        {
            values[writeIndex] = sampleList.getValue(idx);
            states[writeIndex] = sampleList.getState(idx);
            markers[writeIndex] = sampleList.getMarkerValue(idx);

            writeIndex++;
            full |= writeIndex == ringBufferSize;
            // Wrapping with the modulo keeps writeIndex in the range zero to size minus one; full
            // stays set once any write reaches the end.
            writeIndex %= ringBufferSize;
        }
    }

    @Override
    public IMutableSampleList cloneMutable()
    {
        return new MutableSampleArray(this);
    }

    @Override
    public void remove(int sampleIdx)
    {
        throw new UnsupportedOperationException("Remove operations are not supported in ring-buffer");
    }

    @Override
    public ISampleList remove(int sampleIdx, int numberOfSamples)
    {
        throw new UnsupportedOperationException("Remove operations are not supported in ring-buffer");
    }

    @Override
    public int getMarkerValue(int sampleIdx)
    {
        return markers[sampleIdx];
    }

    @Override
    public void setMarkerValue(int sampleIdx, int markerValue)
    {
        markers[sampleIdx] = markerValue;
    }

    @Override
    public boolean isMarkerSet(int sampleIdx, EMarker marker)
    {
        return (markers[sampleIdx] & marker.getBitMask()) != 0;
    }

    @Override
    public void setMarker(int sampleIdx, EMarker marker)
    {
        markers[sampleIdx] = markers[sampleIdx] | marker.getBitMask();
    }

    @Override
    public void clearMarker(int sampleIdx, EMarker marker)
    {
        markers[sampleIdx] = markers[sampleIdx] & ~marker.getBitMask();
    }
}
