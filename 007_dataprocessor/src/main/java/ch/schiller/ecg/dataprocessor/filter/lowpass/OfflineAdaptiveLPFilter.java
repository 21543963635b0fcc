/*
 * Runs the base class's online adaptive lowpass over a whole recording at once and lines the
 * result up with the input. The online pass writes through ShiftedSampleList2DView, which moves
 * every write back by the online delay and drops writes that land outside the list, so the delayed
 * output starts at sample zero. The online pass never reaches the last delay positions. These are
 * filled by feeding the last input sample again, once per position, continuing from the same
 * FilterState. Finally, in-place runs get new metadata, and separate outputs receive copied
 * markers and sample states.
 */
package ch.schiller.ecg.dataprocessor.filter.lowpass;

import ch.schiller.ecg.data.sample.IImmutableSampleList2D;
import ch.schiller.ecg.data.sample.IMutableSampleList2D;
import ch.schiller.ecg.data.sample.ISampleList;
import ch.schiller.ecg.data.sample.ISampleList2D;
import ch.schiller.ecg.data.sample.SampleListUtils;
import ch.schiller.ecg.data.sample.meta.SignalMetaData2D;
import ch.schiller.ecg.dataprocessor.spi.filter.IOfflineSignalFilter;

/**
 * <p>This class implements an offline lowpass filter with adaptive cut-off frequency, based on the online processing of the
 * base class. The samples withheld by the online delay are processed at the end of the data.</p>
 */
public class OfflineAdaptiveLPFilter extends AbstractAdaptiveLPFilter implements IOfflineSignalFilter {

    /**
     * Constructor.
     *
     * @param inputMetaData input signal meta data
     */
    public OfflineAdaptiveLPFilter(final SignalMetaData2D inputMetaData) {
        super(inputMetaData);
    }

    @Override
    public void processOffline(final ISampleList2D inputData, final IMutableSampleList2D outputData) {
        // Always covers the whole input from sample 0, and output is also written from sample 0.
        processOffline(inputData, 0, outputData, 0, inputData.getSampleCount());
        if (inputData == outputData) {
            // in-place filtering: adjust meta information
            outputData.setMetaData(getOutputMetaData());
        } else {
            // separate output: copy markers and sample states
            SampleListUtils.copyMarkerValues(inputData, 0, outputData, 0, inputData.getSampleCount());
            SampleListUtils.copySampleStates(inputData, 0, outputData, 0, inputData.getSampleCount());
        }
    }

    @Override
    public void processSignalOffline(final ISampleList2D inputData, final IMutableSampleList2D outputData, final int signalIdx) {
        // Filtering a single signal is not offered; callers get UnsupportedOperationException and
        // must use processOffline.
        throw new UnsupportedOperationException();
    }

    private void processOffline(final ISampleList2D inputData, final int inputOffset,
            final IMutableSampleList2D outputData, final int outputOffset, final int length) {
        final int delay = getOnlineDelayInSamples();
        // One state object is shared by the main pass and the tail loop, so the tail continues the
        // filter exactly where the main pass stopped.
        final FilterState pFALP = new FilterState(inputData.getMetaData());
        // process the data online, writing through a view shifted back by the online delay
        final IMutableSampleList2D viewWithDelayOffset = new ShiftedSampleList2DView(outputData, -delay);

        processOnline(inputData, inputOffset, viewWithDelayOffset, outputOffset, length, pFALP, false);
        // process last samples that were skipped because of the online delay
        final int inputIdx = inputOffset + length - 1;
        // Fills the last delay output positions. Example with length 100, delay 5 and offsets 0:
        // writes the main pass places at sample indices up to 99 land at 94 or below. This loop
        // then runs outputIdx 95 to 99, and each call passes input sample 99 with length 1,
        // writing unshifted into outputData.
        for (int outputIdx = outputOffset + length - delay, outputIdxMax = outputOffset + length; outputIdx < outputIdxMax; outputIdx++) {
            processOnline(inputData, inputIdx, outputData, outputIdx, 1, pFALP, false);
        }
    }

