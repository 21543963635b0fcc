package ch.schiller.ecg.dataprocessor.filter.mixed;

import ch.schiller.ecg.data.sample.EMarker;
import ch.schiller.ecg.data.sample.IImmutableSampleList2D;
import ch.schiller.ecg.data.sample.IMutableSampleList2D;
import ch.schiller.ecg.data.sample.ImmutableSampleList2D;
import ch.schiller.ecg.data.sample.MutableSampleArray2D;
import ch.schiller.ecg.data.sample.meta.SignalMetaData2D;
import ch.schiller.ecg.dataprocessor.spi.DataProcessorException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.ejml.simple.SimpleMatrix;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Ring-Buffer implementation for ECG data processing. The class uses simple matrices for the ring buffer
 * implementation of the processed output data. Hence for the computation, the type of the elements must be changed
 * (the matrix has only data values while no marker are contained).
 */
public class AncBuffer {

    private static final Logger LOG = LoggerFactory.getLogger(AncBuffer.class);

    // The fading length in samples
    private static final int FADING_SAMPLES = 101;

    // The step size is the inverse of the fading length
    private static final double FADING_STEP_SIZE = 1.0 / FADING_SAMPLES;

    // Buffered input data
    private final IMutableSampleList2D inputDataBuffer;

    // Buffered processed data
    private final SimpleMatrix outputRawBuffer;

    // Overlap related property
    private final SimpleMatrix outputRawOverlapBuffer;

    // A buffer containing factors f \in [0,1]. Value at unity indicates that a signal should use the filtered output.
    // Value at zero indicates that the filtered output is dropped (i.e. the input signal is used)
    private final SimpleMatrix filteredSignalWeights;

    // The idx of those samples, at which a qrs starts
    private final List<Long> pendingQrsMarkers;

    // Buffer properties
    private final int blockSize;
    private final int overlapSamples;

    // If true, the buffer will not produce an error when data are lost
    private boolean skipOverflowChecks = false;

    // State variables
    private long head;
    private long tail;

    // The end index of the last beat
    private long endOfLastBeat;

    // The highest index that has been updated
    private long filteredSignalWeightsHead;

    // Updates of filter weights
    private final double[] filteredSignalWeightsUpdates;

    // True until a representative beat has been analysed, or after the weights had to be advanced blindly
    private boolean unsafeTerrainState = true;

    // View of the data with the independent leads only
    private final IndependentLeadsView independentLeadsView;

    // True until the first block has been pushed into this buffer
    private boolean isVirgin = true;

