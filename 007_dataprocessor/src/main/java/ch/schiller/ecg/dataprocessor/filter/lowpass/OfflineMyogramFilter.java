/*
 * Runs the myogram lowpass filter over whole recorded signals and compensates its delay, so that
 * each output sample lines up with its input sample. processOffline checks the metadata, filters
 * every signal through processSignalOffline, copies the markers unchanged, and updates the
 * metadata when filtering in place. Each signal goes to a 1 kHz or 500 Hz routine chosen by the
 * input sampling frequency; any other frequency raises DataProcessorException. Each routine starts
 * a fresh filter state at the first sample, filters with a shift of the delay, and fills the tail
 * by feeding the last input sample again and again.
 */
package ch.schiller.ecg.dataprocessor.filter.lowpass;

import ch.schiller.ecg.data.sample.IMutableSampleList;
import ch.schiller.ecg.data.sample.IMutableSampleList2D;
import ch.schiller.ecg.data.sample.ISampleList;
import ch.schiller.ecg.data.sample.ISampleList2D;
import ch.schiller.ecg.data.sample.MutableSampleArray;
import ch.schiller.ecg.data.sample.MutableSampleListView;
import ch.schiller.ecg.data.sample.SampleListUtils;
import ch.schiller.ecg.data.sample.SampleListView;
import ch.schiller.ecg.data.sample.meta.SamplingFrequency;
import ch.schiller.ecg.data.sample.meta.SignalMetaData2D;
import ch.schiller.ecg.dataprocessor.spi.DataProcessorException;
import ch.schiller.ecg.dataprocessor.spi.filter.IOfflineSignalFilter;

import java.util.Objects;

/**
 * Myogram filtering.
 */
public final class OfflineMyogramFilter extends AbstractMyogramFilter implements IOfflineSignalFilter {

    public OfflineMyogramFilter(SignalMetaData2D inputMetaData, EMyogramConfiguration myogram) {
        super(inputMetaData, myogram);
    }

    /**
     * Returning true lets processOffline take the same list as input and output; in that case it
     * updates the list's metadata at the end.
     */
    @Override
    public boolean supportsInPlaceFiltering() {
        return true;
    }

    @Override
    public void processOffline(ISampleList2D inputData, IMutableSampleList2D outputData) {
        checkMetaData(inputData, outputData, supportsInPlaceFiltering());
        for (int signalIdx = 0; signalIdx < inputData.getSignalCount(); signalIdx++) {
            processSignalOffline(inputData, outputData, signalIdx);
        }

        // The markers are copied one to one with no delay, because the filtered samples are
        // already moved back into alignment with the input.
        SampleListUtils.copyMarkerValues(inputData, 0, outputData, 0, inputData.getSampleCount());
        // The metadata is replaced only for in-place filtering, and a separate output list keeps
        // the metadata it has.
        if (inputData == outputData) {
            // set processed metadata
            outputData.setMetaData(getOutputMetaData());
        }
    }

    @Override
    public void processSignalOffline(ISampleList2D inputData, IMutableSampleList2D outputData, int signalIdx) {
        // This early return matters because both frequency routines read sample 0 to start the
        // filter state.
        if (inputData.getSampleCount() == 0) {
            // nothing to be done
            return;
        }

        // The views narrow the 2D lists to one signal over its full length. Both views take the
        // signal metadata from the input.
        SampleListView inputDataView = new SampleListView(inputData,
                                                          inputData.getMetaData().getSignal(signalIdx),
                                                          0,
                                                          inputData.getSampleCount());
        MutableSampleListView outputDataView = new MutableSampleListView(outputData,
                                                                         inputData.getMetaData().getSignal(signalIdx),
                                                                         0,
                                                                         outputData.getSampleCount());
        // Objects.equals also copes with a null frequency, which falls through to the exception.
        if (Objects.equals(getInputMetaData().getSamplingFrequency(), SamplingFrequency._1000HZ)) {
            process1kHzSignalOffline(inputDataView, outputDataView);
        }
        else if (Objects.equals(getInputMetaData().getSamplingFrequency(), SamplingFrequency._500HZ)) {
            process500HzSignalOffline(inputDataView, outputDataView);
        }
        else {
            throw new DataProcessorException("Unsupported sampling frequency " + getInputMetaData().getSamplingFrequency());
        }
    }

