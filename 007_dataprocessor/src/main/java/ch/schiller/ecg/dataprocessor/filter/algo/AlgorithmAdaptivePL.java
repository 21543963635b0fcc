package ch.schiller.ecg.dataprocessor.filter.algo;

import ch.schiller.ecg.data.sample.IMutableSampleList;
import ch.schiller.ecg.data.sample.ISampleList;
import ch.schiller.ecg.data.sample.meta.EPowerlineFilter;
import ch.schiller.ecg.data.sample.meta.SamplingFrequency;

import java.util.Objects;

import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;

/**
 * Stateless apart from configuration: all running values live in a State owned by the caller, so
 * one instance can serve several channels, each with its own State.
 */
@ParametersAreNonnullByDefault
@Immutable
public class AlgorithmAdaptivePL {

    private final static int LP_INIT_SAMPLES = 15;  // init buffer for first order filter after reset
    private final static int LEARN_PHASE_OFFL = 3;   // Learn phase in offline processing (s)
    // parameters for piecewise linear function for error to pl delta
    private final double pwlOffset1;
    private final double pwlSlope1;
    private final double pwlLimit1;
    private final double pwlOffset2;
    private final double pwlSlope2;
    private final double errDeltaMax;
    private final double fs;  // Sampling frequency
    private final int learnPhaseOffl;  // Learn phase in offline processing
    private final int pDelay;    // Output delay in samples
    private final double linearFactor;   // Factor for linear domain
    private final AlgorithmPLParamEstimator pliEstimator; // Parameter estimator
    private final AlgorithmFirstOrderIIR lpFilter;
    private final double amplitudeCorrection;   // amplitude correction to compensate lowpass

    public AlgorithmAdaptivePL(SamplingFrequency samplingFrequency, EPowerlineFilter notchFrequency) {

        final EParameters params = EParameters.forConfig(samplingFrequency, notchFrequency);
        fs = samplingFrequency.getHertz();
        errDeltaMax = params.errorDeltaMax;
        linearFactor = params.linearFactor;

        pliEstimator = new AlgorithmPLParamEstimator(notchFrequency.getFrequency(), fs, 12.5);
        // At 1000 Hz the estimate is propagated two samples ahead, otherwise one; the lowpass
        // coefficient and the propagation branch below both depend on this value.
        double delay = Objects.equals(samplingFrequency, SamplingFrequency._1000HZ) ? 2.0 : 1.0;
        pDelay =  (int)delay;
        double a1 = AlgorithmFirstOrderIIR.calcA1Delay(delay, pliEstimator.getNominalFrequency(), fs);
        lpFilter = AlgorithmFirstOrderIIR.createLowPassFilterWithA1(samplingFrequency, a1);
        // The lowpass damps the powerline frequency, so the propagated estimate is scaled by the
        // inverse gain at the nominal frequency to restore its amplitude.
        amplitudeCorrection = 1.0 / lpFilter.calcMagAtFreq(pliEstimator.getNominalFrequency(), fs);

        // parameter for PWL
        pwlSlope1 = (params.p2y - params.p1y) / (params.p2x - params.p1x);
        pwlOffset1 = params.p1y - pwlSlope1*params.p1x;
        pwlSlope2 = (params.p4y - params.p3y) / (params.p4x - params.p3x);
        pwlOffset2 = params.p3y - pwlSlope2*params.p3x;
        // Amplitude where the two lines cross. For 50 Hz at 1 kHz: slope1 = 0.15/40 = 0.00375,
        // offset1 = 0.05, slope2 = 0.2/80 = 0.0025, offset2 = 0.1, so the limit is 0.05/0.00125 =
        // 40.
        pwlLimit1 = (pwlOffset2 - pwlOffset1) / (pwlSlope1 - pwlSlope2);
        learnPhaseOffl = (int)(LEARN_PHASE_OFFL * fs);
    }

