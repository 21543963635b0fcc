/*
 * Wraps an online lowpass filter picked by ELowpassFilterConfig from the input sampling frequency
 * and the requested cutoff. Every interface call is forwarded to that filter unchanged. The
 * wrapper only keeps the cutoff so that toString can report it.
 */
package ch.schiller.ecg.dataprocessor.filter.lowpass;

import ch.schiller.ecg.data.sample.IMutableSampleList2D;
import ch.schiller.ecg.data.sample.ISampleList2D;
import ch.schiller.ecg.data.sample.meta.SignalMetaData2D;
import ch.schiller.ecg.dataprocessor.spi.filter.IOnlineSignalFilter;

public final class OnlineLowpassFilter implements IOnlineSignalFilter {

    private final IOnlineSignalFilter signalFilter;
    private final int lowpassFrequency;

    public OnlineLowpassFilter(SignalMetaData2D inputMetaData, int lowpassFrequency) {
        // The configuration is picked once, in the constructor, from the sampling frequency and
        // cutoff pair.
        ELowpassFilterConfig lowpassConfig = ELowpassFilterConfig.forValues(inputMetaData.getSamplingFrequency(),
                                                                            lowpassFrequency);
        this.lowpassFrequency = lowpassFrequency;
        // All filter state and delay handling live in this delegate, so a reset or a metadata
        // query goes to it.
        signalFilter = lowpassConfig.createOnlineFilter(inputMetaData);
    }

    @Override
    public SignalMetaData2D getInputMetaData() {
        // The metadata comes from the delegate, which also sets the output format.
        return signalFilter.getInputMetaData();
    }

    @Override
    public SignalMetaData2D getOutputMetaData() {
        return signalFilter.getOutputMetaData();
    }

    @Override
    public void setSkipMetaDataCheck(boolean skip) {
        // The skip setting is passed on, so the delegate's own metadata check is the one affected.
        signalFilter.setSkipMetaDataCheck(skip);
    }

    @Override
    public void processBlockwise(ISampleList2D inputData,
                                 int inputOffset,
                                 IMutableSampleList2D outputData,
                                 int outputOffset,
                                 int length) {
        // Block processing, including any marker handling, is done entirely by the delegate.
        signalFilter.processBlockwise(inputData,
                                      inputOffset,
                                      outputData,
                                      outputOffset,
                                      length);
    }

    @Override
    public void processSignalBlockwise(ISampleList2D inputData,
                                       int inputOffset,
                                       IMutableSampleList2D outputData,
                                       int outputOffset,
                                       int length,
                                       int signalIdx) {
        // Per-signal processing is forwarded as well, so it works only if the delegate supports
        // it.
        signalFilter.processSignalBlockwise(inputData,
                                            inputOffset,
                                            outputData,
                                            outputOffset,
                                            length,
                                            signalIdx
        );
    }

    @Override
    public void reset() {
        // Resetting the delegate clears its filter history, so the next block starts a new stream.
        signalFilter.reset();
    }

    @Override
    public String toString() {
        // Only the cutoff appears in the text, not the sampling frequency or the chosen
        // configuration.
        return "OnlineLowpassFilter{" + "LP f=" + lowpassFrequency +
                '}';
    }
}
