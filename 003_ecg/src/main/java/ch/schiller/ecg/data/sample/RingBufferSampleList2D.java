/*
 * Keeps the most recent two-dimensional samples in a fixed number of slots inside a backing list
 * that is replaced only by resize. `writeIndex` is the slot the next sample goes to; once `full`
 * is set, it is also the oldest sample. `add` copies incoming samples in chunks and wraps at the
 * end. Reads take physical slot indices. `cloneBufferNormalized`, `cloneMutable`, `cloneReadOnly`
 * and `compareData` reorder the samples oldest first. Writes to single samples, fills and `set`
 * throw, so data changes only through `add`, `clear` and `resize`.
 */
package ch.schiller.ecg.data.sample;

import ch.schiller.ecg.data.ISignal;
import ch.schiller.ecg.data.sample.meta.SignalMetaData2D;

import javax.annotation.Nonnegative;
import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.NotThreadSafe;

@ParametersAreNonnullByDefault
@NotThreadSafe
public final class RingBufferSampleList2D extends AbstractSampleRingBuffer implements IMutableSampleList2D
{
    /**
     * Backing store of `ringBufferSize` slots; not final because resize swaps in a rebuilt list.
     */
    @Nonnull private IMutableSampleList2D sampleList;

    public RingBufferSampleList2D(SignalMetaData2D metadata, @Nonnegative int size)
    {
        ringBufferSize = size;
        // Pre-filled to the full size so that `addData` can `set` into any slot from 0 to size-1
        // before anything was added.
        sampleList = MutableSampleArray2D.createFilledArray(metadata, size);
    }

    @Nonnull
    public synchronized IMutableSampleList2D cloneBufferNormalized()
    {
        // Example: size 5, full, `writeIndex` 2 gives a 5-sample copy of slots 2,3,4 then 0,1; not
        // full with `writeIndex` 3 gives slots 0,1,2 only.
        int newSize = full ? ringBufferSize : writeIndex;
        IMutableSampleList2D newList = MutableSampleArray2D.createEmptyArray(getMetaData(), newSize);
        if (full)
        {
            // When full, slots from `writeIndex` to the end hold the oldest samples, so they are
            // copied first.
            newList.add(new SampleList2DView(this, writeIndex, ringBufferSize - writeIndex));
        }
        if (writeIndex > 0)
        {
            newList.add(new SampleList2DView(this, 0, writeIndex));
        }
        return newList;
    }

    @Override
    public synchronized void resize(int newSize)
    {
        if (newSize < 0)
        {
            throw new IllegalArgumentException("RingBuffer size must be >= 0 but is " + newSize);
        }
        if (newSize == ringBufferSize)
        {
            return;
        }

        // Builds the replacement list in slot order: slots 0 to `writeIndex`-1 first, clipped to
        // `newSize`, then a tail that fills the remainder.
        IMutableSampleList2D newSampleList = MutableSampleArray2D.createEmptyArray(sampleList.getMetaData(), newSize);

        // add first wrapped samples
        newSampleList.add(sampleList.getSubList(0, Math.min(newSize, writeIndex)));

        // check if the array can be filled with all remaining samples
        int samplesLeftToFill = Math.max(0, newSize - writeIndex);
        // Slots after the write position in the old backing list; when full these hold the oldest
        // samples.
        int samplesLeftInBuffer = sampleList.getSampleCount() - writeIndex;
        // Not full, or too few old tail samples to fill the gap, means the tail becomes filler
        // samples and the buffer counts only up to `writeIndex`. Example: full, size 5,
        // `writeIndex` 2, `newSize` 8: `samplesLeftToFill` 6 > `samplesLeftInBuffer` 3, so slots
        // 2..7 become filler.
        if (!full || samplesLeftToFill > samplesLeftInBuffer)
        {
            ISampleList2D fillList = MutableSampleArray2D.createFilledArray(sampleList.getMetaData(),
                    samplesLeftToFill);
            newSampleList.add(fillList);
            full = false;
        }
        else
        {
            // add the last samples from old sample array:
            int oldSamplesLength = Math.min(samplesLeftToFill, samplesLeftInBuffer);
            // Takes the newest part of the old tail, so the slot after the kept head is still the
            // oldest. Example: full, size 5, `writeIndex` 2, `newSize` 4: old slots 3,4 land in
            // slots 2,3, `writeIndex` stays 2 and `full` stays true.
            ISampleList2D fillList = sampleList.getSubList(sampleList.getSampleCount() - oldSamplesLength,
                    oldSamplesLength);
            newSampleList.add(fillList);
        }
        sampleList = newSampleList;

        // Shrinking to `writeIndex` or below keeps only slots 0..`newSize`-1 and marks them full;
        // e.g. `writeIndex` 4, `newSize` 3 sets `writeIndex` 0.
        if (writeIndex >= newSize)
        {
            writeIndex = 0;
            full = true;
        }

        ringBufferSize = newSize;
    }

    @Override
    public synchronized boolean isMarkerSet(int sampleIdx, EMarker bit)
    {
        return sampleList.isMarkerSet(sampleIdx, bit);
    }