    /**
     * Online processing of next powerline sample.
     * (Should be called only when there are no artifacts in the input data)
     * @param x Input signal value
     * @return Filtered output signal value
     */
    public double processOnline(double x, State state) {
        // Update info about PL in the state with the estimator
        pliEstimator.processSample(x, state.estimatorState);

        // estimate from estimator and amplitude measurement
        double relevantAmplitude = Math.max(state.pliAmplitude, state.estimatorState.amplHat);
        // Larger amplitudes allow a larger correction step per sample, never above errDeltaMax.
        double errDelta = Math.min(fpladPWL(relevantAmplitude), errDeltaMax);
        // A large gap between tracked and estimated amplitude allows the full step so the filter
        // can catch up.
        if (Math.abs(state.pliAmplitude - state.estimatorState.amplHat) > 300) {
            errDelta = errDeltaMax;
        }
        // update parameter
        if (Math.abs(state.estimatorState.fHat - state.pliFrequency) > 0.05) {
            state.pliFrequency = state.estimatorState.fHat;
            state.a = 2 * Math.cos(2*Math.PI * state.pliFrequency / fs);
            state.aDelayed = 2 * Math.cos(pDelay*2*Math.PI * state.pliFrequency / fs);
        }

        // lowpass
        double xLowPass = lpFilter.processOnline(x, state.lpIIRState);

        // generate new estimate
        final double pl_hat_delayed_orig = state.a*state.pl1Delayed - state.pl2Delayed;
        double pl_hat_delayed;
        // Error between the change of the lowpassed input and the change of the predicted
        // powerline, so any DC offset cancels.
        final double e = xLowPass - pl_hat_delayed_orig -
                state.xLowPass1 + state.pl1Delayed;   // error
        // The correction is clamped to +-errDelta, which limits how fast the estimate follows the
        // input.
        pl_hat_delayed = pl_hat_delayed_orig + Math.max(-errDelta, Math.min(linearFactor * e, errDelta));

        // propagate delayed state
        final double pl_delayed_to_prop = pDelay == 2 ? state.pl2Delayed : state.pl1Delayed;
        double pl_hat_propagated = state.aDelayed * pl_hat_delayed - pl_delayed_to_prop;

        // amplitude correction through lowpass
        pl_hat_propagated = pl_hat_propagated * amplitudeCorrection;

        // state update w/o propagation (output is not recursive)
        if ((state.pl1 > state.pl2 && state.pl1 > pl_hat_propagated) ||
                (state.pl1 < state.pl2 && state.pl1 < pl_hat_propagated)) {
            state.pliAmplitude = Math.abs(state.pl1);
        }

        state.xLowPass1 = xLowPass;
        state.pl2 = state.pl1;
        state.pl1 = pl_hat_propagated;
        state.pl2Delayed = state.pl1Delayed;
        state.pl1Delayed = pl_hat_delayed;

        // Return input minus power line estimate
        return x - pl_hat_propagated;
    }

