package ch.schiller.ecg.dataprocessor.filter.highpass;

import ch.schiller.ecg.data.sample.IMutableSampleList2D;
import ch.schiller.ecg.data.sample.ISampleList2D;
import ch.schiller.ecg.data.sample.meta.SamplingFrequency;
import ch.schiller.ecg.data.sample.meta.SignalMetaData2D;
import ch.schiller.ecg.dataprocessor.spi.SampleDataNotCompatibleException;

import java.util.Arrays;
import java.util.Objects;

final class HighpassForBitreductionFilter {

    //durations in ms - used to determine fast adapting, common time frame, etc.
    //Duration of the fast adapting phase, during which no filtered signal is available
    private static final int FHPBR_TFM_MS = 200;
    //Length of the interval processed backwards to initialise the filter offline
    private static final int FHPBR_LEARNPHASE_MS = 20000;
    //Duration of saturation after which the baseline estimation is restarted
    private static final int FHPBR_RESETDELAY_MS = 40;
    //Width of the moving window used for denoising
    private static final int FHPBR_DNWIDTH_MS = 10;


    private static final int FHPBR_BITSHIFT_124HZ_1KHZ = 7;
    private static final int FHPBR_BITSHIFT_004HZ_1KHZ = 12;
    private static final int FHPBR_BITSHIFT_128HZ_500HZ = 6;
    private static final int FHPBR_BITSHIFT_004HZ_500HZ = 11;

    //Parameters of the highpass filter
    private short counter;

    @SuppressWarnings("PointlessBitwiseExpression")
    private static final int FHPBR_LOG2XBUFFSIZE = 1 + 1 + 2;
    /**
     * Ring buffer of 16 entries; the mask 15 replaces a modulo, so the size must stay a power of
     * two.
     */
    private static final int FHPBR_XBUFFSIZE = 1 << FHPBR_LOG2XBUFFSIZE;
    private static final int FHPBR_XBUFFBM = FHPBR_XBUFFSIZE - 1;
    private final int[] inputBuffer = new int[FHPBR_XBUFFSIZE];
    private int rbleInputBufferHeadIdx;

    private int rbleDenoisedInputSignal;

    private long scaledBaselineValue;

    private int rbleBaselineEstimate; // output
    // From here: for RBLE()
    private long rbleScaledBaselineValue;
    private int rbleCounter;
    private final int fastAdaptingStateSamples;
    private final int learnphaseSamples;
    private final int resetdelaySamples;
    private final int denoiserWidthSamples;
    private int saturationCounter;
    private int satSgn;
    private int bitShiftFast;
    private int bitShiftSlow;
    private final boolean limitTo16Bit;

    public HighpassForBitreductionFilter(SignalMetaData2D signal, boolean limitTo16Bit) {
        this.limitTo16Bit = limitTo16Bit;

        if (Objects.equals(signal.getSamplingFrequency(), SamplingFrequency._1000HZ)) {
            bitShiftSlow = FHPBR_BITSHIFT_004HZ_1KHZ;
            bitShiftFast = FHPBR_BITSHIFT_124HZ_1KHZ;
        } else if (Objects.equals(signal.getSamplingFrequency(), SamplingFrequency._500HZ)) {
            bitShiftSlow = FHPBR_BITSHIFT_004HZ_500HZ;
            bitShiftFast = FHPBR_BITSHIFT_128HZ_500HZ;
        } else {
            throw new SampleDataNotCompatibleException("HighpassForBitreduction filter only supportes 500 Hz and 1 kHz");
        }

        final int fsHz = (int) signal.getSamplingFrequency().getHertz();
        // At 500 Hz: 100 fast-adapting, 10000 learn-phase, 20 reset-delay and 5 denoiser samples.
        this.fastAdaptingStateSamples = FHPBR_TFM_MS * fsHz / 1000;
        this.learnphaseSamples = FHPBR_LEARNPHASE_MS * fsHz / 1000;
        this.resetdelaySamples = FHPBR_RESETDELAY_MS * fsHz / 1000;
        this.denoiserWidthSamples = FHPBR_DNWIDTH_MS * fsHz / 1000;
    }

    /**
     * Reinitialise the full filter state and set the counter to zero. This leads to the same outcome as a full filter reinitialization.
     */
    public void reset() {
        resetStates();
    }

    /**
     * Reinitialise the full filter state and set the counter to zero. This leads to the same outcome as a full filter reinitialization.
     */
    public void resetStates() {
        counter = 0;
        saturationCounter = 0;
        scaledBaselineValue = 0;
        resetRBLEStates();
    }

    public void recenter() {
        scaledBaselineValue = getRBLE() << bitShiftSlow;
    }

