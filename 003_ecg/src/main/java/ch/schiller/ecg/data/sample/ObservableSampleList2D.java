/*
 * Wraps a mutable two-dimensional sample list and forwards every call to it. After each data
 * change, it tells the registered listeners which sample range was added, removed or changed.
 * Events fire only after the wrapped list has been updated, so listeners read the new state
 * through this wrapper. Reads and copies pass straight through. `setMetaData` fires no event.
 */
package ch.schiller.ecg.data.sample;

import ch.schiller.ecg.data.ISignal;
import ch.schiller.ecg.data.sample.meta.SignalMetaData2D;

import java.util.ArrayList;
import java.util.List;

/**
 * An implementation of a mutable, observable ISampleList2D.
 * Provides functionality to fire change events to notify registered listener of changes to the containing data.
 */

public final class ObservableSampleList2D implements IObservableSampleList2D
{
    /**
     * Kept in registration order. Registering the same listener twice means it is notified twice,
     * and `remove` drops only the first occurrence.
     */
    private final List<ISampleList2DChangeListener> listenerList = new ArrayList<ISampleList2DChangeListener>();
    /**
     * Holds all sample data; this wrapper only adds notification.
     */
    private final IMutableSampleList2D mutableSampleList;

    public ObservableSampleList2D(IMutableSampleList2D mutableSampleList)
    {
        this.mutableSampleList = mutableSampleList;
    }

    @Override
    public void addListener(ISampleList2DChangeListener listener)
    {
        listenerList.add(listener);
    }

    @Override
    public void removeListener(ISampleList2DChangeListener listener)
    {
        listenerList.remove(listener);
    }

    /**
     * Each fire method calls every listener in list order and passes this wrapper as the source,
     * with the range from `offset` through `offset`+`length`-1.
     */
    private void fireSamplesAdded(int offset, int length)
    {
        for (int i = 0; i < listenerList.size(); i++)
        {
            listenerList.get(i).samplesAdded(this, offset, length);
        }
    }

    private void fireSamplesRemoved(int offset, int length)
    {
        for (int i = 0; i < listenerList.size(); i++)
        {
            listenerList.get(i).samplesRemoved(this, offset, length);
        }
    }

    private void fireSamplesChanged(int offset, int length)
    {
        for (int i = 0; i < listenerList.size(); i++)
        {
            listenerList.get(i).samplesChanged(this, offset, length);
        }
    }

    @Override
    public void setMetaData(SignalMetaData2D info)
    {
        // Metadata changes are not reported to listeners.
        mutableSampleList.setMetaData(info);
    }

    @Override
    public void add(ISampleList2D sampleList2D)
    {
        add(sampleList2D, 0, sampleList2D.getSampleCount());
    }

    @Override
    public void add(ISampleList2D sampleList2D, int sourceIndex, int length)
    {
        // Read before adding because the new samples start at the old count; e.g. 10 samples plus
        // 5 added fires `samplesAdded`(10, 5).
        int offset = getSampleCount();
        mutableSampleList.add(sampleList2D, sourceIndex, length);
        // Reports the requested length, not a count measured afterwards.
        fireSamplesAdded(offset, length);
    }

    @Override
    public void set(ISampleList2D sampleList2D, int sourceIndex, int targetIndex, int length)
    {
        mutableSampleList.set(sampleList2D, sourceIndex, targetIndex, length);
        // Listeners get the target range; the source index does not appear in the event.
        fireSamplesChanged(targetIndex, length);
    }

    @Override
    public void setValue(int sampleIdx, int signalIdx, int value)
    {
        mutableSampleList.setValue(sampleIdx, signalIdx, value);
        // Single-sample changes report the sample index with length 1; the signal index is not
        // passed on, so listeners learn only which sample changed.
        fireSamplesChanged(sampleIdx, 1);
    }

    @Override
    public void setState(int sampleIdx, int signalIdx, byte state)
    {
        mutableSampleList.setState(sampleIdx, signalIdx, state);
        fireSamplesChanged(sampleIdx, 1);
    }