    /**
     * Constructor that specifies the buffer size, block size, and overlap samples.
     *
     * @param inputMetaData  The meta information of the input signal.
     * @param bufferSize     The total size of the buffer in samples.
     * @param blockSize      The block size of the filter.
     * @param overlapSamples The overlap size at the edges of a block.
     * @param readOffset     The read offset of the tail behind the writing position (must be smaller or equal than
     *                       zero).
     */
    public AncBuffer(SignalMetaData2D inputMetaData, int bufferSize, int blockSize, int overlapSamples,
                     int readOffset) {
        // Every size must be at least one; a zero overlap would make the cross-fade denominators
        // and the ring modulo meaningless.
        if (bufferSize < 1 || blockSize < 1 || overlapSamples < 1) {
            throw new IllegalArgumentException("Arguments must be larger than zero.");
        }

        if (blockSize - overlapSamples > bufferSize) {
            throw new IllegalArgumentException("Buffer size (" + bufferSize
                    + ") must be >= block size (" + blockSize + ") minus overlap samples (" + overlapSamples + ").");
        }

        // Each pushed block needs a leading overlap, a trailing overlap and at least one middle
        // sample; with 1000 and 250 this is 1000 >= 501.
        if (blockSize < (2 * overlapSamples + 1)) {
            throw new IllegalArgumentException("blockSize is too small (" + blockSize + " < " +
                    (2 * overlapSamples + 1) + ")");
        }

        if (readOffset > 0) {
            throw new IllegalArgumentException("Argument readOffset (" + readOffset
                    + ") must be smaller or equal than zero.");
        }

        // The tail may trail the head by at most bufferSize - 1 samples, so an unread sample is
        // never overwritten by the time it is read.
        if (readOffset < -(bufferSize - 1)) {
            throw new IllegalArgumentException("Argument readOffset (" + readOffset
                    + ") must be larger or equal than -(bufferSize-1).");
        }

        this.independentLeadsView = new IndependentLeadsView(inputMetaData);
        final int independentSignals = independentLeadsView.getSignalCount();
        inputDataBuffer = MutableSampleArray2D.createFilledArray(inputMetaData, bufferSize);
        // Set all sample states to 1
        for (int sampleIdx = 0; sampleIdx < inputDataBuffer.getSampleCount(); sampleIdx++) {
            for (int signalIdx = 0; signalIdx < inputDataBuffer.getSignalCount(); signalIdx++) {
                inputDataBuffer.setState(sampleIdx, signalIdx, (byte) 1);
            }
        }

        outputRawBuffer = new SimpleMatrix(bufferSize, independentSignals);
        filteredSignalWeights = new SimpleMatrix(bufferSize, independentSignals);
        filteredSignalWeights.fill(0.0);

        outputRawOverlapBuffer = new SimpleMatrix(overlapSamples, independentSignals);

        // Initialize state variables
        head = -1;
        // Head -1 means nothing has been written yet; the first push writes to slot 0. The tail
        // trails by -readOffset samples, which is the output delay.
        tail = head + readOffset;

        // The weights head and the end of the last beat start at the head
        filteredSignalWeightsHead = head;
        endOfLastBeat = head;

        filteredSignalWeightsUpdates = new double[independentSignals];
        // Every signal starts by fading toward the unfiltered input until a beat analysis sets the
        // direction.
        Arrays.fill(filteredSignalWeightsUpdates, -1);

        this.blockSize = blockSize;
        this.overlapSamples = overlapSamples;

        pendingQrsMarkers = new ArrayList<>();
    }

    public void setSkipOverflowChecks(boolean skipOverflowChecks) {
        this.skipOverflowChecks = skipOverflowChecks;
    }

