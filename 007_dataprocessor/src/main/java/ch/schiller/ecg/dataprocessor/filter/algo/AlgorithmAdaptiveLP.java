/*
 * Adaptive low-pass smoothing of an integer sample stream, split into an analysis path and a
 * filtering path that each keep their own state object. falpaProcDataOnline runs each sample
 * through a short moving average, a difference, a three-point "wing" product and two long moving
 * averages. It maps the result between a tracked maximum and minimum onto a smoothing order n from
 * 1 to 14, returning 0 inside a blocked span that follows a large difference. falpfProcDataOnline
 * takes a sample plus such an n and applies two cascaded integrator-comb moving averages whose
 * lengths follow n, giving output delayed by SIZE_DELAY samples. Ring-buffer pointers in each
 * state advance once per call, so one state serves one stream until reset.
 */
package ch.schiller.ecg.dataprocessor.filter.algo;

import java.util.Arrays;

public class AlgorithmAdaptiveLP {

    /**
     * Also used as the length, in samples, of the blocked span set by falpaFindValidSample.
     */
    private static final int SAMPLING_FREQUENCY = 1000;
    private static final int RESOLUTION = 1;
    private static final int F_ZERO_FDF = 55;
    private static final int F_ZERO_MAF = 10;
    private static final int DELTA_WING = 10;
    private static final double TIME_DET_N = 1.5;
    private static final int T_MAXWINDOW_ALPF = 29;
    private static final int T_ZERO_MAF17HZ = 25;
    private static final double COEF_SMALLER = 1.25;
    private static final double COEF_BIGGER = 1.5;
    private static final int LOW_FREQUENCY = 20;
    /**
     * Limit on the absolute difference-stage output; anything larger starts the blocked span.
     */
    private static final int MILIVOLTS_10 = 10000;

    /**
     * The minimum and maximum are re-tracked once every this many calls, not every sample.
     */
    private static final int DOWN_SAMPLE_FACTOR = 50;

    /**
     * Largest n, and half-width of the first comb ring (29 = 2 * 14 + 1).
     */
    private static final int N_MAX = 14;
    /**
     * Value the linear mapping gives at w_min; results below 1 are clipped up, so the lower part
     * of the range yields n = 1.
     */
    private static final int N_MIN = -9;
    /**
     * Largest second-stage order (n2[13] = 9) and half-width of the second comb ring (19 = 2 * 9 +
     * 1).
     */
    private static final int N_MAX2 = 9;
    private static final int SIZE_MAF17HZ = 25;
    private static final int SIZE_FDF = 37;
    private static final int SIZE_DELTA_WING = 10;
    private static final int SIZE_WING = 21;
    private static final int SIZE_MAF = 101;
    private static final int SIZE_MAXF = 30;
    private static final int SIZE_COMB1 = 29;
    private static final int SIZE_COMB2 = 19;
    private static final int SIZE_SHIFT = 130;
    /**
     * Total lag of the filtering path: the 130-sample shift plus the comb centres 14 and 9 back,
     * 130 + 14 + 9 = 153.
     */
    public static final int SIZE_DELAY = 153;

    private final AlgorithmMinMax minMaxFilter = new AlgorithmMinMax();

    /**
     * Ring buffers and running integrators for falpfProcDataOnline, plus the fixed table n2 that
     * derives the second-stage order from n.
     */
    public static final class AdaptiveLPFilterState {
        int[] n2 = new int[N_MAX];
        long[] window_Comb1 = new long[SIZE_COMB1];
        long[] window_Comb2 = new long[SIZE_COMB2];
        int[] window_SHIFT = new int[SIZE_SHIFT];
        int pointer_Comb1;
        int pointer_Comb2;
        int pointer_SHIFT;
        long integrator1;
        long integrator2;

        public AdaptiveLPFilterState() {
            for (int i=0; i<n2.length; i++) {
                // n2[i] = floor((i + 1) / 1.5): for n = 14, 14 / 1.5 = 9.33 gives 9, and for n = 1
                // the 0 is raised to 1, so every entry lies in 1..9.
                n2[i] = (int)((i+1)/TIME_DET_N);
                if (n2[i] == 0) {
                    n2[i] = 1;
                }
            }

        }

