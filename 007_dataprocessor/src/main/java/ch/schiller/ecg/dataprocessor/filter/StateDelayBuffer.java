/*
 * Delays the per-sample state bytes of every signal by a fixed number of samples through one ring
 * buffer per signal, leaving values and markers alone. The first delayInSamples outputs after
 * construction or reset carry defaultState. Calls must follow the stream's order, since the
 * buffers carry states from one call into the next.
 */
package ch.schiller.ecg.dataprocessor.filter;

import ch.schiller.ecg.data.sample.IMutableSampleList2D;
import ch.schiller.ecg.data.sample.ISampleList2D;
import ch.schiller.ecg.data.sample.meta.SignalMetaData2D;

import java.util.Arrays;

public final class StateDelayBuffer {

    private final byte[][] stateBuffers;
    /**
     * Shared by all signals' rings: each signal starts here and advances by length, so all end at
     * the same position, which is stored after the loop.
     */
    private int bufferIdx;
    private final byte defaultState;

    public StateDelayBuffer(final SignalMetaData2D metaData, final int delayInSamples, final byte defaultState) {
        stateBuffers = new byte[metaData.getSignalCount()][];
        this.defaultState = defaultState;
        for (int signalIdx = 0; signalIdx < metaData.getSignalCount(); signalIdx++) {
            stateBuffers[signalIdx] = new byte[delayInSamples];
            Arrays.fill(stateBuffers[signalIdx], defaultState);
        }
    }

    public void processStates(
            final ISampleList2D inputData, final int inputOffset,
            final IMutableSampleList2D outputData, final int outputOffset, final int length
    ) {

        int currentBufferIdx = 0;
        for (int signalIdx = 0; signalIdx < inputData.getSignalCount(); signalIdx++) {
            final byte[] stateBuffer = stateBuffers[signalIdx];
            currentBufferIdx = bufferIdx;
            int inputSampleIdx = inputOffset;
            int outputSampleIdx = outputOffset;
            while (inputSampleIdx < inputOffset + length) {
                // gather current state value, write new state value
                final byte stateValue = stateBuffer[currentBufferIdx];
                // Reading before writing yields the state from delayInSamples steps earlier. With
                // delay 3 and input states a, b, c, d in a fresh buffer, the outputs are default,
                // default, default, a.
                stateBuffer[currentBufferIdx] = inputData.getState(inputSampleIdx, signalIdx);
                // stateValue is now delayed by delayInSamples and can be written into output
                outputData.setState(outputSampleIdx, signalIdx, stateValue);
                // increment buffer index and start from the beginning if necessary
                currentBufferIdx++;
                if (currentBufferIdx >= stateBuffer.length) {
                    currentBufferIdx = 0;
                }
                inputSampleIdx++;
                outputSampleIdx++;
            }
        }
        bufferIdx = currentBufferIdx;
    }

    public void reset() {
        for (int signalIdx = 0; signalIdx < stateBuffers.length; signalIdx++) {
            Arrays.fill(stateBuffers[signalIdx], defaultState);

        }
        bufferIdx = 0;
    }
}