    @Override
    public synchronized int getValue(int sampleIdx, int signalIdx)
    {
        // The index is a physical slot, not an age; slot 0 is the oldest only while the buffer has
        // not wrapped.
        return sampleList.getValue(sampleIdx, signalIdx);
    }

    @Override
    public synchronized ISampleList2D getSubList(int sampleIdx, int sampleCount)
    {
        return sampleList.getSubList(sampleIdx, sampleCount);
    }

    @Override
    public synchronized byte getState(int sampleIdx, int signalIdx)
    {
        return sampleList.getState(sampleIdx, signalIdx);
    }

    @Override
    public synchronized int getSignalCount()
    {
        return sampleList.getSignalCount();
    }

    @Override
    public synchronized int getSampleCount()
    {
        return full ? ringBufferSize : writeIndex;
    }

    @Override
    public synchronized SignalMetaData2D getMetaData()
    {
        return sampleList.getMetaData();
    }

    @Override
    public synchronized int getMarkerValue(int sampleIdx)
    {
        return sampleList.getMarkerValue(sampleIdx);
    }

    @Override
    public synchronized IMutableSampleList2D cloneMutable()
    {
        return cloneBufferNormalized();
    }

    @Override
    public synchronized IImmutableSampleList2D cloneReadOnly()
    {
        return ImmutableSampleList2D.createWithoutClone(cloneBufferNormalized());
    }

    @Override
    public synchronized ISampleList getSampleList(ISignal signal)
    {
        return sampleList.getSampleList(signal);
    }

    /**
     * Unlike `getSampleList`, this returns a `SampleListView` built on this buffer, not a list
     * taken from the backing store.
     */
    public synchronized ISampleList getSampleListView(ISignal signal)
    {
        return new SampleListView(this, signal);
    }

    @Override
    public synchronized void add(ISampleList2D sampleList2D)
    {
        add(sampleList2D, 0, sampleList2D.getSampleCount());
    }

    @Override
    public synchronized void add(ISampleList2D sampleList2D, int startIndex, int length)
    {
        // The metadata check runs before the size check, so a mismatch throws even on a zero-size
        // buffer.
        if (!getMetaData().equals(sampleList2D.getMetaData()))
        {
            throw new IllegalArgumentException("SampleList to add must have the same metaData");
        }
        // With size 0, each chunk in `addData` would be 0 samples long and the loop would never
        // end.
        if (ringBufferSize <= 0)
        {
            return;
        }

        addData(sampleList2D, startIndex, length);
    }

    private synchronized boolean addData(ISampleList2D sampleList2D, int startIndex, int length)
    {
        boolean wrapped = false;
        int currentIndex = startIndex;
        int remainingSamples = length;

        do
        {
            // Example: size 5, `writeIndex` 3, length 4: 2 samples go to slots 3,4, the index
            // wraps to 0, then 2 go to slots 0,1, ending at `writeIndex` 2. Input longer than the
            // buffer keeps overwriting, so only its last `ringBufferSize` samples remain.
            int samplesToProcess = Math.min(ringBufferSize - writeIndex, remainingSamples);
            sampleList.set(sampleList2D, currentIndex, writeIndex, samplesToProcess);
            remainingSamples -= samplesToProcess;
            currentIndex += samplesToProcess;
            writeIndex += samplesToProcess;

            // Reaching the end once is enough to mark every slot as holding data.
            if (writeIndex >= ringBufferSize)
            {
                writeIndex = 0;
                wrapped = true;
                full = true;
            }
        }
        while (remainingSamples > 0);
        return wrapped;
    }

    @Override
    public synchronized void clear()
    {
        full = false;
        // Only resets the count; old samples stay in the backing list until later adds overwrite
        // them.
        writeIndex = 0;
    }

    @Override
    public synchronized void getInterleaved(int sampleIdx, int length, int[] values, byte[] state, int sampleOffset,
            int[] events, int eventOffset)
    {
        sampleList.getInterleaved(sampleIdx, length, values, state, sampleOffset, events, eventOffset);
    }

    // not supported methods

    @Override
    public void set(ISampleList2D sampleList2D, int sourceIndex, int targetIndex, int length)
    {
        // This and the other per-sample mutators below throw so that slots are written only
        // through `add`, in ring order.
        throw new UnsupportedOperationException();
    }

    @Override
    public void fillValues(int sampleIdx, int length, int sampleValue)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public void fillStates(int sampleIdx, int length, byte stateValue)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public synchronized void setValue(int sampleIdx, int signalIdx, int value)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public synchronized void setState(int sampleIdx, int signalIdx, byte state)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public synchronized void set(int sampleIdx, int signalIdx, int value, byte state)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public synchronized void setMarkerValue(int sampleIdx, int eventValue)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public synchronized void setMarker(int sampleIdx, EMarker bit)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public synchronized void clearMarker(int sampleIdx, EMarker bit)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setMetaData(SignalMetaData2D info)
    {
        sampleList.setMetaData(info);
    }

    @Override
    public boolean compareData(ISampleList2D other)
    {
        // Compares oldest first, so equal contents stored at a different write position still
        // compare equal.
        return cloneBufferNormalized().compareData(other);
    }
}