        /**
         * n2 is left untouched because it depends only on constants.
         */
        public void reset(){
            pointer_Comb1 = 0;
            pointer_Comb2 = 0;
            pointer_SHIFT = 0;
            integrator1 = 0;
            integrator2 = 0;

            Arrays.fill(window_Comb1, 0);
            Arrays.fill(window_Comb2, 0);
            Arrays.fill(window_SHIFT, 0);
        }
    }

    public static final class AdaptiveLPAnalyzeState {
        AlgorithmMinMax.FilterState minMaxFilterState = new AlgorithmMinMax.FilterState(SIZE_MAXF);
        int w_max;
        int w_min;

        int[] window_MAF17Hz = new int[SIZE_MAF17HZ];
        int pointer_MAF17Hz;

        int[] window_FDF = new int[SIZE_FDF];
        int pointer_FDF;

        int[] window_Wing = new int[SIZE_WING];
        int pointer_Wing;

        int[] window_MAF1 = new int[SIZE_MAF];
        int pointer_MAF1;
        int[] window_MAF2 = new int[SIZE_MAF];
        int pointer_MAF2;

        IntegerWrapper sum_MAF17Hz = new IntegerWrapper();
        IntegerWrapper sum_MAF1 = new IntegerWrapper();
        IntegerWrapper sum_MAF2 = new IntegerWrapper();

        /**
         * Minimum tracking for falpaMin: the value in use, the latest local-minimum candidate and
         * the smallest candidate saved since, each with its update index.
         */
        int min_used_value_idx;
        int min_used_value;
        int min_new_value_idx;
        int min_new_value;
        int min_saved_value;
        int previous_value;
        int new_index;
        /**
         * Counts down from 30 and is reset to 30 whenever the tracked max does not exceed the
         * tracked min.
         */
        int initial_time;
        int number_InvalidSamples;
        /**
         * Cycles 0..49; min/max tracking runs only on the call where it is 0.
         */
        int number_DownSample;

        public AdaptiveLPAnalyzeState() {
            reset();
        }

        public void reset(){
            minMaxFilterState.reset();
            pointer_MAF17Hz = 0;
            pointer_FDF = 0;
            pointer_Wing = 0;
            pointer_MAF1 = 0;
            pointer_MAF2 = 0;
            sum_MAF17Hz.setValue(0);
            sum_MAF1.setValue(0);
            sum_MAF2.setValue(0);
            min_used_value = 0;
            min_used_value_idx = 0;
            min_new_value = 0;
            min_new_value_idx = 0;
            min_saved_value = 0;
            previous_value = 0;
            new_index = 0;
            number_InvalidSamples = 0;
            initial_time = SIZE_MAXF;
            number_DownSample = 0;
            w_max = 0;
            w_min = 0;

            Arrays.fill(window_MAF17Hz, 0);
            Arrays.fill(window_FDF, 0);
            Arrays.fill(window_Wing, 0);
            Arrays.fill(window_MAF1, 0);
            Arrays.fill(window_MAF2, 0);
        }
    }

    /**
     * Mutable holder that lets falpaMovingAverage keep its running sum inside the state object.
     */
    public static final class IntegerWrapper {
        private int value;

        public int getValue() {
            return value;
        }

        public void setValue(int value) {
            this.value = value;
        }
    }

