package ch.schiller.ecg.dataprocessor.filter;

import ch.schiller.ecg.data.sample.IMutableSampleList2D;
import ch.schiller.ecg.data.sample.ISampleList2D;
import ch.schiller.ecg.data.sample.SampleListUtils;
import ch.schiller.ecg.data.sample.meta.ISignalBandwidth;
import ch.schiller.ecg.data.sample.meta.SignalBandwidthFactory;
import ch.schiller.ecg.data.sample.meta.SignalMetaData2D;
import ch.schiller.ecg.dataprocessor.filter.algo.AlgorithmFirstOrderIIR;
import ch.schiller.ecg.dataprocessor.spi.filter.IOfflineSignalFilter;
import ch.schiller.ecg.dataprocessor.spi.filter.IOnlineSignalFilter;

import java.util.ArrayList;
import java.util.List;

import static java.lang.Math.PI;
import static java.lang.Math.abs;
import static java.lang.Math.acos;
import static java.lang.Math.cos;
import static java.lang.Math.log10;
import static java.lang.Math.max;
import static java.lang.Math.min;
import static java.lang.Math.round;

/**
 * Implements a 1. order IIR filter for high-pass and low-pass filtering.
 */
public final class FirstOrderIIRFilter extends AbstractSignalFilter implements IOnlineSignalFilter, IOfflineSignalFilter {

    public enum EFilterType {
        HIGHPASS,
        LOWPASS
    }

    // Limits of the computed filter impulse response length.
    public static final int F1OIIRD_MAX_IMPZLENGTH = 20000;
    public static final int F1OIIRD_MIN_IMPZLENGTH = 2;


    private final AlgorithmFirstOrderIIR algorithm;
    private final List<AlgorithmFirstOrderIIR.FilterState> leadStates;

    private final int learnPhaseSamples;
    private final int delaySamples;


    /**
     * Creates a new FirstOrderIIRFilter instance with the given parameters.
     * @param inputMetaData meta data of the signal to filter
     * @param cutOffFrequency cutOff frequency of the filter
     * @param filterType type of the filter
     */
    public FirstOrderIIRFilter(SignalMetaData2D inputMetaData, double cutOffFrequency, EFilterType filterType) {
        super(inputMetaData, predictOutputMetaData(inputMetaData, cutOffFrequency, filterType));
        // The filter coefficients depend on the input sampling frequency as well as the cut-off
        // frequency.
        algorithm = filterType == EFilterType.HIGHPASS
                ? AlgorithmFirstOrderIIR.createHighPassFilter(inputMetaData.getSamplingFrequency(), cutOffFrequency)
                : AlgorithmFirstOrderIIR.createLowPassFilter(inputMetaData.getSamplingFrequency(), cutOffFrequency);
        leadStates = createEmptyLeadStates();

        // The learn phase covers the impulse response until it decays below 5e-5, clamped to
        // 2..20000 samples.
        learnPhaseSamples = calcImpzLength(algorithm.getA1(), 5e-5);
        // The delay is derived from the same pole a1, so both values follow the chosen cut-off
        // frequency.
        delaySamples = calcDelaySamples(algorithm.getA1(), filterType);
    }

    /**
     * Creates a new FirstOrderIIRFilter instance with the given parameters.
     * @param inputMetaData meta data of the signal to filter
     * @param outputMetaData meta data of the filtered signal
     * @param filter the filter algorithm to use
     * @param learnPhaseSamples number of samples used to let the filter settle in offline processing
     * @param delaySamples delay of the filter in samples
     */
    public FirstOrderIIRFilter(SignalMetaData2D inputMetaData, SignalMetaData2D outputMetaData, AlgorithmFirstOrderIIR filter, int learnPhaseSamples, int delaySamples) {
        super(inputMetaData, outputMetaData);
        this.algorithm = filter;
        leadStates = createEmptyLeadStates();

        this.learnPhaseSamples = learnPhaseSamples;
        this.delaySamples = delaySamples;
    }


