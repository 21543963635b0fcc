/*
 * Collects incoming two-dimensional sample lists into a buffer and hands that buffer to a callback
 * whenever it holds at least the threshold number of samples, then starts a fresh buffer. With
 * exactSize set, input is split so every emitted block holds exactly the threshold; otherwise each
 * input is appended whole and an emitted block may be larger.
 */
package ch.schiller.ecg.dataprocessor;

import ch.schiller.ecg.data.sample.IImmutableSampleList2D;
import ch.schiller.ecg.data.sample.IMutableSampleList2D;
import ch.schiller.ecg.data.sample.ISampleList2D;
import ch.schiller.ecg.data.sample.ImmutableSampleList2D;
import ch.schiller.ecg.data.sample.MutableSampleArray2D;
import ch.schiller.ecg.data.sample.meta.SignalMetaData2D;

import java.util.function.Consumer;

/**
 * Used to wait until a threshold is reached. If the data is sent to this instance it buffers the data until the threshold
 * is reached and will then propagate an event. The buffer then starts over.
 *
 */
public final class SampleList2DBarrier {

    private final int threshold;
    private final boolean exactSize;
    private IMutableSampleList2D buffer;
    private Consumer<IImmutableSampleList2D> callback;

    public SampleList2DBarrier(SignalMetaData2D metaData, int thresholdSamples,
            boolean exactSize) {
        this.buffer = MutableSampleArray2D.createEmptyArray(metaData, thresholdSamples);
        this.threshold = thresholdSamples;
        this.exactSize = exactSize;
    }

    public void clear() {
        buffer.clear();
    }

    public void setOnThresholdReached(Consumer<IImmutableSampleList2D> callback) {
        this.callback = callback;
    }

    public int getThreshold() {
        return threshold;
    }

    public boolean isExactSize() {
        return exactSize;
    }

    public void pushData(ISampleList2D sampleData) {
        int sampleCount = sampleData.getSampleCount();
        int processedSamples = 0;
        do {
            // Example with threshold 100, 30 samples buffered and 150 pushed: with exactSize, 70
            // fill and emit the buffer and the other 80 start the next one; without it, all 150 go
            // in at once and 180 are emitted.
            int samplesToAdd = exactSize ? Math.min(sampleCount - processedSamples,
                    threshold - buffer.getSampleCount()) : sampleCount;
            buffer.add(sampleData, processedSamples, samplesToAdd);
            processedSamples += samplesToAdd;

            if (buffer.getSampleCount() >= threshold) {
                pushCurrentData();
            }
        } while (processedSamples < sampleCount);
    }

    private void pushCurrentData() {
        if (callback != null) {
            callback.accept(ImmutableSampleList2D.createWithoutClone(buffer));
        }
        // A new buffer is allocated rather than clearing the old one, so the list handed to the
        // callback is not changed by later pushes; with no callback set, the samples are simply
        // dropped.
        buffer = MutableSampleArray2D.createEmptyArray(buffer.getMetaData(), threshold);
    }

}