    /**
     * Returns the smoothing order n (1..14) for the current sample, or 0 while samples are
     * blocked.
     */
    public int falpaProcDataOnline(int x, AdaptiveLPAnalyzeState pfalpa) {
        int filter_out = 0;
        int start = 0;
        int n = 1;

        int y_MAF17Hz;
        boolean isSampleValid;

        // The slot is read before it is overwritten, so start holds the sample from 25 calls
        // earlier, or 0 during the first 25 calls.
        start = pfalpa.window_MAF17Hz[pfalpa.pointer_MAF17Hz];
        pfalpa.window_MAF17Hz[pfalpa.pointer_MAF17Hz] = x;
        y_MAF17Hz = falpaMovingAverage(start, x, SIZE_MAF17HZ, pfalpa.sum_MAF17Hz);

        pfalpa.window_FDF[pfalpa.pointer_FDF] = y_MAF17Hz;
        filter_out = falpaDifference(pfalpa);

        // falpaFindValidSample reads this same slot, so it must run before pointer_Wing advances.
        pfalpa.window_Wing[pfalpa.pointer_Wing] = filter_out;
        filter_out = falpaWing(pfalpa);

        isSampleValid = falpaFindValidSample(pfalpa);

        start = pfalpa.window_MAF1[pfalpa.pointer_MAF1];
        pfalpa.window_MAF1[pfalpa.pointer_MAF1] = filter_out;
        filter_out = falpaMovingAverage(start, filter_out, SIZE_MAF, pfalpa.sum_MAF1);

        start = pfalpa.window_MAF2[pfalpa.pointer_MAF2];
        pfalpa.window_MAF2[pfalpa.pointer_MAF2] = filter_out;
        filter_out = falpaMovingAverage(start, filter_out, SIZE_MAF, pfalpa.sum_MAF2);

        n = falpaDetermining_n(pfalpa, filter_out);

        // Pointers advance only after every stage has read its current slot.
        pfalpa.pointer_MAF17Hz++;
        if (pfalpa.pointer_MAF17Hz >= SIZE_MAF17HZ) pfalpa.pointer_MAF17Hz = 0;

        pfalpa.pointer_FDF++;
        if (pfalpa.pointer_FDF >= SIZE_FDF) pfalpa.pointer_FDF = 0;

        pfalpa.pointer_Wing++;
        if (pfalpa.pointer_Wing >= SIZE_WING) pfalpa.pointer_Wing = 0;

        pfalpa.pointer_MAF1++;
        if (pfalpa.pointer_MAF1 >= SIZE_MAF) pfalpa.pointer_MAF1 = 0;

        pfalpa.pointer_MAF2++;
        if (pfalpa.pointer_MAF2 >= SIZE_MAF) pfalpa.pointer_MAF2 = 0;

        // n is still computed while blocked, so min/max tracking keeps running through the blocked
        // span.
        if (!isSampleValid) {
            n = 0;
        }

        return n;
    }

    /**
     * n must lie in 1..N_MAX: it selects the comb length, and n2[n-1] indexes the table.
     */
    public int falpfProcDataOnline(AdaptiveLPFilterState pfalpf, int x, int n) {
        int filter_out = 0;
        int start = 0;
        int temp = 0;

        // Reads the sample written 130 calls earlier, delaying the input before integration.
        start = pfalpf.window_SHIFT[pfalpf.pointer_SHIFT];
        pfalpf.window_SHIFT[pfalpf.pointer_SHIFT] = x;
        pfalpf.integrator1 += start;
        pfalpf.window_Comb1[pfalpf.pointer_Comb1] = pfalpf.integrator1;

        // Moving average over 2n - 1 integrated samples, centred 14 samples back whatever n is, so
        // changing n changes smoothing but not delay.
        temp = falpfComb(pfalpf.window_Comb1, pfalpf.pointer_Comb1, n, N_MAX);

        pfalpf.integrator2 += temp;
        pfalpf.window_Comb2[pfalpf.pointer_Comb2] = pfalpf.integrator2;

        // Same scheme with the table order and a half-width of 9, so the result is centred 9
        // further back.
        filter_out = falpfComb(pfalpf.window_Comb2, pfalpf.pointer_Comb2, pfalpf.n2[n-1], N_MAX2);

        pfalpf.pointer_Comb1++;
        if (pfalpf.pointer_Comb1 >= SIZE_COMB1) pfalpf.pointer_Comb1 = 0;

        pfalpf.pointer_Comb2++;
        if (pfalpf.pointer_Comb2 >= SIZE_COMB2) pfalpf.pointer_Comb2 = 0;

        pfalpf.pointer_SHIFT++;
        if (pfalpf.pointer_SHIFT >= SIZE_SHIFT) pfalpf.pointer_SHIFT = 0;

        return filter_out;
    }

