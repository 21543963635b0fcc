package ch.schiller.ecg.data.sample.calc;

import ch.schiller.ecg.data.sample.ISampleList;

/**
 * Alternative way to calculate the compressed data.
 * Keeps maximum and minimum points in steep slopes instead of average extreme points.
 *
 * slope: (0=falling, 1=rising)
 * turnMin: value of the previous turning minimum
 * turnMax: value of the previous turning maximum
 *
 * If slope is rising, it looks for a maximum; If slope is falling, it looks for a minimum.
 * A sloping in the other direction activates a new operation mode.
 *
 * The compressed sample will always be the value of an extreme of the filtered signal.
 */
public final class TurningPointCalculator {

    /**
     * 1 means the last extreme update was a new maximum, 0 a new minimum.
     */
    private int turnSlope;

    private int turnMin;

    private int turnMax;

    /**
     * On the first update, the extreme in the current slope direction is returned instead of the
     * opposite one.
     */
    private boolean first = true;

    /**
     * The last calculated compressed sample.
     */
    private int compressedSample;

    private boolean leadOff = false;

    public void update(ISampleList sampleData, int offset, int numberOfSamples) {
        // With zero samples no extreme changes, so the result depends only on the carried-over
        // state.
        compressedSample = 0;
        for (int i = offset; i < offset + numberOfSamples; i++) {
            int sampleValue = sampleData.getValue(i);
            // Both extremes start at 0 after reset, so the first block is measured against zero.
            if (sampleValue < turnMin) {
                // store the new minimum
                turnMin = sampleValue;
                // slope is now falling
                turnSlope = 0;
            } else if (sampleValue > turnMax) {
                // store the new maximum
                turnMax = sampleValue;
                // slope is now rising
                turnSlope = 1;
            }
        }
        if (turnSlope != 0) {
            // When the slope sign is positive, look for a maximum
            // => store the minimum found in this slope and start from the maximum
            compressedSample = turnMin;
            // After reporting the previous minimum, the minimum restarts from the current maximum
            // for the next block.
            turnMin = turnMax;
            if (first) {
                first = false;
                compressedSample = turnMax;
            }
        } else {
            // When the slope sign is negative, look for a minimum
            // => store the maximum found in this slope and start from the minimum
            compressedSample = turnMax;
            turnMax = turnMin;
            if (first) {
                first = false;
                compressedSample = turnMin;
            }
        }
        // Lead-off reflects only the first sample of the block.
        leadOff = !sampleData.isSampleValid(offset);
    }


    public int getCompressedSample() {
        return compressedSample;
    }

    public boolean isLeadOff() {
        return leadOff;
    }

    public void reset() {
        turnSlope = 0;
        turnMin = 0;
        turnMax = 0;
        first = true;
        compressedSample = 0;
        leadOff = false;
    }
}
