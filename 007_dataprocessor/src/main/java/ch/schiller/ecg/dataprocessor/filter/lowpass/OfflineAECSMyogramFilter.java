/*
 * Filters each signal of a 1 kHz recording in two steps. First an STDiagnostic myogram filter
 * writes into a temporary buffer. Then three lowpass stages, held by the base class in
 * fecamFilter, carry the result into the output signal. Markers are copied over once all signals
 * are done, and in-place runs also receive the filter's output metadata.
 */
package ch.schiller.ecg.dataprocessor.filter.lowpass;

import ch.schiller.ecg.data.sample.IMutableSampleList;
import ch.schiller.ecg.data.sample.ISampleList;
import ch.schiller.ecg.data.sample.MutableSampleListView;
import ch.schiller.ecg.data.sample.SampleListUtils;
import ch.schiller.ecg.data.sample.SampleListView;

import java.util.Objects;

/**
 * Combination of myogram filter and lowpass filter.
 * <p>Only signals sampled at 1kHz are supported. The myogram filter output is passed through three cascaded lowpass filter stages.</p>
 */
public final class OfflineAECSMyogramFilter extends AbstractAECSFilter implements ch.schiller.ecg.dataprocessor.spi.filter.IOfflineSignalFilter {
    private final OfflineMyogramFilter myogramFilter;

    public OfflineAECSMyogramFilter(final ch.schiller.ecg.data.sample.meta.SignalMetaData2D inputMetaData) {
        super(inputMetaData);
        // Any other sampling frequency is rejected before the myogram filter is built, so no
        // instance exists for unsupported input.
        if (!Objects.equals(inputMetaData.getSamplingFrequency(), ch.schiller.ecg.data.sample.meta.SamplingFrequency._1000HZ)) {
            throw new UnsupportedOperationException("AECS Myogram filter only supports 1kHz, got " + inputMetaData.getSamplingFrequency());
        }
        myogramFilter = new OfflineMyogramFilter(inputMetaData, EMyogramConfiguration.STDiagnostic);
    }

    @Override
    public boolean supportsInPlaceFiltering() {
        // lowpass filters support in-place filtering
        return true;
    }

    @Override
    public void processOffline(final ch.schiller.ecg.data.sample.ISampleList2D inputData, final ch.schiller.ecg.data.sample.IMutableSampleList2D outputData) {
        checkMetaData(inputData, inputData, supportsInPlaceFiltering());
        // Signals are filtered independently, each through its own temporary buffer.
        for (int signalIdx = 0; signalIdx < inputData.getSignalCount(); signalIdx++) {
            processSignalOffline(inputData, outputData, signalIdx);
        }
        SampleListUtils.copyMarkerValues(inputData, 0, outputData, 0, inputData.getSampleCount());
        // Only an in-place run has its metadata replaced; a separate output list keeps the
        // metadata it already has.
        if (inputData == outputData) {
            outputData.setMetaData(getOutputMetaData());
        }
    }

    @Override
    public void processSignalOffline(final ch.schiller.ecg.data.sample.ISampleList2D inputData, final ch.schiller.ecg.data.sample.IMutableSampleList2D outputData, final int signalIdx) {
        // Temporary buffer sized to the full input sample count and typed with the output signal's
        // metadata; it receives the myogram result.
        final IMutableSampleList tempBuffer = ch.schiller.ecg.data.sample.MutableSampleArray.createFilledSampleArray(outputData.getMetaData().getSignalMetaData(signalIdx), inputData.getSampleCount());
        final ISampleList inputDataView = new SampleListView(inputData, inputData.getMetaData().getSignal(signalIdx));
        myogramFilter.processSignalOffline(inputDataView, tempBuffer);
        final IMutableSampleList outputBuffer = new MutableSampleListView(outputData, outputData.getMetaData().getSignal(signalIdx));
        // The first stage reads the myogram result and writes the output. The next two stages read
        // the previous stage's result from outputBuffer and write back into it, so the output is
        // rewritten in place twice. tempBuffer is passed as the second argument to all three
        // stages.
        fecamFilter[0].processOffline((ISampleList) tempBuffer, (ISampleList) tempBuffer, outputBuffer);
        fecamFilter[1].processOffline((ISampleList) outputBuffer, (ISampleList) tempBuffer, outputBuffer);
        fecamFilter[2].processOffline((ISampleList) outputBuffer, (ISampleList) tempBuffer, outputBuffer);
    }
}