    private static SignalMetaData2D predictOutputMetaData(SignalMetaData2D inputMetaData, double cutOffFrequency, EFilterType filterType) {
        ISignalBandwidth inputBandwidth = inputMetaData.getSignalBandwidth();
        switch (filterType) {
            case HIGHPASS:
                return inputMetaData.derive(
                        SignalBandwidthFactory.create(
                                inputBandwidth.getBits(),
                                /* Cut-off frequency scaled by 1000. */
                                (int) (cutOffFrequency * 1000),
                                inputBandwidth.getFilterHighFrequency()));
            case LOWPASS:
                return inputMetaData.derive(
                        SignalBandwidthFactory.create(
                                inputBandwidth.getBits(),
                                inputBandwidth.getFilterLowFrequency(),
                                /* Cut-off frequency scaled by 1000. */
                                (int) (cutOffFrequency * 1000)
                        ));
            default:
                throw new UnsupportedOperationException(String.format("Filter type %s not supported", filterType));
        }
    }

    /**
     * One state per signal, so each lead keeps its own filter history across online blocks.
     */
    private List<AlgorithmFirstOrderIIR.FilterState> createEmptyLeadStates() {
        List<AlgorithmFirstOrderIIR.FilterState> states = new ArrayList<>(inputMetaData.getSignalCount());

        for (int index = 0; index < inputMetaData.getSignalCount(); index++) {
            states.add(new AlgorithmFirstOrderIIR.FilterState());
        }

        return states;
    }


    @Override
    public void processBlockwise(ISampleList2D inputData, int inputOffset, IMutableSampleList2D outputData, int outputOffset, int length) {

        int inputSampleIdx = inputOffset;
        int outputSampleIdx = outputOffset;

        while (inputSampleIdx < inputOffset + length) {
            int maxSignalIdx = inputData.getSignalCount();
            for (int signalIdx = 0; signalIdx < maxSignalIdx; signalIdx++) {
                int value = inputData.getValue(inputSampleIdx, signalIdx);
                // The state is fetched per signal, so interleaving signals sample by sample does
                // not mix their histories.
                outputData.setValue(outputSampleIdx, signalIdx, algorithm.processOnline(value, leadStates.get(signalIdx)));
                outputData.setState(outputSampleIdx, signalIdx, inputData.getState(inputSampleIdx, signalIdx));
            }

            inputSampleIdx++;
            outputSampleIdx++;
        }

        // Markers pass through without delay, unlike the sample values, which carry the filter
        // delay.
        SampleListUtils.copyMarkerValues(inputData, inputOffset, outputData, outputOffset, length);
    }

    @Override
    public void processSignalBlockwise(ISampleList2D inputData, int inputOffset, IMutableSampleList2D outputData, int outputOffset, int length, int signalIdx) {
        AlgorithmFirstOrderIIR.FilterState leadState = leadStates.get(signalIdx);

        int inputSampleIdx = inputOffset;
        int outputSampleIdx = outputOffset;

        while (inputSampleIdx < inputOffset + length) {
            int value = inputData.getValue(inputSampleIdx, signalIdx);
            outputData.setValue(outputSampleIdx, signalIdx, algorithm.processOnline(value, leadState));
            outputData.setState(outputSampleIdx, signalIdx, inputData.getState(inputSampleIdx, signalIdx));

            inputSampleIdx++;
            outputSampleIdx++;
        }
    }

    @Override
    public void processOffline(ISampleList2D inputData, IMutableSampleList2D outputData) {
        checkMetaData(inputData, outputData);

        for (int signalIdx = 0; signalIdx < inputData.getMetaData().getSignalCount(); signalIdx++) {
            processSignalOffline(inputData, outputData, signalIdx);
        }

        SampleListUtils.copyMarkerValues(inputData, 0, outputData, 0, inputData.getSampleCount());
    }

