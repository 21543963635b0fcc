package ch.schiller.ecg.dataprocessor.filter.algo;

import ch.schiller.ecg.data.sample.meta.Resolution;
import ch.schiller.ecg.data.sample.meta.SamplingFrequency;

import java.util.Arrays;

/**
 * Exercise-specific filter. A cascade of min/max limited tracking values (powerline, QRS and baseline distances)
 * estimates the baseline, which is smoothed by a first order lowpass, roughly:<code>
 *  lowpass = (127 * lowpass + inputSample) / 128;
 * </code>
 * and subtracted from the delayed input. Optionally a high frequency filter denoises the delayed input with a
 * distance that depends on the local amplitude.
 */
public final class AlgorithmExercise {

    private static final int FEXE_DATA_BITS = 20;
    private static final int FEXE_DATA_BITS_1 = FEXE_DATA_BITS - 1;
    private static final int FEXE_DATA_MIN = -(1 << FEXE_DATA_BITS_1);
    private static final int FEXE_DATA_MAX = (1 << FEXE_DATA_BITS_1) - 1;
    private static final int FEXE_BUFFER_LENGTH = 512;
    private static final int FEXE_BUFFER_MASK = 511;
    private static final int FEXE_DENOISE_LENGTH = 4;
    private static final int FEXE_DENOISE_MASK = FEXE_DENOISE_LENGTH - 1;
    private static final int FEXE_PWRFILT_LENGTH = 128;
    private static final int FEXE_PWRFILT_MASK = 127;
    private static final int FEXE_QRSFILT_LENGTH = 512;
    private static final int FEXE_QRSFILT_MASK = 511;
    private static final int FEXE_FILTER_SHIFT = 5;
    /**
     * Half of the 2^5 scale, added before the right shift so the lowpass output rounds to nearest.
     */
    private static final int FEXE_FILTER_RND = (1 << FEXE_FILTER_SHIFT) / 2;
    private static final int FEXE_SAMP_MAXFREQ = 1000;
    /**
     * Sample period in microseconds: 1000 at 1000 Hz, 4000 at 250 Hz; reset() compares
     * samplingTime against these to choose the lowpass exponent.
     */
    private static final int FEXE_SAMP_MINTIME = 1000000 / FEXE_SAMP_MAXFREQ;
    private static final int FEXE_SAMP_MINFREQ = 250;
    private static final int FEXE_SAMP_MAXTIME = 1000000 / FEXE_SAMP_MINFREQ;
    private static final int FEXE_AMPL_STDRESO = 1000;
    private static final int FEXE_HFFILTER_ON = 1;
    private static final int FEXE_HFFILTER_OFF = 0;
    private static final int FEXE_MINIMUM_DIST = 3;  // minimum x-distance in milliseconds
    private static final int FEXE_MAXIMUM_DIST = 10;  // maximum x-distance in milliseconds
    private static final int FEXE_PWRFILT_DIST = 10;  // Distances in milliSECONDS
    private static final int FEXE_QRSFILT_DIST = 100;
    private static final int FEXE_BASELINE_DIST = 300;
    private static final int FEXE_DELAY_DIST = 500;
    private static final int FEXE_FILTER_EXP = 6 + 1;  // int, 1..9

    public int getDelayInSamples(SamplingFrequency samplingFrequency) {
        return (int)samplingFrequency.getSamplesForMilliseconds(FEXE_DELAY_DIST);
    }

