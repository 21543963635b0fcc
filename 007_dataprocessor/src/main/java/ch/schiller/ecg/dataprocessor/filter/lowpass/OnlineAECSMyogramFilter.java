/*
 * Streams each signal through the online myogram filter and then through three FECAM stages in
 * series, one sample at a time. Per-signal ring buffers keep recent myogram outputs as FECAM
 * reference values, and recent input states. One shared ring buffer keeps markers. States and
 * markers are read back by the total delay so they line up with the filtered values. A bit per
 * signal marks buffers that need refilling with the first sample after construction or reset. Only
 * 1 kHz input is accepted.
 */
package ch.schiller.ecg.dataprocessor.filter.lowpass;

import ch.schiller.ecg.data.sample.IMutableSampleList2D;
import ch.schiller.ecg.data.sample.ISampleList2D;
import ch.schiller.ecg.data.sample.meta.SamplingFrequency;
import ch.schiller.ecg.data.sample.meta.SignalMetaData2D;
import ch.schiller.ecg.dataprocessor.filter.algo.AlgorithmFECAM;
import ch.schiller.ecg.dataprocessor.filter.algo.RingBuffer;
import ch.schiller.ecg.dataprocessor.spi.filter.IOnlineSignalFilter;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;
import java.util.Objects;

/**
 * AEC muscle artifact cancellation filter.
 *
 * Applies a myogram filter followed by three cascaded FECAM filters. Output states and markers
 * are delayed by the overall filter delay.
 */
@SuppressWarnings("WeakerAccess")
public final class OnlineAECSMyogramFilter extends AbstractAECSFilter implements IOnlineSignalFilter {

    /**
     * This holds one list per signal, with one state per FECAM stage in stage order.
     */
    private final List<List<AlgorithmFECAM.FilterState>> fecamFilterStates;
    /**
     * These are per-signal histories of myogram-filtered values, from which each stage reads its
     * reference sample.
     */
    private final List<RingBuffer> onlineReferenceBuffers;
    /**
     * These are per-signal histories of input sample states, sized delayInSamples + 1 so the read
     * at offset -delayInSamples stays within the buffer.
     */
    private final List<RingBuffer> onlineStateReferenceBuffers;
    private final RingBuffer onlineMarkerBuffer;
    /**
     * Each entry is the summed delay of the stages before it. For example, stage delays of 3, 5
     * and 7 give [0, 3, 8].
     */
    private final int[] fecamDelays;
    /**
     * A set bit means that signal's value and state buffers get refilled with its next sample.
     */
    private final BitSet onlineReferenceBuffersResetFlags;
    private final OnlineMyogramFilter myogramFilter;
    private final AbstractMyogramFilter.MyogramFilterState myogramFilterState;
    private final int delayInSamples;

    /**
     * Create AEC filter.
     */
    public OnlineAECSMyogramFilter(SignalMetaData2D inputMetaData) {
        super(inputMetaData);

        if (!Objects.equals(inputMetaData.getSamplingFrequency(), SamplingFrequency._1000HZ)) {
            throw new UnsupportedOperationException("AECS Myogram filter only supports 1kHz, got "
                                                            + inputMetaData.getSamplingFrequency());
        }

        // The myogram configuration is fixed. Only its per-signal method is called, so its marker
        // handling is unused, and processMarkers delays the markers here instead.
        myogramFilter = new OnlineMyogramFilter(inputMetaData, EMyogramConfiguration.STDiagnostic);
        myogramFilterState = myogramFilter.createEmptyLeadState();
        // The total delay is the myogram delay plus the delays of all three FECAM stages; states and
        // markers are read back from ring buffers by this amount.
        delayInSamples = myogramFilter.getDelayInSamples() + fecamFilter[0].getOnlineSampleDelay()
                + fecamFilter[1].getOnlineSampleDelay() + fecamFilter[2].getOnlineSampleDelay();

        // Online processing requires a ring buffer as long as the reference signal used by FECAM
        // This buffer is reset on the first sample after construction or reset()
        int referenceBufferLength = 1;
        referenceBufferLength += AlgorithmFECAM.getOnlineSampleDelay(FECAM1_FILTER_LENGTHS);
        referenceBufferLength += AlgorithmFECAM.getOnlineSampleDelay(FECAM2_FILTER_LENGTHS);
        onlineReferenceBuffers = new ArrayList<>(inputMetaData.getSignalCount());
        onlineStateReferenceBuffers = new ArrayList<>(inputMetaData.getSignalCount());
        onlineReferenceBuffersResetFlags = new BitSet(inputMetaData.getSignalCount());
        fecamFilterStates = new ArrayList<>(inputMetaData.getSignalCount());
        // Every signal gets its own buffers and FECAM states, so signals never share filter
        // history.
        for (int signalIdx = 0; signalIdx < inputMetaData.getSignalCount(); signalIdx++) {
            onlineReferenceBuffers.add(new RingBuffer(referenceBufferLength));
            onlineStateReferenceBuffers.add(new RingBuffer(delayInSamples + 1));
            onlineReferenceBuffersResetFlags.set(signalIdx);

            List<AlgorithmFECAM.FilterState> fecamFilterStatesForSignal = new ArrayList<>(3);
            for (AlgorithmFECAM filter : fecamFilter) {
                fecamFilterStatesForSignal.add(filter.createState());
            }
            fecamFilterStates.add(fecamFilterStatesForSignal);
        }
        fecamDelays = new int[fecamFilter.length];
        // The fixed bound of 3 matches the three stages summed into delayInSamples above.
        for (int filterIdx = 0; filterIdx < 3; filterIdx++) {
            int delay = 0;
            for (int k = 0; k < filterIdx; k++) {
                delay += fecamFilter[k].getOnlineSampleDelay();
            }
            fecamDelays[filterIdx] = delay;
        }

        // The state and marker buffers reach back over the whole delay.
        onlineMarkerBuffer = new RingBuffer(delayInSamples + 1);
    }

