/*
 * Table of lowpass filter settings, one constant per filter type and sampling frequency, that
 * turns a requested cut-off into a concrete filter. forValues picks the constant by cut-off and
 * sampling frequency. createOnlineFilter or createOfflineFilter then builds one of two filters.
 * Constants with coefficients get a SecondOrderIIRFilter built from those coefficients, the learn
 * phase and the delay. Constants given only a frequency get a FirstOrderIIRFilter that receives
 * just the cut-off. For the second-order path, predictOutputMetaData lowers the upper bandwidth
 * limit to the cut-off and tags the metadata with the filter type. All fields are final, and each
 * create call builds a new filter instance.
 */
package ch.schiller.ecg.dataprocessor.filter.lowpass;

import ch.schiller.ecg.data.sample.meta.ELowPassFilter;

import java.util.Objects;

/**
 * Configuration settings for lowpass filters.
 */
enum ELowpassFilterConfig {
    /**
     * After the type and sampling frequency, the arguments are in order: cut-off frequency, learn
     * phase samples, delay samples, then a1, a2, b0, b1, b2, which are handed unchanged to
     * AlgorithmSecondOrderIIR.
     */
    Lowpass25HzOn1kHz(ELowPassFilter._25HZ, ch.schiller.ecg.data.sample.meta.SamplingFrequency._1000HZ,
            25, 89, 10,
            -1.778631777824585, 0.800802646665708,
            0.005542717210281, 0.011085434420561, 0.005542717210281),
    Lowpass25HzOn500Hz(ELowPassFilter._25HZ, ch.schiller.ecg.data.sample.meta.SamplingFrequency._500HZ,
            25, 44, 5,
           -1.561018075800718, 0.641351538057563,
           0.020083365564211, 0.040166731128423, 0.020083365564211),
    /**
     * Constants built with only a frequency take the first-order path. Their coefficient,
     * learn-phase and delay fields stay zero and are not used by the create methods.
     */
    Lowpass35HzOn1kHz(ELowPassFilter._35HZ, ch.schiller.ecg.data.sample.meta.SamplingFrequency._1000HZ, 35),
    Lowpass35HzOn500Hz(ELowPassFilter._35HZ, ch.schiller.ecg.data.sample.meta.SamplingFrequency._500HZ, 35),
    Lowpass150HzOn1kHz(ELowPassFilter._150HZ, ch.schiller.ecg.data.sample.meta.SamplingFrequency._1000HZ,
            150, 15, 2,
           -0.747789178258504, 0.272214937925007,
           0.131106439916626, 0.262212879833252, 0.131106439916626),
    Lowpass150HzOn500Hz(ELowPassFilter._150HZ, ch.schiller.ecg.data.sample.meta.SamplingFrequency._500HZ,
            150, 12, 1,
           0.369527377351241, 0.195815712655833,
           0.391335772501769, 0.782671545003537, 0.391335772501769),
    /**
     * There is no 40 entry at 1 kHz, so forValues(_1000HZ, 40) throws.
     */
    Lowpass40HzOn500Hz(ELowPassFilter._40HZ, ch.schiller.ecg.data.sample.meta.SamplingFrequency._500HZ, 40);

    private final ELowPassFilter lowpassFilterType;
    /**
     * Coefficients for the second-order filter; they are zero for first-order constants.
     */
    private final double a1, a2, b0, b1, b2;
    private final int lowPassFrequency;
    private final ch.schiller.ecg.data.sample.meta.SamplingFrequency samplingFrequency;
    /**
     * Passed to SecondOrderIIRFilter as given; they are zero for first-order constants.
     */
    private final int learnPhaseSamples, delaySamples;
    private final boolean secondOrderIIR;

    ELowpassFilterConfig(final ELowPassFilter lowpassFilterType,
                         final ch.schiller.ecg.data.sample.meta.SamplingFrequency samplingFrequency,
                         final int lowpassFrequency) {
        this.lowpassFilterType = lowpassFilterType;
        this.secondOrderIIR = false;
        this.lowPassFrequency = lowpassFrequency;
        this.samplingFrequency = samplingFrequency;
        this.a1 = 0;
        this.a2 = 0;
        this.b0 = 0;
        this.b1 = 0;
        this.b2 = 0;
        this.learnPhaseSamples = 0;
        this.delaySamples = 0;
    }

    ELowpassFilterConfig(final ELowPassFilter lowpassFilterType,
                         final ch.schiller.ecg.data.sample.meta.SamplingFrequency samplingFrequency,
                         final int lowpassFrequency,
                         final int learnPhaseSamples, final int delaySamples,
                         final double a1, final double a2, final double b0, final double b1, final double b2) {
        this.lowpassFilterType = lowpassFilterType;
        this.a1 = a1;
        this.a2 = a2;
        this.b0 = b0;
        this.b1 = b1;
        this.b2 = b2;
        this.secondOrderIIR = true;
        this.lowPassFrequency = lowpassFrequency;
        this.samplingFrequency = samplingFrequency;
        this.learnPhaseSamples = learnPhaseSamples;
        this.delaySamples = delaySamples;
    }