    /**
     * Adds one data src to a buffer, initializes the buffer with it if needed. The data is than filtered
     * @param inputSample     input sample
     * @return Filtered sample
     */
    public int processOnline(final int inputSample, final ExerciseState state) {
        // Store src into inputBuffer
        state.inputBuffer[state.bufferIndex] = Math.max(FEXE_DATA_MIN, Math.min(inputSample, FEXE_DATA_MAX));
        // The first sample fills all buffers so the min/max windows start flat instead of ramping
        // up from zero.
        if (state.virgin) {
            // The following routines are searching operations performed on constant fields
            // We do a one-time initialization of complete virtual buffer for
            // the multiple constant-rules -> fast returns
            state.dcInitialization(state.inputBuffer[state.bufferIndex]);
            state.virgin = false;
        }

        // Get minimum/maximum values of DC offset filtered buffer
        // Refreshes pwr_filt_value and pwr_filt_buffer
        calculatePowerlineSignal(state);

        // Refreshes qrsfilt_value and qrsfilt_buffer
        calculateQRSSignal(state);

        // Refreshes baseline_value
        calculateBaselineSignal(state);

        // Get filtered value (1st order lowpass filter)
        state.filteredValue = (state.filterNum1 * state.filteredValue + (state.baselineValue << FEXE_FILTER_SHIFT)) >> state.filterExp;

        final int filt = (state.filteredValue + FEXE_FILTER_RND) >> FEXE_FILTER_SHIFT;

        // Get index of the delayed sample
        final int index = (state.bufferIndex - state.delayDist) & FEXE_BUFFER_MASK;

        // m_pdw_UB_SamplePtr[index+1] is point, which is excluded by discrimination low/high frequencies (direct information from ECG)
        int val = state.inputBuffer[(index + 1) & FEXE_BUFFER_MASK];

        // Check discrimination of high frequencies
        // Get fdwx_FilteredValue value, when fExe_HFFilterState on (constant rule - fast return)
        if (state.hfFilterState == FEXE_HFFILTER_ON) {
            val = calculateHFFilteredSignal(state, val, filt, index);
        }

        // Generate output value (remove lowpass)
        val -= filt;

        // Store old output value
        state.inputBuffer[index] = val;

        // Goto next pointer
        state.bufferIndex = (state.bufferIndex + 1) & FEXE_BUFFER_MASK;

        // Return output value
        return val;
    }

    /**
     * Tracks the input within the min/max range of the last powerline distance.
     */
    private void calculatePowerlineSignal(ExerciseState state) {
        // Initialization of internal variables
        int minval = FEXE_DATA_MAX;
        int maxval = FEXE_DATA_MIN;

        // Search for maximum and minimum in buffer
        for (int cnt = 0; cnt < state.pwrfiltDist; ++cnt) {
            // Get index
            final int index = (state.bufferIndex - cnt) & FEXE_BUFFER_MASK;

            // Get data value stored in inputBuffer
            final int val = state.inputBuffer[index];

            // Refresh minval and maxval
            if (val < minval) minval = val;  // check minval
            if (val > maxval) maxval = val;  // check maxval
        }

        // Push intermediate value into pwr_filter_buffer
        final int val = Math.max(minval, Math.min(state.pwrFiltValue, maxval));
        state.pwrFiltValue = val;
        // Indexed by bufferIndex modulo 128; qrsfiltDist must stay within 128 samples, which the
        // 100 ms distance meets at up to 1000 Hz.
        state.pwrFiltBuffer[state.bufferIndex & FEXE_PWRFILT_MASK] = val;
    }

    /**
     * Tracks the powerline signal within the min/max range of the last QRS distance.
     */
    private void calculateQRSSignal(ExerciseState state) {
        int minval = FEXE_DATA_MAX;
        int maxval = FEXE_DATA_MIN;

        // Search for maximum and minimum in buffer
        for (int cnt = 0; cnt < state.qrsfiltDist; cnt += state.pwrfiltDist) {
            // Get index
            final int qrsIndex = (state.bufferIndex - cnt) & FEXE_PWRFILT_MASK;

            // Get data value stored in filtering buffer
            final int pwrFilterValue = state.pwrFiltBuffer[qrsIndex];

            // Refresh minval and maxval
            if (pwrFilterValue < minval) minval = pwrFilterValue;  // check minval
            if (pwrFilterValue > maxval) maxval = pwrFilterValue;  // check maxval
        }

        // Get second data value
        final int idx = (state.bufferIndex - (state.qrsfiltDist - 1)) & FEXE_PWRFILT_MASK;
        final int pwrFilterValue = state.pwrFiltBuffer[idx];
        if (pwrFilterValue < minval) minval = pwrFilterValue;  // check minval
        if (pwrFilterValue > maxval) maxval = pwrFilterValue;  // check maxval

        // Push intermediate value into qrsfilt_buffer
        final int val = Math.max(minval, Math.min(state.qrsFiltValue, maxval));
        state.qrsFiltValue = val;
        state.qrsFiltBuffer[state.bufferIndex & FEXE_QRSFILT_MASK] = val;
    }