    /**
     * Push a new block into this buffer. The filtered data include the overlap before and after, cropping of the
     * overlap is done within this method.
     *
     * @param newInputData The new input data.
     * @param newOutputRaw The new output data.
     */
    public void push(IMutableSampleList2D newInputData, SimpleMatrix newOutputRaw ) {
        if (!inputDataBuffer.getMetaData().equals(newInputData.getMetaData())) {
            throw new DataProcessorException(String.format("Output data have wrong meta information. "
                            + "Expected %s but got %s",
                    inputDataBuffer.getMetaData(), newInputData.getMetaData())
            );
        }
        if (newInputData.getSampleCount() != blockSize || newOutputRaw.numRows() != blockSize) {
            throw new DataProcessorException("Wrong number of samples");
        }

        if (outputRawBuffer.numCols() != newOutputRaw.numCols()) {
            throw new DataProcessorException("Wrong number of signals (" + newOutputRaw.numCols() + " instead of " +
                    outputRawBuffer.numCols() + ")");
        }

        int startIdx = 0;
        int samplesToProcess = overlapSamples;
        // 1. Process the overlay, if the buffer is not virgin
        if (isVirgin) {
            pushToRingBuffer(
                    ImmutableSampleList2D.createWithoutClone(newInputData.getSubList(startIdx, overlapSamples)),
                    (SimpleMatrix) newOutputRaw.extractMatrix(startIdx, samplesToProcess, 0, Integer.MAX_VALUE));
            isVirgin = false;
        } else {
            // Ramp the new outputs with linearly increasing / decreasing weights between the past and the new output
            // signal of the edges.
            for (int sampleIdx = startIdx; sampleIdx < samplesToProcess; sampleIdx++) {
                // Now which factor to apply? For the two sides, the following should appear
                //   |start |   block1  |  end            |start |    block2 |   end           |
                //   |0|     0|     1     |1          0   |   1  |    1      |        0        |
                // (Assuming overlap with 1 signal for ease of readability)
                // If n is the sampleIndex withing the overlap starting from 1 to overlap (counting indices included)
                // start factor = n/(overlap size+1)
                // end factor = 1 - n/(overlap size + 1)
                double factor = (sampleIdx + 1) / (double) (overlapSamples + 1);
                for (int signalIdx = 0; signalIdx < outputRawOverlapBuffer.numCols(); signalIdx++) {
                    // the last overlap size entries are inter-buffer messed up. Hence override the first samples
                    // with these entries in an appropriate manner
                    double val = outputRawOverlapBuffer.get(sampleIdx, signalIdx);
                    // Adds the rising weight of the new block to the falling-weighted tail kept
                    // from the previous block; at every index the two weights sum to 1, e.g.
                    // overlap 250 at index 0 gives 1/251 new plus 250/251 old.
                    val += newOutputRaw.get(sampleIdx, signalIdx) * factor;
                    outputRawOverlapBuffer.set(sampleIdx, signalIdx, val);
                }
            }
            pushToRingBuffer(
                    ImmutableSampleList2D.createWithoutClone(newInputData.getSubList(startIdx, samplesToProcess)),
                    outputRawOverlapBuffer);

        }

        // 2. Process the middle (non-overlapping) samples
        startIdx = overlapSamples; // start directly behind the start overlap
        // For a block of 1000 with overlap 250 this writes rows 250..749; rows 750..999 are kept
        // back for blending with the next block.
        samplesToProcess = newInputData.getSampleCount() - 2 * overlapSamples; // process as much as possible

        pushToRingBuffer(
                ImmutableSampleList2D.createWithoutClone(newInputData.getSubList(startIdx, samplesToProcess)),
                (SimpleMatrix) newOutputRaw.extractMatrix(startIdx, startIdx+samplesToProcess, 0, Integer.MAX_VALUE));

        // 3. Process the overlay for the next process, using the remaining samples
        int sampleIdx = newInputData.getSampleCount() - overlapSamples;
        //   |start |   block1  |  end            |start |    block2 |   end       |
        //   |0|     0|     1     |1          0   |   1  |    1      |        0        |
        // (Assuming overlap with 1 signal for ease of readability)
        // If n is the sampleIndex withing the overlap starting from 1 to overlap (counting indices included)
        // start factor = n/(overlap size+1)
        // end factor = 1 - n/(overlap size + 1)
        for (int overlapBufferIdx = 0; overlapBufferIdx < overlapSamples; overlapBufferIdx++) {
            // Falling weight 1 - (n+1)/(overlap+1), the complement of the rising weight used when
            // the next block arrives.
            double factor = (1 - (overlapBufferIdx + 1) / (double) (overlapSamples + 1));
            for (int signalIdx = 0; signalIdx < outputRawOverlapBuffer.numCols(); signalIdx++) {
                // the last overlap size entries are inter-buffer messed up. Hence override the first samples
                // with these entries in an appropriate manner
                outputRawOverlapBuffer.set(overlapBufferIdx, signalIdx, newOutputRaw.get(sampleIdx, signalIdx) * factor);
            }
            sampleIdx++;
        }
    }

