/*
 * Base class for filters that invert an earlier highpass. It builds a first-order inverse highpass
 * IIR from the input's sampling frequency and recorded low cutoff. It declares an output that is
 * 32 bits wide and has no low cutoff.
 */
package ch.schiller.ecg.dataprocessor.filter.highpass;

import ch.schiller.ecg.data.sample.meta.ISignalBandwidth;
import ch.schiller.ecg.data.sample.meta.SignalBandwidthFactory;
import ch.schiller.ecg.data.sample.meta.SignalMetaData2D;
import ch.schiller.ecg.dataprocessor.filter.AbstractSignalFilter;
import ch.schiller.ecg.dataprocessor.filter.algo.AlgorithmFirstOrderIIR;

public abstract class AbstractInverseHighpassFilter extends AbstractSignalFilter {
    final AlgorithmFirstOrderIIR filter;

    public AbstractInverseHighpassFilter(SignalMetaData2D inputMetaData) {
        super(inputMetaData, predictOutputMetaData(inputMetaData));

        // The integer low cutoff is divided by 1000.0 before use, so a recorded value of 300 is
        // passed as 0.3.
        filter = AlgorithmFirstOrderIIR.createInverseHighPassFilter(inputMetaData.getSamplingFrequency(), inputMetaData.getSignalBandwidth().getFilterLowFrequency() / 1000.0);
    }

    private static SignalMetaData2D predictOutputMetaData(SignalMetaData2D inputMetaData) {
        ISignalBandwidth inputBandwidth = inputMetaData.getSignalBandwidth();
        ISignalBandwidth outputBandwidth = SignalBandwidthFactory.create(
                32, //the filter used results in a 32 bit integer output!
                0,
                inputBandwidth.getFilterHighFrequency());
        return inputMetaData.derive(outputBandwidth);
    }
}
