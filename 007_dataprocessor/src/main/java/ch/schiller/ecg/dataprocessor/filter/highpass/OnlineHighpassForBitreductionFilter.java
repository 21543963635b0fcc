/*
 * Applies a highpass stage to each signal of a 2D sample list separately. It keeps one
 * HighpassForBitreductionFilter per signal, so each signal carries its own state from block to
 * block. The output metadata is fixed in the constructor before any sample is seen.
 * processBlockwise runs every signal's filter over the block and then copies the marker values.
 * processSignalBlockwise handles one signal and copies no markers, and reset and recenter are
 * passed on to every per-signal filter.
 */
package ch.schiller.ecg.dataprocessor.filter.highpass;

import ch.schiller.ecg.data.sample.IMutableSampleList2D;
import ch.schiller.ecg.data.sample.ISampleList2D;
import ch.schiller.ecg.data.sample.SampleListUtils;
import ch.schiller.ecg.data.sample.meta.ISignalBandwidth;
import ch.schiller.ecg.data.sample.meta.SignalBandwidthFactory;
import ch.schiller.ecg.data.sample.meta.SignalMetaData2D;
import ch.schiller.ecg.dataprocessor.filter.AbstractSignalFilter;
import ch.schiller.ecg.dataprocessor.spi.filter.IOnlineSignalFilter;

import java.util.ArrayList;
import java.util.List;

public final class OnlineHighpassForBitreductionFilter extends AbstractSignalFilter implements IOnlineSignalFilter {

    /**
     * Holds one filter per input signal, looked up by signal index; the list size is fixed at
     * construction.
     */
    private final List<HighpassForBitreductionFilter> filter;

    public OnlineHighpassForBitreductionFilter(SignalMetaData2D inputMetaData, boolean bitReduction) {
        super(inputMetaData, predictOutputMetaData(inputMetaData, bitReduction));

        filter = new ArrayList<>(inputMetaData.getSignalCount());
        for (int signalIdx = 0; signalIdx < inputMetaData.getSignalCount(); signalIdx++) {
            filter.add(new HighpassForBitreductionFilter(inputMetaData, bitReduction));
        }
    }

    private static SignalMetaData2D predictOutputMetaData(SignalMetaData2D inputMetaData, boolean bitReduction) {
        final ISignalBandwidth inputBandwidth = inputMetaData.getSignalBandwidth();
        // With bitReduction the output is declared as 16 bits whatever the input bit count;
        // without it the input bit count passes through.
        final int bits = bitReduction ? 16 : inputBandwidth.getBits();
        // The lower band edge is replaced by the constant 50 for any input, while the upper edge
        // is carried over unchanged.
        final int bandwidthLower = 50;
        final int bandwidthHigher = inputBandwidth.getFilterHighFrequency();

        return inputMetaData.derive(SignalBandwidthFactory.create(bits, bandwidthLower, bandwidthHigher));
    }

    @Override
    public void processBlockwise(ISampleList2D inputData, int inputOffset, IMutableSampleList2D outputData, int outputOffset, int length) {
        // The loop bound comes from the data rather than the filter list, so the data must not
        // hold more signals than the metadata given at construction.
        final int maxIdx = inputData.getSignalCount();
        for (int signalIdx = 0; signalIdx < maxIdx; signalIdx++) {
            filter.get(signalIdx)
                    .processOnline(inputData, inputOffset, outputData, outputOffset, length, signalIdx);
        }

        // Copy marker values to output vector
        SampleListUtils.copyMarkerValues(inputData, inputOffset, outputData, outputOffset, length);
    }

    @Override
    public void processSignalBlockwise(ISampleList2D inputData, int inputOffset, IMutableSampleList2D outputData, int outputOffset, int length, int signalIdx) {
        // Unlike processBlockwise, this copies no marker values; the caller must handle them.
        filter.get(signalIdx).processOnline(inputData, inputOffset, outputData, outputOffset, length, signalIdx);
    }

    @Override
    public void reset() {
        // Clears the state of every per-signal filter; recenter below is a separate operation
        // forwarded in the same way.
        filter.forEach(HighpassForBitreductionFilter::resetStates);
    }

    public void recenter() {
        filter.forEach(HighpassForBitreductionFilter::recenter);
    }
}