    @Override
    public void processBlockwise(ISampleList2D inputData,
                                 int inputOffset,
                                 IMutableSampleList2D outputData,
                                 int outputOffset,
                                 int length) {
        // All signals are filtered first, and then the markers are delayed once for the whole
        // block.
        int maxSignalIdx = inputData.getSignalCount();
        for (int signalIdx = 0; signalIdx < maxSignalIdx; signalIdx++) {
            processSignalBlockwise(inputData,
                                   inputOffset,
                                   outputData,
                                   outputOffset,
                                   length,
                                   signalIdx);
        }
        processMarkers(inputData, inputOffset, outputData, outputOffset, length);
    }

    @Override
    public void processSignalBlockwise(ISampleList2D inputData,
                                       int inputOffset,
                                       IMutableSampleList2D outputData,
                                       int outputOffset,
                                       int length,
                                       int signalIdx) {
        RingBuffer onlineReferenceBuffer = onlineReferenceBuffers.get(signalIdx);
        RingBuffer onlineStateReferenceBuffer = onlineStateReferenceBuffers.get(signalIdx);
        List<AlgorithmFECAM.FilterState> fecamStates = fecamFilterStates.get(signalIdx);

        int sampleValue;
        byte sampleState;
        // Samples are processed one at a time because each FECAM stage needs this sample's myogram
        // output, which is written into outputData and then read back.
        for (int inputSampleIdx = inputOffset, maxInputOffset = inputOffset + length,
                     outputSampleIdx = outputOffset;
             inputSampleIdx < maxInputOffset;
             inputSampleIdx++, outputSampleIdx++) {
            // apply myogram filter
            myogramFilter.processSignalBlockwise(inputData,
                                                 inputSampleIdx,
                                                 outputData,
                                                 outputSampleIdx,
                                                 1,
                                                 signalIdx);

            // process muscle artifact cancellation (FECAM)
            sampleValue = outputData.getValue(outputSampleIdx, signalIdx);
            // The state is taken from the input before filtering, because the myogram pass above
            // writes into outputData at the output index.
            sampleState = inputData.getState(inputSampleIdx, signalIdx);
            // After a reset, the value buffer is filled with the current myogram output, so older
            // reference reads return that level. The state buffer is filled with 1, so the first
            // delayInSamples outputs get state 1 instead of real input states.
            if (onlineReferenceBuffersResetFlags.get(signalIdx)) {
                // first sample after construction or reset
                onlineReferenceBuffer.resetBuffer(sampleValue);
                onlineStateReferenceBuffer.resetBuffer(1);
                onlineReferenceBuffersResetFlags.clear(signalIdx);
            }
            // The sample is pushed before the stages read it, so offset 0 refers to the current
            // sample.
            onlineReferenceBuffer.push(sampleValue);
            onlineStateReferenceBuffer.push(sampleState);

            // Each stage filters the previous stage's output against the myogram output from
            // fecamDelays[filterIdx] samples back. This matches the delay already added before
            // that stage.
            for (int filterIdx = 0; filterIdx < 3; filterIdx++) {
                // get reference samples for current output sample from online buffer
                int referenceValue = onlineReferenceBuffer.get(-fecamDelays[filterIdx]); // fecamDelay = sumOfPreviousFECAMFilterDelay
                sampleValue = fecamFilter[filterIdx].processOnline(sampleValue,
                                                                   referenceValue,
                                                                   fecamStates.get(filterIdx));
            }

            // fill output data
            outputData.setValue(outputSampleIdx, signalIdx, sampleValue);
            // The state written out belongs to the input sample delayInSamples earlier, matching
            // the delayed filtered value.
            outputData.setState(outputSampleIdx, signalIdx, (byte) onlineStateReferenceBuffer.get(-getDelayInSamples()));
        }
    }

    /**
     * This is the total delay of the myogram filter and all three FECAM stages, in input samples.
     */
    public int getDelayInSamples() {
        return delayInSamples;
    }

    @Override
    public void reset() {
        // Only the flags are set here; the value and state buffers are refilled lazily on each
        // signal's next sample.
        onlineReferenceBuffersResetFlags.set(0, onlineReferenceBuffers.size());
        for (List<AlgorithmFECAM.FilterState> states : fecamFilterStates) {
            states.forEach(AlgorithmFECAM.FilterState::reset);
        }
        myogramFilter.reset();
        // The marker buffer is filled with 0, so the first delayInSamples outputs after a reset
        // carry marker 0.
        onlineMarkerBuffer.resetBuffer(0);

    }

    private void processMarkers(ISampleList2D inputData,
                                int inputOffset,
                                IMutableSampleList2D outputData,
                                int outputOffset,
                                int length) {
        for (int inputSampleIdx = inputOffset, maxInputSampleIdx = inputOffset + length,
                     outputSampleIdx = outputOffset;
             inputSampleIdx < maxInputSampleIdx;
             inputSampleIdx++, outputSampleIdx++) {
            // Each marker is pushed and then the one from delayInSamples samples earlier is
            // written, so the markers stay aligned with the delayed output.
            onlineMarkerBuffer.push(inputData.getMarkerValue(inputSampleIdx));
            outputData.setMarkerValue(outputSampleIdx, onlineMarkerBuffer.get(-getDelayInSamples()));
        }
    }
}