    /**
     * This does the same frequency dispatch as the 2D variant, but for single-signal lists, so it
     * needs no views.
     */
    public void processSignalOffline(ISampleList inputData, IMutableSampleList outputData) {
        if (inputData.getSampleCount() == 0) {
            // nothing to be done
            return;
        }

        if (Objects.equals(getInputMetaData().getSamplingFrequency(), SamplingFrequency._1000HZ)) {
            process1kHzSignalOffline(inputData, outputData);
        }
        else if (Objects.equals(getInputMetaData().getSamplingFrequency(), SamplingFrequency._500HZ)) {
            process500HzSignalOffline(inputData, outputData);
        }
        else {
            throw new DataProcessorException("Unsupported sampling frequency " + getInputMetaData().getSamplingFrequency());
        }
    }

    private void process1kHzSignalOffline(ISampleList inputData,
                                          IMutableSampleList outputData) {
        // A new state for each call keeps separate signals and runs from affecting each other.
        // Resetting it to the first value fills the filter history with that level instead of
        // leaving it empty.
        MyogramFilterState leadState = createEmptyLeadState();
        int value = inputData.getValue(0);
        leadState.getState().reset(value);

        // The delay is clamped to the signal length. For example, a delay of 20 on 5 samples
        // becomes 5: the first pass filters all 5 samples and the second pass gets length 0.
        int delay = Math.min(getDelayInSamples(), inputData.getSampleCount());

        // process samples equal or less than filter length, use inputData.value(0) as initial value
        processOnline(inputData, 0, outputData, 0, delay, leadState, 0);

        // process other samples (provide a filter length delay)
        processOnline(inputData, delay, outputData, 0, inputData.getSampleCount() - delay, leadState, 0);

        // push inputData.value(signalLength-1) as end value to outputData
        ISampleList terminationInput = createTerminationInput(inputData);
        // The tail outputs are produced by feeding the last sample one at a time. With 100 samples
        // and a delay of 20, outputs 80 to 99 are written; the first two passes write input 20..99
        // into output 0..79. Math.max keeps the start at 0 when the signal is shorter than the
        // delay.
        for (int outputIdx = Math.max(0, inputData.getSampleCount() - getDelayInSamples());
             outputIdx < inputData.getSampleCount();
             outputIdx++) {
            processOnline(terminationInput, 0, outputData, outputIdx, 1, leadState, 0);
        }
    }

    private void process500HzSignalOffline(ISampleList inputData,
                                           IMutableSampleList outputData) {
        MyogramFilterState state1kHz = createEmptyLeadState();
        int value = inputData.getValue(0);
        state1kHz.getState().reset(value);

        // The delay is halved here, which treats it as counted at twice this sampling rate.
        int delay = Math.min(getDelayInSamples(), inputData.getSampleCount());

        int outIdx;
        // For example, a delay of 8 gives 4 with outIdx 0, and a delay of 7 gives 3 with outIdx 1.
        // The odd case is passed through outIdx as the last processOnline argument.
        if (delay % 2 == 0) {
            // delay is even
            delay/=2;
            outIdx = 0;
        }
        else {
            // delay is odd
            delay = (delay - 1)/2;
            outIdx = 1;
        }
        // The clamp to the output length keeps the priming pass inside the output list.
        delay = Math.min(delay, outputData.getSampleCount());

        // process samples equal or less than filter length, use inputData.value(0) as initial value
        processOnline(inputData, 0, outputData, 0, delay, state1kHz, 0);

        // process other samples (provide a filter length delay)
        processOnline(inputData, delay, outputData, 0, inputData.getSampleCount() - delay, state1kHz, outIdx);

        // push inputData.value(signalLength-1) as end value to outputData
        ISampleList terminationInput = createTerminationInput(inputData);
        // The tail here uses the halved delay. With 100 samples and a halved delay of 4, outputs
        // 96 to 99 come from the repeated last sample.
        for (int outputIdx = Math.max(0, inputData.getSampleCount() - delay);
             outputIdx < inputData.getSampleCount();
             outputIdx++) {
            processOnline(terminationInput, 0, outputData, outputIdx, 1, state1kHz, outIdx);
        }
    }

    /**
     * This builds a one-sample list with the same signal metadata, holding the last value and
     * state. Feeding it repeatedly holds the filter input at the final level.
     */
    private ISampleList createTerminationInput(ISampleList inputData) {
        int lastValueIdx = inputData.getSampleCount() - 1;
        MutableSampleArray endValArray = MutableSampleArray.createFilledSampleArray(inputData.getSignalMetaData(), 1);
        endValArray.setValue(0, inputData.getValue(lastValueIdx));
        endValArray.setState(0, inputData.getState(lastValueIdx));
        return endValArray;
    }
}