    @Override
    public void processSignalOffline(ISampleList2D inputData, IMutableSampleList2D outputData, int signalIdx) {
        checkMetaData(inputData, outputData);
        // A fresh state is used, so offline runs never disturb or depend on the online lead
        // states.
        AlgorithmFirstOrderIIR.FilterState state = new AlgorithmFirstOrderIIR.FilterState();


        // Let the filter settle by running over the leading samples in reverse order.
        for (int inputSampleIdx = Math.min(learnPhaseSamples, inputData.getSampleCount()) - 1; inputSampleIdx > 0; inputSampleIdx--) {
            int value = inputData.getValue(inputSampleIdx, signalIdx);
            algorithm.processOnline(value, state);
        }

        int delay = Math.min(delaySamples, inputData.getSampleCount());

        // Run initial value to reach the estimated delay, without writing the output value.
        for (int inputSampleIdx = 0; inputSampleIdx < delay; inputSampleIdx++) {
            int value = inputData.getValue(inputSampleIdx, signalIdx);
            algorithm.processOnline(value, state);
        }

        // Filter the input sample list and store into output sample list.
        int inputSampleIdx = delay;
        int outputSampleIdx = 0;

        while (inputSampleIdx < inputData.getSampleCount()) {
            int value = inputData.getValue(inputSampleIdx, signalIdx);
            outputData.setValue(outputSampleIdx, signalIdx, algorithm.processOnline(value, state));
            outputData.setState(outputSampleIdx, signalIdx, inputData.getState(inputSampleIdx, signalIdx));

            inputSampleIdx++;
            outputSampleIdx++;
        }

        // Run currently last value to "complete" the back end of the sample list.
        for (int index = inputData.getSampleCount() - delay; index < inputData.getSampleCount(); index++) {
            int value = inputData.getValue(inputData.getSampleCount() - 1, signalIdx);
            outputData.setValue(index, signalIdx, algorithm.processOnline(value, state));
            outputData.setState(index, signalIdx, inputData.getState(inputData.getSampleCount() - 1, signalIdx));
        }
    }

    @Override
    public void reset() {
        for (AlgorithmFirstOrderIIR.FilterState leadState : leadStates) {
            leadState.reset();
        }
    }


    /**
     * Function to compute number of samples for impulse response of filter.
     * Computation is based on the recursive filter pole location. Result is at
     * least F1OIIRD_MIN_IMPZLENGTH samples and at most F1OIIRD_MAX_IMPZLENGTH
     * samples long (e.g. for a filter frequency close to zero Hz the impulse
     * response length is limited to F1OIIRD_MAX_IMPZLENGTH).
     *
     * @param a1        Filter coefficient for the y[n-1] term in the Difference equation of the filter
     * @param tolerance Tolerance of the impulse response
     * @return the estimated impulse response length.
     */
    public static int calcImpzLength(double a1, double tolerance) {
        double n;

        /* Set impulse response length to max. if a1 too large (i.e. filter
         * frequency too low or zero) */
        if (a1 == 0) {
            n = F1OIIRD_MIN_IMPZLENGTH;
        } else if (abs(a1) >= 1 || tolerance <= 0) {
            n = F1OIIRD_MAX_IMPZLENGTH;
        } else {
            // Solves |a1|^n = tolerance; for example a1 = 0.9 and tolerance 5e-5 give n ≈ 94.
            n = log10(tolerance) / log10(abs(a1));
            n = min(n, F1OIIRD_MAX_IMPZLENGTH);
            n = max(n, F1OIIRD_MIN_IMPZLENGTH);
        }

        return (int) round(n);
    }

    /**
     * Computation of the delay (number of samples) based on the frequency
     * response of the filter, evaluated at a quarter of the normalized
     * filter frequency range.
     *
     * @param a1 the a1 term of the IIR filter
     * @param ft the filter type
     *
     * @return the computed delay for a1
     */
    public static int calcDelaySamples(double a1, EFilterType ft) {
        double wn;
        double wnRel;

        wn = calcWn(a1);

        if (ft == EFilterType.HIGHPASS) {
            // For HPF: use W values wnRel = mapped{W/4, Wn} to the interval [1, Wn]
            wnRel = 1 - (1 - wn) / 4;
        } else {
            // For LPF: use W values wnRel = [W/4, W]
            wnRel = wn / 4;
        }

        // Squared magnitude of the denominator 1 + a1·e^{-jw}, evaluated at wnRel·π.
        double den = a1 * a1 + 2 * a1 * cos(wnRel * PI) + 1;

        // Clamp to a minimum value to prevent division by zero
        den = max(den, 1e-6);
        // Group delay of the pole term plus half a sample; negative results are clamped to 0
        // below.
        double delay = -(a1 * (a1 + cos(wnRel * PI))) / den + 0.5;

        delay = max(delay, 0);
        return (int) round(delay);
    }

    /**
     * Returns a frequency normalised to [0,1], where 1 is the Nyquist frequency; the acos argument
     * stays in [-1,1] for any real a1.
     */
    private static double calcWn(double a1) {
        return acos(-2 * a1 / (a1 * a1 + 1)) / PI;
    }

}