    /**
     * Tracks the QRS signal within the min/max range of the last baseline distance.
     */
    private void calculateBaselineSignal(ExerciseState state) {
        int minval = FEXE_DATA_MAX;
        int maxval = FEXE_DATA_MIN;

        // Search for maximum and minimum in buffer
        for (int cnt = 0; cnt < state.baselineDist; cnt += state.qrsfiltDist) {
            // Get index
            final int baselineIndex = (state.bufferIndex - cnt) & FEXE_QRSFILT_MASK;

            // Get data value stored in filtering buffer
            final int qrsFilterValue = state.qrsFiltBuffer[baselineIndex];

            // Refresh minval and maxval
            if (qrsFilterValue < minval) minval = qrsFilterValue;  // check minval
            if (qrsFilterValue > maxval) maxval = qrsFilterValue;  // check maxval
        }

        // Get second data value
        final int idx = (state.bufferIndex - (state.baselineDist - 1)) & FEXE_QRSFILT_MASK;
        final int qrsFilterValue = state.qrsFiltBuffer[idx];
        if (qrsFilterValue < minval) minval = qrsFilterValue;  // check minval
        if (qrsFilterValue > maxval) maxval = qrsFilterValue;  // check maxval

        // Refresh baseline value
        state.baselineValue = Math.max(minval, Math.min(state.baselineValue, maxval));
    }

    /**
     * Denoises the delayed sample with an amplitude dependent distance and smooths the result.
     */
    private int calculateHFFilteredSignal(ExerciseState state,
                                          int val, final int filt,
                                          final int index) {
        final int durationInMs = getDurationForHFFilter(state, val, filt);

        // Calculation of the appropriate denoise distance in samples
        final int sampleCount = getSamplesForDuration(state.samplingTime, durationInMs);
        // Changes the denoise distance by at most one sample per call, then clamps it to the 3..10
        // ms range in samples.
        if (sampleCount < state.denoiseDist) state.denoiseDist--;   // decrease denoise distance
        else if (sampleCount > state.denoiseDist) state.denoiseDist++;   // increase denoise distance
        // clamp to lower and upper limit
        state.denoiseDist = Math.max(state.minimumDist, Math.min(state.denoiseDist, state.maximumDist));

        final int denoisedSignal = calculateDenoisedSignal(state, index);

        // Convolution of denoised signal with restricted high pass
        return (int)(denoisedSignal + 2 * (long)state.denoiseBuffer[(index - 1) & FEXE_DENOISE_MASK]
                + state.denoiseBuffer[(index - 2) & FEXE_DENOISE_MASK] + 2L) >> 2L;
    }

