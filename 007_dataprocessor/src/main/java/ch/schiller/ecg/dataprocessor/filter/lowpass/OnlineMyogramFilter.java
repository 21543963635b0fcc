/*
 * Streams signals through the myogram filter block by block, keeping one filter state per signal
 * between calls so that each block continues where the last one ended. processBlockwise filters
 * every signal and then delays the markers to match the filter delay. processSignalBlockwise
 * filters one signal and leaves the markers alone, which is how OnlineAECSMyogramFilter uses it.
 * reset clears every signal state and the marker history.
 */
package ch.schiller.ecg.dataprocessor.filter.lowpass;

import ch.schiller.ecg.data.sample.IMutableSampleList2D;
import ch.schiller.ecg.data.sample.ISampleList2D;
import ch.schiller.ecg.data.sample.meta.SignalMetaData2D;
import ch.schiller.ecg.dataprocessor.filter.MarkerDelayBuffer;
import ch.schiller.ecg.dataprocessor.spi.filter.IOnlineSignalFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * Myogram filtering.
 */
public final class OnlineMyogramFilter extends AbstractMyogramFilter implements IOnlineSignalFilter {

    /**
     * This initializer runs right after the super constructor, so getInputMetaData is already set.
     * The count given here is only the list's starting capacity.
     */
    private final List<MyogramFilterState> leadStates = new ArrayList<>(getInputMetaData().getSignalCount());
    private final MarkerDelayBuffer markerDelayBuffer;

    public OnlineMyogramFilter(SignalMetaData2D inputMetaData, EMyogramConfiguration myogram) {
        super(inputMetaData, myogram);
        // There is one state per signal, and the list index equals the signal index passed to
        // processOnline.
        for (int index = 0; index < getInputMetaData().getSignalCount(); index++) {
            leadStates.add(createEmptyLeadState());
        }

        // Markers are delayed by the filter delay so they stay aligned with the delayed output
        // samples. The delay is counted in 1 kHz steps, so at 500 Hz it covers half as many
        // samples, rounded up as for the sample states.
        markerDelayBuffer = new MarkerDelayBuffer((getDelayInSamples() + upsampleFactor - 1) / upsampleFactor);
    }

    @Override
    public void processBlockwise(ISampleList2D inputData,
                                 int inputOffset,
                                 IMutableSampleList2D outputData,
                                 int outputOffset,
                                 int length) {
        // The signal count comes from the input list and indexes leadStates, so it must not be
        // larger than the count in the metadata.
        int maxSignalIdx = inputData.getSignalCount();
        for (int signalIdx = 0; signalIdx < maxSignalIdx; signalIdx++) {
            processOnline(inputData,
                          inputOffset,
                          outputData,
                          outputOffset,
                          length,
                          signalIdx,
                          leadStates.get(signalIdx));
        }

        // process markers
        markerDelayBuffer.processMarkers(inputData, inputOffset, outputData, outputOffset, length);
    }

    @Override
    public void processSignalBlockwise(ISampleList2D inputData,
                                       int inputOffset,
                                       IMutableSampleList2D outputData,
                                       int outputOffset,
                                       int length,
                                       int signalIdx) {
        // Markers are not touched here, so a caller using only this method handles them itself.
        processOnline(inputData,
                      inputOffset,
                      outputData,
                      outputOffset,
                      length,
                      signalIdx,
                      leadStates.get(signalIdx));
    }

    @Override
    public void reset() {
        // Clearing the states and the markers together keeps the markers aligned with the filtered
        // samples of the next stream.
        leadStates.forEach(MyogramFilterState::reset);
        markerDelayBuffer.reset();
    }
}