    /**
     * Offline processing
     * @param inputData Input samples
     * @param outputData Filtered output
     */
    public void processOffline(final ISampleList inputData, final IMutableSampleList outputData) {
        // Simple allocation free circular buffer for 'pDelay = 2' (only previous 4 inputs)
        int nrOfElmnts = inputData.getSampleCount();
        // Long signals keep their first LP_INIT_SAMPLES for a backward run so the forward pass
        // starts with a settled filter.
        int startIdx;
        final boolean tooShortSignal = nrOfElmnts < LP_INIT_SAMPLES;
        if (tooShortSignal) {
            // accept freq and amplitude, reset IIR
            startIdx = 0;
        } else {
            // reset IIR dc offset
            startIdx = LP_INIT_SAMPLES;
        }
        // Backward index at which the delayed pair is captured: 4 samples before startIdx for
        // pDelay 1, 6 for pDelay 2.
        int plDelaySamples = 2 + 2*pDelay;  // desired buffer size
        double[] pl1Temp = new double[4];   // simple buffer to store part of it

        final State state = new State();
        state.reset(pliEstimator.getNominalFrequency(), pliEstimator.getFrequency());

        // prepare temporary storage
        double[] tempVals = new double[LP_INIT_SAMPLES];

        if (!tooShortSignal) {

            // The learn phase runs backwards over at most LEARN_PHASE_OFFL seconds, and over the
            // whole signal if it is shorter.
            final int subMaxIdx = Math.min(learnPhaseOffl, nrOfElmnts) - 1;

            // learn phase in reverse order
            for (int idx = subMaxIdx; idx >= startIdx; --idx) {
                processOnline(inputData.getValue(idx), state);
            }

            // reverse pass 1
            for (int idx = startIdx - 1; idx >= 0; --idx) {
                // get intermediate results
                tempVals[idx] = processOnline(inputData.getValue(idx), state);
                // remember filter state for the forward pass
                if (idx == startIdx - 2) {
                    pl1Temp[0] = state.pl1;
                    pl1Temp[1] = state.pl2;
                }
                if (idx == startIdx - plDelaySamples) {
                    pl1Temp[2] = state.pl1Delayed;
                    pl1Temp[3] = state.pl2Delayed;
                }
            }
            // store values
            state.pl1 = pl1Temp[1];
            state.pl2 = pl1Temp[0];
            state.pl1Delayed = pl1Temp[3];
            state.pl2Delayed = pl1Temp[2];
            // reset filter for forward pass
            state.lpIIRState.setX1(inputData.getValue(0));
            state.lpIIRState.setY1(inputData.getValue(0));
            // Keeps the learned amplitude and frequency while resetting the estimator's internal
            // state.
            state.estimatorState.reset(
                    pliEstimator.getNominalFrequency(), pliEstimator.getFrequency(),
                    state.estimatorState.amplHat,
                    state.estimatorState.fHat);

            // forward pass 1, save initial values from reverse pass
            for (int idx = 0; idx < startIdx; ++idx) {
                pliEstimator.processSample(inputData.getValue(idx), state.estimatorState);
                lpFilter.processOnline(inputData.getValue(idx), state.lpIIRState);
            }
            state.xLowPass1 = state.lpIIRState.getY1();

            // from here online processing without learn phase

            // put first samples as is
            for (int idx = 0; idx < startIdx; ++idx) {
                outputData.setValue(idx, roundDouble2Int(tempVals[idx]));
                outputData.setState(idx, inputData.getState(idx));
            }
        } else {
            // Short signals get no learn phase: filtering starts at index 0 from a reset state.
            startIdx = 0;   // without init
        }

        // forward pass
        for (int idx = startIdx; idx < nrOfElmnts; ++idx) {
            final double val = inputData.getValue(idx);
            outputData.setValue(idx, roundDouble2Int(processOnline(val, state)));
            outputData.setState(idx, inputData.getState(idx));
        }
    }

    /**
     * Reset of input buffer (e.g. after artifact)
     */
    public void reset(State state) {
        state.reset(pliEstimator.getNominalFrequency(), pliEstimator.getFrequency());
    }

    /**
     * Piecewise linear function to calculate filter speed from amplitude
     * @param x Amplitude
     * @return Filter speed parameter (can only be used in a narrow range)
     */
    private double fpladPWL(double x)
    {
        // Amplitudes of pwlLimit1 and above use the second line; negative input is held at the
        // first line's offset.
        if (x >= pwlLimit1) {
            // Poly 2
            return pwlOffset2 + pwlSlope2*x;
        }
        else if (x >= 0) {
            // Poly 1
            return pwlOffset1 + pwlSlope1*x;
        }
        else {
            // Saturation
            return pwlOffset1;
        }
    }

    /**
     * Rounds half away from zero, e.g. 2.5 to 3 and -2.5 to -3.
     */
    private int roundDouble2Int(double x) {
        return (int)(x > 0 ? x+0.5 : x-0.5);
    }

    /**
     * State describing PL status
     */
    public static final class State {
        AlgorithmPLParamEstimator.State estimatorState;
        AlgorithmFirstOrderIIR.FilterState lpIIRState;

        double pliFrequency;  // Frequency in Hz
        double pliAmplitude;  // Amplitude