    /**
     * Denoise distance in milliseconds, smaller for larger amplitudes.
     */
    private int getDurationForHFFilter(ExerciseState state,
                                       final int val, final int filt) {
        // Calculation of the new distance in milliseconds
        // fAmplitudeFactor correspond to standard resolution of 1000 nanovolts
        int durationInMs;
        // Deviation of the delayed sample from the baseline; larger deviations get a shorter
        // window so steep edges are kept.
        int amplitude = val - filt;
        if (state.amplitudeResolution != FEXE_AMPL_STDRESO) {
            // Scale amplitude to the standard resolution
            amplitude = amplitude * state.amplitudeResolution / FEXE_AMPL_STDRESO;
        }
        // From the amplitude-value we can only decide the value of the distance
        amplitude = Math.abs(amplitude);
        if (amplitude < 6) {
            durationInMs = 10; // number of milliseconds
        } else if (amplitude < 12) {
            durationInMs = 9; // number of milliseconds
        } else if (amplitude < 25) {
            durationInMs = 8; // number of milliseconds
        } else if (amplitude < 50) {
            durationInMs = 7; // number of milliseconds
        } else if (amplitude < 100) {
            durationInMs = 6; // number of milliseconds
        } else if (amplitude < 200) {
            durationInMs = 5; // number of milliseconds
        } else if (amplitude < 400) {
            durationInMs = 4; // number of milliseconds
        } else {
            durationInMs = 3; // number of milliseconds
        }
        return durationInMs;
    }

    /**
     * Tracks the delayed input within the min/max range of the denoise distance.
     */
    private int calculateDenoisedSignal(final ExerciseState state,
                                        final int index) {
        // Initialization of internal variables
        int minval = FEXE_DATA_MAX;
        int maxval = FEXE_DATA_MIN;

        // Search for maximum and minimum in buffer
        for (int cnt = 0; cnt < state.denoiseDist; ++cnt) {
            // Get index
            final int idx = (index + 1 + cnt) & FEXE_BUFFER_MASK;

            // Get data value stored in inputBuffer
            final int val = state.inputBuffer[idx];

            // Refresh minval and maxval
            if (val < minval) minval = val;  // check minval
            if (val > maxval) maxval = val;  // check maxval
        }

        // Push intermediate value into denoise_buffer
        final int val = Math.max(minval, Math.min(state.denoiseValue, maxval));
        state.denoiseValue = val;
        state.denoiseBuffer[index & FEXE_DENOISE_MASK] = val;
        return val;
    }

    /**
     * Gets the number of samples whose total duration time equals the given duration
     *
     * @param samplingTime The actual sampling duration
     * @param msDurationTime              The duration time in milliseconds
     * @return Number of samples
     */
    private static int getSamplesForDuration(int samplingTime, int msDurationTime) {
        // Rounds to nearest: 10 ms at 2000 us gives (10000 + 1000) / 2000 = 5. A non-positive
        // period gives 0.
        return samplingTime > 0
                ? (1000 * msDurationTime + (samplingTime >> 1)) / samplingTime
                : 0;
    }


    /**
     * State of exercise filtering used in one src subset.
     */
    @SuppressWarnings("java:S116")// the names are okay despite of the syntax checker
    public static final class ExerciseState {
        // Variables for Baselinefilter
        boolean virgin; // Initialization required
        int samplingTime; // fSamplingTime; The actual sampling duration (microseconds)
        int amplitudeResolution; // fAmplitudeFactor; The actual nv-factor for the data
        int hfFilterState; // bExeFilterOn; int, 1=on, 0=off
        int minimumDist; // fExeMinimumDist; minimum distance in samples
        int maximumDist; // fExeMaximumDist; maximum distance in samples
        int pwrfiltDist; // fExePwrfiltDist;
        int qrsfiltDist; // fExeQrsfiltDist;
        int baselineDist; // fExeBaselineDist;
        int delayDist; // fExeDelayDist;
        int filterExp; // fExeFilterExp; int, 1..9
        int filterNum1; // fdwxExeFilterNum1;
        int denoiseDist; // fExeDenoiseDist; The actual denoise distance in samples
        int denoiseValue; // fExeDenoiseValue; The actual value for the denoise calculations
        int pwrFiltValue; // fExePwrFiltValue;
        int qrsFiltValue; // fExeQrsFiltValue;
        int baselineValue; // fdwxExeBaselineValue;
        int filteredValue; // fdwxExeFilteredValue; The actual lowpass filtered baseline (scaled)
        int bufferIndex; // fExeN; The actual buffer index