    /**
     * Returns a copy of the recently processed output data. The range covers the latest (blockSize - overlapSamples)
     * samples up to the head.
     *
     * @return An immutable data snapshot of the current raw result data.
     */
    public IImmutableSampleList2D getLatestOutputRawBlock() {
        // Before the first push there is nothing to return, so an empty list with the input
        // metadata is returned.
        if (isVirgin) {
            return ImmutableSampleList2D.createWithoutClone(
                    MutableSampleArray2D.createEmptyArray(inputDataBuffer.getMetaData(), 0));
        }
        final int returnBufferSize = blockSize - overlapSamples;
        MutableSampleArray2D outputData =
                MutableSampleArray2D.createEmptyArray(inputDataBuffer.getMetaData(), returnBufferSize);
        independentLeadsView.loadData(outputData);
        // the actual position within the ring buffer
        int readIdx = ringBufferModulo(head - returnBufferSize + 1);

        // test if this read idx + samples till end is smaller than the requested block size
        int writeIdx = 0;
        final int samplesLeft = getBufferSize() - readIdx;
        // The requested window crosses the end of the ring, so it is copied in two parts: from
        // readIdx to the end, then from slot 0.
        if (samplesLeft < returnBufferSize) {
            outputData.add(inputDataBuffer.getSubList(readIdx, samplesLeft));
            // Furthermore, read from the raw output buffer up to the end of the buffer
            while (readIdx < getBufferSize()) {
                for (int signalIdx = 0; signalIdx < independentLeadsView.getSignalCount(); signalIdx++) {
                    independentLeadsView.setValue(writeIdx, signalIdx,
                            roundDouble2Int(outputRawBuffer.get(readIdx, signalIdx)));
                }
                // The raw output of the independent leads replaces the input values, and QRS
                // trigger markers are cleared in the returned copy.
                independentLeadsView.clearMarker(writeIdx, EMarker.QRS_TRIGGER);
                readIdx++;
                writeIdx++;
            }
            // reset readIdx for the next part read
            readIdx = 0;
        }
        // Now read from raw input buffer if data are missing
        outputData.add(inputDataBuffer.getSubList(readIdx, returnBufferSize - outputData.getSampleCount()));
        // And write from sample to sample
        while (writeIdx < returnBufferSize) {
            for (int signalIdx = 0; signalIdx < independentLeadsView.getSignalCount(); signalIdx++) {
                independentLeadsView.setValue(writeIdx, signalIdx,
                        roundDouble2Int(outputRawBuffer.get(readIdx, signalIdx)));
            }
            independentLeadsView.clearMarker(writeIdx, EMarker.QRS_TRIGGER);
            readIdx++;
            writeIdx++;
        }

        return ImmutableSampleList2D.createWithoutClone(independentLeadsView.cloneMutable());
    }

    /**
     * Get the data from the output matrix at the specified sample and signal index. The sample index is given relative
     * to the actual position of the head.
     *
     * @param sampleOffset The sample offset relative to the head
     * @param signalIdx    The signal index
     * @return The value at given relative position to the head.
     */
    public double getRawDataValue(int sampleOffset, int signalIdx) {
        int sampleIdx = ringBufferModulo(head + sampleOffset);
        return outputRawBuffer.get(sampleIdx, signalIdx);
    }

    /**
     * Pull the sample at the tail of this AncBuffer for storage in an output signal. The output is a weighted mix of
     * the filtered output and the input data.
     *
     * @return The next output sample.
     */
    public IImmutableSampleList2D pullOutputSample() {
        independentLeadsView.loadData(inputDataBuffer);
        MutableSampleArray2D tailData =
                MutableSampleArray2D.createFilledArray(independentLeadsView.getMetaData(), 1);

        // The tail is an unbounded absolute counter; only the modulo gives the slot.
        int moduloedTail = ringBufferModulo(tail);
        for (int signalIdx = 0; signalIdx < independentLeadsView.getSignalCount(); signalIdx++) {
            double weight = filteredSignalWeights.get(moduloedTail, signalIdx);
            // Linear mix: weight 1 gives the filtered value, 0 the input value, e.g. weight 0.25,
            // filtered 100, input 200 gives 175.
            double value = weight * outputRawBuffer.get(moduloedTail, signalIdx)
                    + ( 1 - weight) * independentLeadsView.getValue(moduloedTail, signalIdx);
            tailData.set(0, signalIdx,
                    // Round to int without Math.round
                    roundDouble2Int(value),
                    independentLeadsView.getState(moduloedTail, signalIdx));
        }

        // Advancing the tail may also force the weights head forward; see incrementBufferTail.
        incrementBufferTail();

        return tailData.cloneReadOnly();
    }