    public ELowPassFilter getLowpassFilterType() {
        return lowpassFilterType;
    }

    public ch.schiller.ecg.data.sample.meta.SamplingFrequency getSamplingFrequency() {
        return samplingFrequency;
    }

    public int getLowPassFrequency() {
        return lowPassFrequency;
    }

    public double getA1() {
        return a1;
    }

    public double getA2() {
        return a2;
    }

    public double getB0() {
        return b0;
    }

    public double getB1() {
        return b1;
    }

    public double getB2() {
        return b2;
    }

    public int getLearnPhaseSamples() {
        return learnPhaseSamples;
    }

    public int getDelaySamples() {
        return delaySamples;
    }

    public boolean isSecondOrderIIR() {
        return secondOrderIIR;
    }

    /**
     * Builds a fresh filter on each call. SecondOrderIIRFilter and FirstOrderIIRFilter each serve
     * both the online and the offline interface. Only the second-order path receives predicted
     * output metadata; the first-order filter gets the input metadata and cut-off alone.
     */
    public ch.schiller.ecg.dataprocessor.spi.filter.IOnlineSignalFilter createOnlineFilter(final ch.schiller.ecg.data.sample.meta.SignalMetaData2D inputMetaData) {
        if (secondOrderIIR) {
            return new ch.schiller.ecg.dataprocessor.filter.SecondOrderIIRFilter(inputMetaData, predictOutputMetaData(inputMetaData),
                    new ch.schiller.ecg.dataprocessor.filter.algo.AlgorithmSecondOrderIIR(a1, a2, b0, b1, b2),
                    learnPhaseSamples, delaySamples);
        }
        return new ch.schiller.ecg.dataprocessor.filter.FirstOrderIIRFilter(inputMetaData, lowPassFrequency, ch.schiller.ecg.dataprocessor.filter.FirstOrderIIRFilter.EFilterType.LOWPASS);
    }

    /**
     * Builds exactly what createOnlineFilter builds, returned under the offline interface, so the
     * two methods must be changed together.
     */
    public ch.schiller.ecg.dataprocessor.spi.filter.IOfflineSignalFilter createOfflineFilter(final ch.schiller.ecg.data.sample.meta.SignalMetaData2D inputMetaData) {
        if (secondOrderIIR) {
            return new ch.schiller.ecg.dataprocessor.filter.SecondOrderIIRFilter(inputMetaData, predictOutputMetaData(inputMetaData),
                new ch.schiller.ecg.dataprocessor.filter.algo.AlgorithmSecondOrderIIR(a1, a2, b0, b1, b2),
                learnPhaseSamples, delaySamples);
        }
        return new ch.schiller.ecg.dataprocessor.filter.FirstOrderIIRFilter(inputMetaData, lowPassFrequency, ch.schiller.ecg.dataprocessor.filter.FirstOrderIIRFilter.EFilterType.LOWPASS);
    }

    /**
     * Keeps the bits and lower limit of the input bandwidth and lowers only the upper limit. The
     * cut-off is multiplied by 1000 before the comparison. For 25 the candidate is 25000, so an
     * input upper limit of 150000 becomes 25000, while an input limit of 20000 stays 20000 because
     * it is already lower.
     */
    private ch.schiller.ecg.data.sample.meta.SignalMetaData2D predictOutputMetaData(final ch.schiller.ecg.data.sample.meta.SignalMetaData2D inputMetaData) {
        final ch.schiller.ecg.data.sample.meta.ISignalBandwidth inputBandwidth = inputMetaData.getSignalBandwidth();
        // reduce upper bandwidth limit to lowpass filter
        final ch.schiller.ecg.data.sample.meta.ISignalBandwidth outputBandwidth =
            ch.schiller.ecg.data.sample.meta.SignalBandwidthFactory.create(inputBandwidth.getBits(),
                inputBandwidth.getFilterLowFrequency(), Math.min(lowPassFrequency * 1000, inputBandwidth.getFilterHighFrequency()));
        // The filter type is added to the metadata first, and the narrowed bandwidth is then
        // applied to that result.
        return inputMetaData.deriveAdditionalInfo(getLowpassFilterType()).derive(outputBandwidth);
    }

    /**
     * Linear search in declaration order that returns the first constant whose cut-off and
     * sampling frequency both match. Because of Objects.equals, a null sampling frequency simply
     * finds no match. With no match, a DataProcessorException names both requested values.
     */
    public static ELowpassFilterConfig forValues(final ch.schiller.ecg.data.sample.meta.SamplingFrequency samplingFrequency, final int lowpassFrequency) {
        for (final ELowpassFilterConfig filter : ELowpassFilterConfig.values()) {
            if (filter.getLowPassFrequency() == lowpassFrequency && Objects.equals(filter.getSamplingFrequency(), samplingFrequency)) {
                return filter;
            }
        }
        throw new ch.schiller.ecg.dataprocessor.spi.DataProcessorException(String.format("No LowPass filter specified for cut off frequency %d and sampling frequency %s",
                lowpassFrequency, samplingFrequency));
    }
}