    // comb stage: difference of two integrator values in a ring buffer, scaled by the window length
    private int falpfComb(long[] window, int pointerIn, int delay, int size) {
        // The two indices are 2 * delay - 1 slots apart; adding 2 * size + 1 wraps a negative
        // index around the ring. For n = 14 and size 14, pointer_delay = p - 28 wraps to p + 1,
        // the oldest slot.
        int pointer_delay = pointerIn - (size + delay);
        int pointerIn_m_delay = pointerIn - (size - delay + 1);
        if (pointer_delay < 0) pointer_delay = pointer_delay + 2 * size + 1;
        if (pointerIn_m_delay < 0) pointerIn_m_delay = pointerIn_m_delay + 2 * size + 1;

        // Integrator difference over 2 * delay - 1 slots divided by that count gives their mean;
        // integer division truncates toward zero.
        return (int) (window[pointerIn_m_delay] - window[pointer_delay]) / (2 * delay - 1);
    }

    /**
     * Running sum loses the evicted sample and gains the new one, so the division yields the
     * window mean without re-summing.
     */
    private int falpaMovingAverage(int start, int x, int numberSamples, IntegerWrapper y_MA) {
        y_MA.setValue(y_MA.getValue() - start + x);
        return y_MA.getValue() / numberSamples;
    }

    private int falpaDifference(AdaptiveLPAnalyzeState pfalpa) {
        int start;
        // The slot after the pointer is the oldest in the ring, written 36 calls earlier.
        if (pfalpa.pointer_FDF == SIZE_FDF - 1) { start = 0; } else { start = pfalpa.pointer_FDF + 1; }

        // Half the change across 36 samples of the averaged signal.
        return (pfalpa.window_FDF[pfalpa.pointer_FDF] - pfalpa.window_FDF[start])/2;
    }

    private int falpaWing(AdaptiveLPAnalyzeState pfalpa) {
        int start;
        int centr;
        int temp;
        int filter_out = 0;

        // Oldest slot, 20 samples back.
        if (pfalpa.pointer_Wing == SIZE_WING - 1) { start = 0; } else { start = pfalpa.pointer_Wing + 1; }

        // Centre slot, 10 samples back, wrapped into 0..20.
        temp = pfalpa.pointer_Wing - DELTA_WING;
        if (temp >= 0){
            centr = temp;
        }else{
            centr = SIZE_WING + temp;
        }
        // Product of the centre's deviations from both ends; e.g. centre 5, ends 2 and 1 give (5 -
        // 2) * (5 - 1) = 12, output -12. The output is never positive.
        temp = (pfalpa.window_Wing[centr] - pfalpa.window_Wing[start]) *
                (pfalpa.window_Wing[centr] - pfalpa.window_Wing[pfalpa.pointer_Wing]);
        filter_out = -Math.abs(temp);

        return filter_out;
    }

    private int falpaDetermining_n(AdaptiveLPAnalyzeState pfalpa, int x) {
        int n = 1;

        // Runs on the first call and then every 50th.
        if (pfalpa.number_DownSample == 0) {
            pfalpa.new_index++;

            minMaxFilter.processOnline(x, pfalpa.minMaxFilterState);
            pfalpa.w_max = (int) pfalpa.minMaxFilterState.getCurrentMaxValue();
            pfalpa.w_min = falpaMin(pfalpa, x, pfalpa.w_max);

        }

        // A flat or inverted range would divide by zero or negative, so n falls back to 1.
        if (pfalpa.w_max - pfalpa.w_min <= 0) {
            n = 1;
        } else {
            // Example: w_min = -100, w_max = 0, x = -50 gives 23 * 50 / 100 = 11, n = -9 + 11 = 2;
            // x = w_max gives 14.
            n = N_MIN + (N_MAX - N_MIN) * (x - pfalpa.w_min) /
                    (pfalpa.w_max - pfalpa.w_min);
            n = SPL_ClipInt32(n, 1, N_MAX);
        }

        pfalpa.number_DownSample++;
        if (pfalpa.number_DownSample >= DOWN_SAMPLE_FACTOR) pfalpa.number_DownSample = 0;

        return n;
    }