    /**
     * Computes highpass filtered data during fast adaptation and fine adaptation phases.
     */
    public void processOnline(ISampleList2D inputData, int inputSampleOffset, IMutableSampleList2D outputData, int outputSampleOffset, int sampleCount, int signalIdx) {
        int outputSampleIdx = outputSampleOffset;
        int inputSampleIdx = inputSampleOffset;

        while (outputSampleIdx < outputSampleOffset + sampleCount) {
            byte sampleState = inputData.getState(inputSampleIdx, signalIdx);
            long sampleValue = inputData.getValue(inputSampleIdx, signalIdx);

            //Reset if any of the invalid flags is set
            if ((sampleState & 0x3f) != 0) {
                resetStates();

                if (limitTo16Bit) {
                    sampleValue = Math.min(32767, Math.max(sampleValue, -32768));
                }
            } else {
                //Update baseline
                updateRBLE((int) sampleValue);

                if (counter >= fastAdaptingStateSamples) {
                    // On the first sample after fast adaptation, the slow baseline is seeded from
                    // the fast estimate; the counter then stops increasing, so this runs once per
                    // reset.
                    if (counter == fastAdaptingStateSamples) {
                        recenter();
                        counter++;
                    }

                    // Rounded division by 2^bitShiftSlow; at 500 Hz, adds 1024 and shifts right by
                    // 11.
                    sampleValue -= (scaledBaselineValue + (1 << (bitShiftSlow - 1)) >> bitShiftSlow);
                    scaledBaselineValue += sampleValue;
                } else { // During the fast adapting phase no filtered value is available
                    sampleValue = 0;
                    // Bit 1 marks the zeroed fast-adaptation output as invalid.
                    sampleState |= 1;
                    counter++;
                }

                sampleValue = checkIfSampleWithin16BitMargin(sampleValue);
            }

            outputData.setValue(outputSampleIdx, signalIdx, (int) sampleValue);
            outputData.setState(outputSampleIdx, signalIdx, sampleState);

            outputSampleIdx++;
            inputSampleIdx++;
        }
    }

    private long checkIfSampleWithin16BitMargin(long sampleValue) {
        //Saturation detection and abortion
        if (limitTo16Bit && (sampleValue > 32767 || sampleValue < -32768)) {
            long limitedValue = Math.min(32767, Math.max(-32768, sampleValue));

            // A saturation run in the opposite direction starts the count again.
            if (saturationCounter > 0 && (satSgn != sign(limitedValue))) {
                saturationCounter = 0;
            }

            // increase counter
            satSgn = sign(limitedValue);
            saturationCounter++;

            // Abortion - restart baseline estimation.
            if (saturationCounter > resetdelaySamples) {
                counter = 0;
            }

            return limitedValue;
        } else {
            saturationCounter = 0;
            return sampleValue;
        }
    }

    public void processOffline(ISampleList2D inputData, int inputSampleOffset, IMutableSampleList2D outputData, int outputSampleOffset, int sampleCount, int signalIdx) {
        resetStates();

        //process the learn phase backwards to initialise the filter state
        int idx = learnphaseSamples - 1;
        // The learn phase is capped at the data length, so short inputs are run backwards in full.
        if (idx > (sampleCount - 1)) {
            idx = sampleCount - 1;
        }
        for (; idx >= 0; idx--) {
            this.processOnline(inputData, inputSampleOffset + idx, outputData, outputSampleOffset + idx, 1, signalIdx);
        }

        // The forward pass overwrites every output written in the backward pass, keeping the
        // learned state.
        this.processOnline(inputData, inputSampleOffset, outputData, outputSampleOffset, sampleCount, signalIdx);
    }


    private void resetRBLEStates() {
        rbleCounter = 0;
        rbleScaledBaselineValue = 0;
        rbleBaselineEstimate = 0;
        rbleDenoisedInputSignal = 0;
        Arrays.fill(inputBuffer, 0);
        rbleInputBufferHeadIdx = FHPBR_XBUFFSIZE - 1;
    }

    /**
     * Core routine that performs all the computations for the baseline estimation (including denoising).
     */
    private void updateRBLE(int x) {
        rbleInputBufferHeadIdx = (rbleInputBufferHeadIdx + 1) & FHPBR_XBUFFBM;
        inputBuffer[rbleInputBufferHeadIdx] = x;

        // Initialise denoised signal
        if (rbleCounter == 0) {
            rbleDenoisedInputSignal = x;
        }

        // Determine extrema in short-term window
        int minval = x;
        int maxval = x;
        // The window spans denoiserWidthSamples entries, so that width must not exceed the
        // 16-entry buffer.
        for (int cnt = 1; cnt < denoiserWidthSamples; cnt++) {
            int idx = (rbleInputBufferHeadIdx - cnt) & FHPBR_XBUFFBM;
            int val = inputBuffer[idx];
            if (val < minval) {
                minval = val;
            }
            if (val > maxval) {
                maxval = val;
            }
        }

        // Compute denoised input signal

        int val = rbleDenoisedInputSignal;
        if (val < minval) {
            val = minval;
        }
        if (val > maxval) {
            val = maxval;
        }
        rbleDenoisedInputSignal = val;

        // Update baseline estimate for the next iteration
        if (rbleCounter > 2 * denoiserWidthSamples) {
            if (rbleCounter == 2 * denoiserWidthSamples + 1) {
                rbleScaledBaselineValue = (long) rbleDenoisedInputSignal << bitShiftFast;
                rbleCounter++;
            }

            long y = rbleDenoisedInputSignal - ((rbleScaledBaselineValue + (1L << (bitShiftFast - 1))) >> bitShiftFast);
            rbleScaledBaselineValue += y;

            rbleBaselineEstimate = (int) (rbleDenoisedInputSignal - y);
        } else {
            rbleBaselineEstimate = x;
            rbleCounter++;
        }
    }

    int getRBLE() {
        return rbleBaselineEstimate;
    }


    private int sign(long x) {
        return Long.compare(x, 0);
    }
}