    @Override
    public void set(int sampleIdx, int signalIdx, int value, byte state)
    {
        mutableSampleList.set(sampleIdx, signalIdx, value, state);
        fireSamplesChanged(sampleIdx, 1);
    }

    @Override
    public void fillValues(int sampleIdx, int length, int sampleValue)
    {
        mutableSampleList.fillValues(sampleIdx, length, sampleValue);
        // The fill range maps directly to the event range, e.g. `fillValues`(4, 3, x) fires
        // `samplesChanged`(4, 3).
        fireSamplesChanged(sampleIdx, length);
    }

    @Override
    public void fillStates(int sampleIdx, int length, byte stateValue)
    {
        mutableSampleList.fillStates(sampleIdx, length, stateValue);
        fireSamplesChanged(sampleIdx, length);
    }

    @Override
    public void clear()
    {
        // Taken before clearing because the count is 0 afterwards; 7 samples fire
        // `samplesRemoved`(0, 7), and an empty list still fires with length 0.
        int length = getSampleCount();
        mutableSampleList.clear();
        fireSamplesRemoved(0, length);
    }

    @Override
    public void setMarkerValue(int sampleIdx, int markerValue)
    {
        mutableSampleList.setMarkerValue(sampleIdx, markerValue);
        fireSamplesChanged(sampleIdx, 1);
    }

    @Override
    public void setMarker(int sampleIdx, EMarker marker)
    {
        mutableSampleList.setMarker(sampleIdx, marker);
        // Marker changes count as sample changes, reported for the single affected sample.
        fireSamplesChanged(sampleIdx, 1);
    }

    @Override
    public void clearMarker(int sampleIdx, EMarker marker)
    {
        mutableSampleList.clearMarker(sampleIdx, marker);
        fireSamplesChanged(sampleIdx, 1);
    }

    // delegate methods
    @Override
    public SignalMetaData2D getMetaData()
    {
        return mutableSampleList.getMetaData();
    }

    @Override
    public int getValue(int sampleIdx, int signalIdx)
    {
        return mutableSampleList.getValue(sampleIdx, signalIdx);
    }

    @Override
    public byte getState(int sampleIdx, int signalIdx)
    {
        return mutableSampleList.getState(sampleIdx, signalIdx);
    }

    @Override
    public int getMarkerValue(int sampleIdx)
    {
        return mutableSampleList.getMarkerValue(sampleIdx);
    }

    @Override
    public boolean isMarkerSet(int sampleIdx, EMarker marker)
    {
        return mutableSampleList.isMarkerSet(sampleIdx, marker);
    }

    @Override
    public int getSampleCount()
    {
        return mutableSampleList.getSampleCount();
    }

    @Override
    public int getSignalCount()
    {
        return mutableSampleList.getSignalCount();
    }

    @Override
    public ISampleList getSampleList(ISignal signal)
    {
        return mutableSampleList.getSampleList(signal);
    }

    @Override
    public ISampleList2D getSubList(int sampleIdx, int sampleCount)
    {
        return mutableSampleList.getSubList(sampleIdx, sampleCount);
    }

    @Override
    public IMutableSampleList2D cloneMutable()
    {
        // The copy comes from the wrapped list; this wrapper's listeners are not attached to it.
        return mutableSampleList.cloneMutable();
    }

    @Override
    public IImmutableSampleList2D cloneReadOnly()
    {
        return mutableSampleList.cloneReadOnly();
    }

    @Override
    public void getInterleaved(int sampleIdx, int length, int[] values, byte[] state, int sampleOffset, int[] markers,
            int markerOffset)
    {
        // Fills the caller's arrays directly from the wrapped list; no event is fired because
        // nothing changes.
        mutableSampleList.getInterleaved(sampleIdx, length, values, state, sampleOffset, markers, markerOffset);
    }

    @Override
    public boolean compareData(ISampleList2D other)
    {
        return mutableSampleList.compareData(other);
    }
}