    /**
     * Bookmark the QRS onsets for analysis and compensation later on.
     *
     * @param sampleOffset The relative offset of the QRS start.
     */
    public void setQrsMarker(int sampleOffset) {
        // Markers are stored as absolute sample positions relative to the head at the time of the
        // call, so they stay valid while the ring wraps.
        pendingQrsMarkers.add(head + sampleOffset);
    }


    /**
     * This returns the data and reference (unfiltered data) of an ANC beat. Pass the results to the ANC filter for
     * adaptive training. This method must be called as soon as the final QRS has been detected. The preBufferSize must
     * be the big enough to cover the QRS centered influence zone.
     *
     * @param preBufferSize  The number of samples before the QRS start.
     * @param postBufferSize The number of samples after the QRS start.
     * @return The beat sample data and its properties required for the adaptive filter, or null if no such data is
     * available.
     */
    public AncBeatData pullOldestBeat(int preBufferSize, int postBufferSize) {
        if (pendingQrsMarkers.isEmpty()) {
            return null;
        }

        long oldestBeat = pendingQrsMarkers.get(0);

        // The pre-beat window would already have been read out at the tail and may be overwritten,
        // so the beat cannot be rebuilt.
        if (oldestBeat - preBufferSize < tail) {
            throw new IllegalStateException(String.format("Failed to handle a beat early enough! There are not "
                    + "enough samples available prior to the oldest beat (%d<%d)",
                    (oldestBeat - preBufferSize), tail)
            );
        }

        // Not all post-trigger samples have arrived yet; the marker stays pending and a later call
        // can retry.
        if (oldestBeat + postBufferSize > head) {
            return null;
        }

        int startIdx = ringBufferModulo(oldestBeat - preBufferSize);
        int endIdx = ringBufferModulo(oldestBeat + postBufferSize);

        independentLeadsView.loadData(inputDataBuffer);
        SimpleMatrix x = new SimpleMatrix(preBufferSize + postBufferSize + 1, independentLeadsView.getSignalCount());
        SimpleMatrix yRaw = new SimpleMatrix(preBufferSize + postBufferSize + 1, independentLeadsView.getSignalCount());

        // Equal start and end slots can only happen when the window spans the whole buffer; that
        // case goes through the wrapping branch.
        if (startIdx < endIdx) {
            // A regular slicing, if the beat trigger is in the middle of the signal
            for (int signalIdx = 0; signalIdx < independentLeadsView.getSignalCount(); signalIdx++) {
                int writeIdx = 0;
                for (int readIdx = startIdx; readIdx <= endIdx; readIdx++) {
                    x.set(writeIdx, signalIdx,
                            independentLeadsView.getValue(readIdx, signalIdx));
                    yRaw.set(writeIdx, signalIdx,
                            outputRawBuffer.get(readIdx, signalIdx));
                    writeIdx++;
                }
            }
        } else {
            // Some samples are in the tail of the buffer. Since the startIdx > endIdx, the buffer crosses
            for (int signalIdx = 0; signalIdx < outputRawBuffer.numCols(); signalIdx++) {
                int writeIdx = 0;
                for (int readIdx = startIdx; readIdx < inputDataBuffer.getSampleCount(); readIdx++) {
                    x.set(writeIdx, signalIdx,
                            independentLeadsView.getValue(readIdx, signalIdx));
                    yRaw.set(writeIdx, signalIdx,
                            outputRawBuffer.get(readIdx, signalIdx));
                    writeIdx++;
                }
                // Now write all values from the start of the buffer until the head of the beat
                for (int readIdx = 0; readIdx <= endIdx; readIdx++) {
                    x.set(writeIdx, signalIdx,
                            independentLeadsView.getValue(readIdx, signalIdx));
                    yRaw.set(writeIdx, signalIdx,
                            outputRawBuffer.get(readIdx, signalIdx));
                    writeIdx++;
                }
            }
        }

        // remove from list
        pendingQrsMarkers.remove(0);

        // The relative index is preBufferSize because the window starts exactly preBufferSize
        // samples before the trigger.
        return new AncBeatData(independentLeadsView.getMetaData(), oldestBeat, preBufferSize, x, yRaw);
    }