        double a;   // precalculated 'f'
        double aDelayed;   // precalculated 'f'

        // filter state
        double pl1;    // PL(-1)
        double pl1Delayed;  // PL(-1) delayed
        double pl2;    // PL(-2)
        double pl2Delayed;  // PL(-2) delayed
        double xLowPass1;  // LowPass(-1)

        /**
         * Existing sub-states are reset in place rather than replaced.
         */
        void reset(final double nominalFrequency, final double frequency) {
            if (estimatorState == null) {
                estimatorState = new AlgorithmPLParamEstimator.State(nominalFrequency, frequency);
            } else {
                // Reset frequency estimator
                estimatorState.reset(nominalFrequency, frequency, -1, -1);
            }
            // Reset filter state
            pliFrequency = 0;
            pliAmplitude = 0;
            a = 0;   // precalculated 'f'
            aDelayed = 0;   // precalculated 'f'
            pl1 = 0;
            pl1Delayed = 0;
            pl2 = 0;
            pl2Delayed = 0;
            xLowPass1 = 0;
            if (lpIIRState == null) {
                lpIIRState = new AlgorithmFirstOrderIIR.FilterState();
            } else {
                lpIIRState.reset();
            }
        }

    }

    /*
     * Collected PL parameters
     */
    private enum EParameters {
        PL50HZ_FOR_1KHZ(
                0, 0.05,
                40, 0.2,
                40, 0.2,
                120, 0.4,
                3, 0.8953199062854036),
        PL60HZ_FOR_1KHZ(
                0, 0.05,
                65, 0.3,
                65, 0.3,
                300, 1.0,
                3, 0.9246474720174955),
        PL50HZ_FOR_500HZ(
                0, 0.2,
                45, 0.8,
                425, 4.0,
                800, 6.0,
                8, 0.9709048738376078),
        PL60HZ_FOR_500HZ(
                0, 0.2,
                39, 0.8,
                345, 4.0,
                665, 6.0,
                8, 0.9793200623088705),
        ;

        final double p1x;
        final double p1y;
        final double p2x;
        final double p2y;
        final double p3x;
        final double p3y;
        final double p4x;
        final double p4y;

        final int errorDeltaMax;
        final double linearFactor;

        EParameters(double p1x, double p1y, double p2x, double p2y, double p3x, double p3y, double p4x, double p4y,
                    int errorDeltaMax, double linearFactor) {
            this.p1x = p1x;
            this.p1y = p1y;
            this.p2x = p2x;
            this.p2y = p2y;
            this.p3x = p3x;
            this.p3y = p3y;
            this.p4x = p4x;
            this.p4y = p4y;
            this.errorDeltaMax = errorDeltaMax;
            this.linearFactor = linearFactor;
        }

        /**
         * Only 500/1000 Hz with a 50/60 Hz notch are supported; any other pair throws.
         */
        static EParameters forConfig(SamplingFrequency samplingFrequency, EPowerlineFilter notchFilter) {
            if (Objects.equals(samplingFrequency, SamplingFrequency._1000HZ) && notchFilter == EPowerlineFilter._50HZ_NOTCH) {
                return PL50HZ_FOR_1KHZ;
            }
            if (Objects.equals(samplingFrequency, SamplingFrequency._1000HZ) && notchFilter == EPowerlineFilter._60HZ_NOTCH) {
                return PL60HZ_FOR_1KHZ;
            }
            if (Objects.equals(samplingFrequency, SamplingFrequency._500HZ) && notchFilter == EPowerlineFilter._50HZ_NOTCH) {
                return PL50HZ_FOR_500HZ;
            }
            if (Objects.equals(samplingFrequency, SamplingFrequency._500HZ) && notchFilter == EPowerlineFilter._60HZ_NOTCH) {
                return PL60HZ_FOR_500HZ;
            }
            throw new IllegalArgumentException(String.format("No PL configuration for %f/%s", samplingFrequency.getHertz(), notchFilter));
        }
    }
}