    // return x clipped to [lower_bound, upper_bound]
    private int SPL_ClipInt32(int x, int lowerBound, int upperBound) {
        if (x < lowerBound) {
            return lowerBound;
        } else if (x > upperBound) {
            return upperBound;
        } else {
            return x;
        }
    }

    /**
     * Follows local minima with limited steps and returns the minimum in use; called once per 50
     * samples, indexed by new_index.
     */
    private int falpaMin(AdaptiveLPAnalyzeState pfalpa, int x, int max) {
        // Falling or flat input: x becomes the newest minimum candidate.
        if (x <= pfalpa.previous_value) {
            pfalpa.min_new_value = x;
            pfalpa.min_new_value_idx = pfalpa.new_index;
        } else if (0 != pfalpa.initial_time) {
            if (pfalpa.min_used_value >= pfalpa.min_new_value) {
                pfalpa.min_used_value = pfalpa.min_new_value;
                pfalpa.min_used_value_idx = pfalpa.min_new_value_idx;
                pfalpa.min_saved_value = pfalpa.min_new_value;
            }
        } else if (pfalpa.min_new_value_idx == pfalpa.new_index - 1) {
            if (pfalpa.min_new_value <= pfalpa.min_used_value) {
                pfalpa.min_saved_value = 0;
                // Deeper candidates move the minimum at most 25%: used -100, new -200 gives -200
                // <= -125, so used becomes -125.
                if (pfalpa.min_new_value <= pfalpa.min_used_value * COEF_SMALLER) {
                    pfalpa.min_used_value = (int) (pfalpa.min_used_value * COEF_SMALLER);
                    pfalpa.min_used_value_idx = pfalpa.min_new_value_idx;
                } else {
                    pfalpa.min_used_value = pfalpa.min_new_value;
                    pfalpa.min_used_value_idx = pfalpa.min_new_value_idx;
                }
            } else if (pfalpa.min_used_value >= pfalpa.min_new_value * COEF_BIGGER) {
                pfalpa.min_used_value = pfalpa.min_new_value;
                pfalpa.min_used_value_idx = pfalpa.min_new_value_idx;
                pfalpa.min_saved_value = 0;
            } else {
                if (pfalpa.min_new_value < pfalpa.min_saved_value) {
                    pfalpa.min_saved_value = pfalpa.min_new_value;
                }
                // Otherwise the smallest candidate is held and adopted once the minimum in use is
                // more than 30 updates old.
                if (pfalpa.min_new_value_idx - pfalpa.min_used_value_idx > SIZE_MAXF) {
                    pfalpa.min_used_value = pfalpa.min_saved_value;
                    pfalpa.min_used_value_idx = pfalpa.min_new_value_idx;
                    pfalpa.min_saved_value = 0;
                }
            }
        }

        pfalpa.previous_value = x;

        int min = pfalpa.min_used_value;
        // Max not above min restarts the startup countdown.
        if (max <= min) {
            pfalpa.initial_time = SIZE_MAXF;
        } else if (pfalpa.initial_time > 0) {
            pfalpa.initial_time--;
        }

        return min;
    }

    /**
     * Returns false for any sample whose difference magnitude exceeds 10000 and for the 999 calls
     * after it, 1000 in all.
     */
    private boolean falpaFindValidSample(AdaptiveLPAnalyzeState pfalpa) {
        boolean res = true;
        if (Math.abs(pfalpa.window_Wing[pfalpa.pointer_Wing]) > MILIVOLTS_10) {
            res = false;
            pfalpa.number_InvalidSamples = SAMPLING_FREQUENCY;
        }
        // Runs after the reset above, so the triggering sample already counts one of the 1000.
        if (pfalpa.number_InvalidSamples >= 1) {
            pfalpa.number_InvalidSamples--;
            res = false;
        }
        return res;
    }
}