    /**
     * Write-only view that adds a fixed offset to every sample index. Only setValue, set with a
     * value and state, getSampleCount and getSignalCount work. All other methods, reads included,
     * throw UnsupportedOperationException, so the view can serve only code that writes values and
     * states.
     */
    private static final class ShiftedSampleList2DView implements IMutableSampleList2D {
        private final IMutableSampleList2D sampleList;
        /**
         * Added to each incoming sample index; here it is negative, so writes move towards the
         * start.
         */
        private final int offset;

        public ShiftedSampleList2DView(final IMutableSampleList2D sampleList, final int offset) {
            this.sampleList = sampleList;
            this.offset = offset;
        }

        @Override
        public void setMetaData(final SignalMetaData2D info) {
            throw new UnsupportedOperationException();
        }

        public void add(final ISampleList2D sampleList2D) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void add(final ISampleList2D sampleList2D, final int sourceIndex, final int length) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void setValue(final int sampleIdx, final int signalIdx, final int value) {
            // Example with offset -5: sample 3 maps to -2 and is dropped, while sample 7 maps to 2
            // and is written. Indices at or past the underlying sample count are dropped as well.
            final int index = offset + sampleIdx;
            if (index >= 0 && index < sampleList.getSampleCount()) {
                sampleList.setValue(index, signalIdx, value);
            }
        }

        @Override
        public void set(final int sampleIdx, final int signalIdx, final int value, final byte state) {
            // Same mapping and bounds check as setValue, but writing the value and state together.
            final int index = offset + sampleIdx;
            if (index >= 0 && index < sampleList.getSampleCount()) {
                sampleList.set(index, signalIdx, value, state);
            }
        }

        @Override
        public void set(final ISampleList2D sampleList, final int sourceIndex, final int targetIndex, final int length) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void setState(final int sampleIdx, final int signalIdx, final byte state) {
            throw new UnsupportedOperationException();
        }

        public void fillValues(final int sampleIdx, final int length, final int sampleValue) {
            throw new UnsupportedOperationException();
        }

        public void fillStates(final int sampleIdx, final int length, final byte stateValue) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void clear() {
            throw new UnsupportedOperationException();
        }

        @Override
        public void setMarkerValue(final int sampleIdx, final int markerValue) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void setMarker(final int sampleIdx, final ch.schiller.ecg.data.sample.EMarker marker) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void clearMarker(final int sampleIdx, final ch.schiller.ecg.data.sample.EMarker marker) {
            throw new UnsupportedOperationException();
        }

        /**
         * Reports the underlying count unshifted, so a writer sees the full length even though
         * writes below the offset are dropped.
         */
        @Override
        public int getSampleCount() {
            return sampleList.getSampleCount();
        }

        @Override
        public int getSignalCount() {
            return sampleList.getSignalCount();
        }

        @Override
        public ch.schiller.ecg.data.sample.meta.SignalMetaData2D getMetaData() {
            throw new UnsupportedOperationException();
        }

        @Override
        public int getValue(final int sampleIdx, final int signalIdx) {
            throw new UnsupportedOperationException();
        }

        @Override
        public byte getState(final int sampleIdx, final int signalIdx) {
            throw new UnsupportedOperationException();
        }

        @Override
        public int getMarkerValue(final int sampleIdx) {
            throw new UnsupportedOperationException();
        }

        @Override
        public boolean isMarkerSet(final int sampleIdx, final ch.schiller.ecg.data.sample.EMarker marker) {
            throw new UnsupportedOperationException();
        }

        @Override
        public ISampleList getSampleList(final ch.schiller.ecg.data.ISignal signal) {
            throw new UnsupportedOperationException();
        }

        @Override
        public ISampleList2D getSubList(final int sampleIdx, final int sampleCount) {
            throw new UnsupportedOperationException();
        }

        @Override
        public IMutableSampleList2D cloneMutable() {
            throw new UnsupportedOperationException();
        }

        @Override
        public IImmutableSampleList2D cloneReadOnly() {
            throw new UnsupportedOperationException();
        }

        public void getInterleaved(final int sampleIdx, final int length, final int[] values, final byte[] state, final int sampleOffset, final int[] markers, final int markerOffset) {
            throw new UnsupportedOperationException();
        }

        public boolean compareData(final ISampleList2D other) {
            throw new UnsupportedOperationException();
        }
    }
}
