/*
 * Base class for highpass filters with a chosen cutoff. The constructor looks up a fixed
 * coefficient set for the input's sampling frequency and cutoff, and builds a second-order IIR
 * from it. The predicted output metadata raises the bandwidth's low cutoff to the requested value.
 */
package ch.schiller.ecg.dataprocessor.filter.highpass;

import ch.schiller.ecg.data.sample.meta.ISignalBandwidth;
import ch.schiller.ecg.data.sample.meta.SignalBandwidthFactory;
import ch.schiller.ecg.data.sample.meta.SignalMetaData2D;
import ch.schiller.ecg.dataprocessor.filter.AbstractSignalFilter;
import ch.schiller.ecg.dataprocessor.filter.algo.AlgorithmSecondOrderIIR;

/**
 * A class which allows to configure the highpass cutoff frequency
 */
public abstract class AbstractHighpassFilter extends AbstractSignalFilter {
    final AlgorithmSecondOrderIIR filter;
    final EHighpassFilters highpassConfig;

    public AbstractHighpassFilter(SignalMetaData2D inputMetaData, int hightPassFrequency) {
        // The superclass is built first, so an unsupported frequency pair still throws from this
        // constructor, but only after the output metadata is predicted.
        super(inputMetaData, predictOutputMetaData(inputMetaData, hightPassFrequency));

        //This both checks the sampling frequency as well as the given frequency
        this.highpassConfig = EHighpassFilters.forValues(inputMetaData.getSamplingFrequency(), hightPassFrequency);

        this.filter = new AlgorithmSecondOrderIIR(
                highpassConfig.getA1(),
                highpassConfig.getA2(),
                highpassConfig.getB0(),
                highpassConfig.getB1(),
                highpassConfig.getB2());
    }

    private static SignalMetaData2D predictOutputMetaData(SignalMetaData2D inputMetaData, int hightPassFrequency) {
        ISignalBandwidth inputBandwidth = inputMetaData.getSignalBandwidth();
        ISignalBandwidth outputBandwidth = SignalBandwidthFactory.create(
                inputBandwidth.getBits(),
                Math.max(hightPassFrequency, inputBandwidth.getFilterLowFrequency()),
                inputBandwidth.getFilterHighFrequency());
        return inputMetaData.derive(outputBandwidth);
    }
}