    /**
     * This method must be called when the ANC has been successfully created after a call to "pullOldestBeat". With that,
     * the filter weights are updated up to the beat.
     *
     * @param beatData                   The beat
     * @param representativeBeatDuration The maximal gap to the previous beat for holding the weights in between
     */
    public void pushBeatAnalysis(AncBeatData beatData, int representativeBeatDuration) {
        // Recovers the absolute span of the beat window from the absolute and relative trigger
        // indices; it still holds after cropping or shifting.
        long beatStartIdx = beatData.getAbsBeatIdx() - beatData.getRelBeatIdx();
        long beatEndIdx = beatStartIdx + beatData.getX().numRows() - 1;

        // If the current beat follows close to the last one AND the previous beat was representative, hold the filter
        // weights constant in between. This procedure improves smoothness.
        long timeSinceLastBeat = (beatStartIdx - endOfLastBeat - 1);

        if (!beatData.isRepresentativeBeat()) {
            // First, increase the last written back position until the ANC started.
            // In this phase, the useFilteredSignal branch must decide that all signals should not be propagated
            // to the filtered branch at all. This is done by clearing the boolean useFilteredSignal flag array.
            boolean[] useFilteredSignal = new boolean[filteredSignalWeights.numCols()];
            Arrays.fill(useFilteredSignal, false);
            // Weights can only be advanced within data that have already been written and not yet
            // been committed, so positions outside [weights head, head] are skipped.
            if (ringBufferTestRange(filteredSignalWeightsHead, head, beatEndIdx)) {
                // the number of samples that are up to the last sample of the beat
                updateFilteredSignalWeights(beatEndIdx, useFilteredSignal);
            }
        } else {
            // Holding the previous update direction across a short gap is only allowed when the
            // previous beat was representative and the weights were not advanced blindly in
            // between.
            if (timeSinceLastBeat < representativeBeatDuration && !unsafeTerrainState) {
                // Fill up to half the gap between beats with the current weight updates
                // This block may not handle the case, when filteredSignalWeightsHead > beatStartIdx
                long midPointIdx = endOfLastBeat + (timeSinceLastBeat / 2);
                if (ringBufferTestRange(filteredSignalWeightsHead, head, midPointIdx)) {
                    updateFilteredSignalWeights(midPointIdx);
                }
            } else {
                // First, increase the last written back position until the beat starts, with all signals
                // fading towards the unfiltered branch
                boolean[] useFilteredSignal = new boolean[filteredSignalWeights.numCols()];
                Arrays.fill(useFilteredSignal, false);
                long preBeatStartIdx = beatStartIdx - 1;
                if (ringBufferTestRange(filteredSignalWeightsHead, head, preBeatStartIdx)) {
                    updateFilteredSignalWeights(preBeatStartIdx, useFilteredSignal);
                }
            }

            if (ringBufferTestRange(filteredSignalWeightsHead, head, beatEndIdx)) {
                // Since the beat is representative, the weights follow the per-signal useFilteredSignal flags
                // up to the end of the beat.
                updateFilteredSignalWeights(beatEndIdx, beatData.getUseFilteredSignal());
            }
        }
        endOfLastBeat = beatEndIdx;

        // Only a representative beat clears the unsafe state, so the next close beat may hold its
        // weights across the gap.
        unsafeTerrainState = !beatData.isRepresentativeBeat();
    }