        // Variables for internal buffers:
        int[] inputBuffer = new int[FEXE_BUFFER_LENGTH];                // index: FEXE_BUFFER_MASK
        int[] denoiseBuffer = new int[FEXE_DENOISE_LENGTH];             // index: FEXE_DENOISE_MASK
        int[] pwrFiltBuffer = new int[FEXE_PWRFILT_LENGTH];             // index: FEXE_PWRFILT_MASK
        int[] qrsFiltBuffer = new int[FEXE_QRSFILT_LENGTH];             // index: FEXE_QRSFILT_MASK


        public ExerciseState(SamplingFrequency samplingFrequency, Resolution amplitudeResolution, boolean hfFilterOn) {
            // The sample period is stored in microseconds.
            this.samplingTime = (int)(samplingFrequency.getSampleDuration().toNanos() / 1000);
            this.amplitudeResolution = amplitudeResolution.convertIntToResolution(1, Resolution.ONE_NANO);
            hfFilterState = hfFilterOn ? FEXE_HFFILTER_ON : FEXE_HFFILTER_OFF;
            reset();
        }

        /**
         * Base line in scanned resolution
         * @return the current value
         */
        public int getCurrentBaseline() {
            return (filteredValue + FEXE_FILTER_RND) >> FEXE_FILTER_SHIFT;
        }

        /**
         * Reset state
         */
        public void reset() {
            // Compile all time distances (in milliseconds) concerning the given samplingTime
            minimumDist = getSamplesForDuration(samplingTime, FEXE_MINIMUM_DIST);
            maximumDist = getSamplesForDuration(samplingTime, FEXE_MAXIMUM_DIST);
            pwrfiltDist = getSamplesForDuration(samplingTime, FEXE_PWRFILT_DIST);
            qrsfiltDist = getSamplesForDuration(samplingTime, FEXE_QRSFILT_DIST);
            baselineDist = getSamplesForDuration(samplingTime, FEXE_BASELINE_DIST);
            delayDist = getSamplesForDuration(samplingTime, FEXE_DELAY_DIST);

            // Compile all dependencies concerning samples per seconds
            switch (samplingTime) {
                case FEXE_SAMP_MAXTIME:
                    filterExp = FEXE_FILTER_EXP - 2;
                    break;
                case FEXE_SAMP_MINTIME:
                    filterExp = FEXE_FILTER_EXP;
                    break;
                default:
                    filterExp = FEXE_FILTER_EXP - 1;
                    break;
            }
            filterNum1 = (1 << filterExp) - 1;

            // Reset state vars
            denoiseDist = minimumDist; // The actual denoise distance in samples
            denoiseValue = 0;
            pwrFiltValue = 0;
            qrsFiltValue = 0;
            baselineValue = 0;
            filteredValue = 0;
            bufferIndex = 0;
            // Reset all internal buffers
            Arrays.fill(inputBuffer, 0);
            Arrays.fill(denoiseBuffer, 0);
            Arrays.fill(pwrFiltBuffer, 0);
            Arrays.fill(qrsFiltBuffer, 0);
            virgin = true;
        }

        /**
         * use first sample to init all values
         * @param initValue the data for the init
         */
        public void dcInitialization(int initValue) {
            // Values are not clamped here as processOnline clamps them; the lowpass state gets the
            // 5-bit scaling.
            Arrays.fill(inputBuffer, initValue);
            Arrays.fill(denoiseBuffer, initValue);
            denoiseValue = initValue;
            Arrays.fill(pwrFiltBuffer, initValue);
            pwrFiltValue = initValue;
            Arrays.fill(qrsFiltBuffer, initValue);
            denoiseValue = initValue;
            pwrFiltValue = initValue;
            qrsFiltValue = initValue;
            baselineValue = initValue;
            filteredValue = initValue << FEXE_FILTER_SHIFT;
            virgin = false;
        }
    }
}
