package ch.schiller.ecg.dataprocessor.filter;

import ch.schiller.ecg.data.sample.IMutableSampleList2D;
import ch.schiller.ecg.data.sample.ISampleList2D;

import java.util.Arrays;

/**
 * The MarkerDelayBuffer can transfer marker values from input to output sample
 * list while delaying the markers by a fixed number of samples.
 */
public final class MarkerDelayBuffer {

    /* Implementation note:
     * We use a simple ringbuffer with one marker value per sample.
     *
     * The buffer is initialized with 0 values, so at the beginning a 0
     * marker value is returned. */

    private final int[] markerBuffer;

    private int bufferIdx;


    /**
     * Creates a new MarkerDelayBuffer with the given delay.
     *
     * @param delayInSamples delay to apply to marker values
     */
    public MarkerDelayBuffer(int delayInSamples) {
        // The buffer length equals the delay; a delay of 0 gives an empty array, and
        // processMarkers would then fail on its first sample.
        this.markerBuffer = new int[delayInSamples];
    }


    /**
     * Process the given input samples and copy the marker values with delay to the output list. Processing
     * starts at the given offsets and processes length samples.
     *
     * @param inputData   input data to delay
     * @param outputData  output buffer
     * @param inputOffset input data offset
     * @param outputOffset output buffer offset
     * @param length number of samples to process
     */
    public void processMarkers(ISampleList2D inputData, int inputOffset, IMutableSampleList2D outputData, int outputOffset, int length) {

        int inputSampleIdx = inputOffset;
        int outputSampleIdx = outputOffset;

        while (inputSampleIdx < inputOffset + length) {
            // Reads the old value before overwriting it, so each marker comes out exactly
            // delayInSamples calls later, counted across blocks.
            int markerValue = markerBuffer[bufferIdx];
            markerBuffer[bufferIdx] = inputData.getMarkerValue(inputSampleIdx);
            outputData.setMarkerValue(outputSampleIdx, markerValue);

            bufferIdx++;
            if (bufferIdx >= markerBuffer.length) {
                bufferIdx = 0;
            }

            inputSampleIdx++;
            outputSampleIdx++;
        }
    }


    /**
     * Reset the internal state of this MarkerDelayBuffer.
     */
    public void reset() {
        // Zeroing the buffer makes the next delayInSamples outputs zero markers again, as they
        // were at construction.
        Arrays.fill(markerBuffer, 0);
        this.bufferIdx = 0;
    }

}