    /**
     * Push data into the ring buffer but take care of half-way buffer overflows. That is, if there is a free intervall
     * at the end of the buffer that covers only partially the new input data, the data will be inserted into the
     * gap as much as possible and later at the beginning of the buffer.
     *
     * @param newInputData  The data that should be written back without any alteration
     * @param newOutputRaw The new raw data that should be written back into the output matrix.
     */
    private void pushToRingBuffer(IImmutableSampleList2D newInputData, SimpleMatrix newOutputRaw) {

        // Test whether the number of new samples is equal to the shape of the new output raw matrix
        if (newInputData.getSampleCount() != newOutputRaw.numRows()) {
            throw new IllegalArgumentException("Number of samples don't match (" + newInputData.getSampleCount()
                    + " != " + newOutputRaw.numRows() + ")");
        }

        // Test whether bufferSize >= the new sample amount
        if (newInputData.getSampleCount() > inputDataBuffer.getSampleCount()) {
            throw new IllegalArgumentException("Number of input samples is larger than the buffer ("
                    + newInputData.getSampleCount() + " > " + inputDataBuffer.getSampleCount() + ")");
        }

        // Free slots from the slot after the head up to the end of the array; with head -1 the
        // result is bufferSize - 1.
        final int samplesLeft = ringBufferModulo(inputDataBuffer.getSampleCount() - 1 - ringBufferModulo(head));
        final int newSamples = newInputData.getSampleCount();

        // Equal counts still fit without wrapping; the block fills exactly up to the last slot.
        if (samplesLeft >= newSamples) {
            // Case 1: no border crossing
            inputDataBuffer.set(newInputData, 0, ringBufferModulo(head+1), newSamples);
            outputRawBuffer.insertIntoThis(ringBufferModulo(head+1), 0, newOutputRaw);
        } else {

            // Case 2: pass the input data over the border
            // Case 2a: First part: samples at the end
            inputDataBuffer.set(newInputData, 0, ringBufferModulo(head+1), samplesLeft);
            outputRawBuffer.insertIntoThis(ringBufferModulo(head+1), 0, (SimpleMatrix) newOutputRaw
                    .extractMatrix(0, samplesLeft, 0, Integer.MAX_VALUE));

            // Case 2b: 2nd Part: rest on the beginning
            inputDataBuffer.set(newInputData, samplesLeft, 0, newSamples - samplesLeft);
            outputRawBuffer.insertIntoThis(0, 0, (SimpleMatrix) newOutputRaw
                    .extractMatrix(samplesLeft, Integer.MAX_VALUE, 0, Integer.MAX_VALUE));

        }
        // And update/shift head
        head += newSamples;

        // The overflow check runs after the head moves so the newly written samples are counted.
        checkForBufferOverflow();
        // Markers behind the tail can no longer yield a full pre-window, so they are dropped.
        checkForMissedBeats();
    }


    /**
     * Advances the weights head by the given number of samples, applying the per-signal weight updates to the
     * previous weight and clipping the result into [0,1].
     *
     * @param numberOfSamples The number of samples to advance the weights head.
     */
    private void holdFilteredSignalWeights(long numberOfSamples) {
        for (long idx = 0; idx < numberOfSamples; idx++) {
            int writeIdx = ringBufferModulo(filteredSignalWeightsHead + 1);
            int prevSampleIdx = ringBufferModulo(filteredSignalWeightsHead);
            // Update the filter weights
            for (int signalIdx = 0; signalIdx < filteredSignalWeights.numCols(); signalIdx++) {
                double currentWeight = filteredSignalWeights.get(prevSampleIdx, signalIdx);
                // Each step moves the weight by one fading step, so a full change from 0 to 1
                // takes 101 samples.
                currentWeight += filteredSignalWeightsUpdates[signalIdx];
                currentWeight = Math.max(Math.min(currentWeight, 1), 0);
                filteredSignalWeights.set(writeIdx, signalIdx, currentWeight);
            }
            // Here, new values have been written. Increase ring buffer head now
            filteredSignalWeightsHead += 1;
        }
    }

