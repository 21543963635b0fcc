/*
 * Presents one signal of a two-dimensional sample buffer as a one-dimensional sample list, either
 * over the whole buffer or over a fixed window of it. The signal is resolved once to a column
 * index at construction. Every read adds baseOffset to the caller's index and forwards it to the
 * buffer with that column, so the view keeps no samples of its own. A fixed window keeps the
 * length given at construction, while the full-length form asks the buffer for its current sample
 * count on every call.
 */
package ch.schiller.ecg.data.sample;

import ch.schiller.ecg.data.ISignal;
import ch.schiller.ecg.data.NoSuchSignalException;
import ch.schiller.ecg.data.sample.meta.SignalMetaData;

import javax.annotation.Nonnegative;
import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class SampleListView implements ISampleList {

    @Nonnull
    private final ISampleList2D buffer;

    @Nonnegative
    private final int length;

    @Nonnegative
    final int baseOffset;

    @Nonnegative
    final int signalIdx;

    private final boolean dynamicLength;

    /**
     * Creates a view for the full length of a buffer. The view's length will change, if the buffer's size
     * changes.
     *
     * @param buffer
     * @param signal
     */
    public SampleListView(ISampleList2D buffer, ISignal signal) {
        this.buffer = buffer;
        baseOffset = 0;
        // length stays 0 and is never read here, because getSampleCount uses the buffer's own
        // count while dynamicLength is true.
        length = 0;
        dynamicLength = true;
        signalIdx = buffer.getMetaData().getSignalIdx(signal);
        if (signalIdx == -1) {
            throw new NoSuchSignalException("No such signal found in buffer", signal);
        }
    }

    public SampleListView(ISampleList2D buffer, ISignal signal, @Nonnegative int baseOffset,
                          @Nonnegative int length) {
        this.buffer = buffer;
        this.baseOffset = baseOffset;
        this.length = length;
        dynamicLength = false;
        // The signal is looked up before the range is checked, so an unknown signal is reported as
        // NoSuchSignalException even when the offset and length are also out of range.
        signalIdx = buffer.getMetaData().getSignalIdx(signal);
        if (signalIdx == -1) {
            throw new NoSuchSignalException("No such signal found in buffer", signal);
        }
        // Example: for a buffer of 1000 samples, offset 900 with length 100 is accepted, while
        // length 101 reaches 1001 and throws.
        if (baseOffset < 0 || length < 0 || baseOffset + length > buffer.getSampleCount()) {
            throw new ArrayIndexOutOfBoundsException("Invalid offset/size for sublist: " +
                    baseOffset + "," + length);
        }
    }

    @Override
    public SignalMetaData getSignalMetaData() {
        return buffer.getMetaData().getSignalMetaData(signalIdx);
    }

    @Override
    public int getValue(int sampleIdx) {
        // Bounds are checked against the view, but the exception reports the buffer index. With
        // offset 100 and length 50, index 10 reads buffer sample 110 and index 50 throws with 150.
        if (sampleIdx >= getSampleCount() || sampleIdx < 0) {
            throw new ArrayIndexOutOfBoundsException(baseOffset + sampleIdx);
        }
        return buffer.getValue(baseOffset + sampleIdx, signalIdx);
    }

    @Override
    public byte getState(int sampleIdx) {
        if (sampleIdx >= getSampleCount() || sampleIdx < 0) {
            throw new ArrayIndexOutOfBoundsException(baseOffset + sampleIdx);
        }
        return buffer.getState(baseOffset + sampleIdx, signalIdx);
    }

    @Override
    public ISampleList get(int startSampleIdx, int numberOfSamples) {
        if (startSampleIdx + numberOfSamples > getSampleCount()) {
            throw new ArrayIndexOutOfBoundsException(startSampleIdx + numberOfSamples);
        }
        return new MutableSampleArray(this, startSampleIdx, numberOfSamples);
    }


    @Override
    public int getSampleCount() {
        return dynamicLength ? buffer.getSampleCount() : length;
    }

    @Override
    public IMutableSampleList cloneMutable() {
        return new MutableSampleArray(this);
    }

    @Override
    public int getMarkerValue(int sampleIdx) {
        // Markers are addressed by sample only, not by signal, so the view only shifts the index
        // by its base offset.
        return buffer.getMarkerValue(baseOffset + sampleIdx);
    }

    @Override
    public boolean isMarkerSet(int sampleIdx, EMarker marker) {
        return buffer.isMarkerSet(baseOffset + sampleIdx, marker);
    }
}