    /**
     * Advances the weights head up to half a fading length before the given index, using the previously set weight
     * updates.
     *
     * @param endIdx The position up to which the weights are to be updated.
     */
    private void updateFilteredSignalWeights(long endIdx) {
        // number of samples where the weights are updated
        long samplesToUpdate = endIdx - filteredSignalWeightsHead - (FADING_SAMPLES - 1) / 2 - 1;
        if (samplesToUpdate > 0) {
            holdFilteredSignalWeights(samplesToUpdate);
        }
    }

    private void updateFilteredSignalWeights(long endIdx, boolean[] useFilteredSignal) {
        for (int idx = 0; idx < useFilteredSignal.length; idx++) {
            filteredSignalWeightsUpdates[idx] = useFilteredSignal[idx]
                    ? FADING_STEP_SIZE
                    : -FADING_STEP_SIZE;
        }
        updateFilteredSignalWeights(endIdx);
    }

    private void blindFilteredSignalWeightsIncrement() {
        for (int idx = 0; idx < filteredSignalWeightsUpdates.length; idx++) {
            filteredSignalWeightsUpdates[idx] = -FADING_STEP_SIZE;
        }
        // Advances exactly one sample with every signal fading toward the input, so the tail never
        // reads a weight that has not been written.
        holdFilteredSignalWeights(1);
    }

    /**
     * Increment the tail counter. If the tail reaches the oldest pending QRS marker, that marker is removed.
     */
    private void incrementBufferTail() {
        // If the weights head has not advanced beyond the tail, advance it blindly with decreasing weights and
        // enter the unsafe terrain state.
        if (filteredSignalWeightsHead == tail) {
            unsafeTerrainState = true;
            blindFilteredSignalWeightsIncrement();
        }

        tail++;

        // Only the oldest marker is checked, which assumes markers are added in ascending order.
        if (!pendingQrsMarkers.isEmpty() && tail == pendingQrsMarkers.get(0)) {
            pendingQrsMarkers.remove(0);
            LOG.debug("Removed QRS trigger!");
        }
    }

    /**
     * Get the size of this buffer.
     *
     * @return The size of this buffer (equals get #samples).
     */
    private int getBufferSize() {
        return inputDataBuffer.getSampleCount();
    }

    private int ringBufferModulo(long x) {
        // Java's % keeps the sign of the dividend; the correction maps e.g. -1 to bufferSize - 1.
        x %= inputDataBuffer.getSampleCount();
        x = x < 0 ? x + inputDataBuffer.getSampleCount() : x;
        return (int) x;
    }

    /**
     * Test if beat markers have been missed, i.e. if they lie behind the current tail.
     */
    private void checkForMissedBeats() {
        pendingQrsMarkers.removeIf(marker -> marker < tail);
    }

    /**
     * Test if testIdx is greater or equal than fromIdx and smaller or equal than toIdx.
     *
     * @param fromIdx The from index including.
     * @param toIdx   The to index including.
     * @param testIdx The index to be tested.
     * @return True, if idx \in [from, to].
     */
    private boolean ringBufferTestRange(long fromIdx, long toIdx, long testIdx) {
        return testIdx >= fromIdx && testIdx <= toIdx;
    }

    private void checkForBufferOverflow() {
        if (skipOverflowChecks) {
            return;
        }

        // head - tail + 1 counts the samples held; more than the capacity means unread samples
        // were overwritten.
        if (head - tail + 1 > inputDataBuffer.getSampleCount()) {
            throw new DataProcessorException("Buffer overflow (head overtook tail)");
        }
    }

    private static int roundDouble2Int(final double x) {
        // Rounds half away from zero, e.g. 2.5 gives 3 and -2.5 gives -3; the int cast truncates
        // toward zero after the shift.
        return (int) (x > 0 ? x + 0.5 : x - 0.5);
    }
}
