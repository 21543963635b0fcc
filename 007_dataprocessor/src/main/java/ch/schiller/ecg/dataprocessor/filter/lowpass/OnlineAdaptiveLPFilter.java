/*
 * Streams blocks of samples through the superclass's adaptive lowpass filter, keeping a single
 * filter state from call to call. Markers are delayed by the filter's online delay to stay aligned
 * with the output.
 */
package ch.schiller.ecg.dataprocessor.filter.lowpass;

import ch.schiller.ecg.data.sample.IMutableSampleList2D;
import ch.schiller.ecg.data.sample.ISampleList2D;
import ch.schiller.ecg.data.sample.meta.SignalMetaData2D;
import ch.schiller.ecg.dataprocessor.filter.MarkerDelayBuffer;
import ch.schiller.ecg.dataprocessor.spi.filter.IOnlineSignalFilter;

public final class OnlineAdaptiveLPFilter extends AbstractAdaptiveLPFilter implements IOnlineSignalFilter {

    /**
     * One state is built from the metadata and covers all signals together, which is why
     * per-signal processing is rejected.
     */
    private final FilterState filterState;
    private final MarkerDelayBuffer markerDelayBuffer;

    public OnlineAdaptiveLPFilter(SignalMetaData2D inputMetaData) {
        super(inputMetaData);
        filterState = new FilterState(inputMetaData);
        // The marker delay equals the online delay returned by getDelayInSamples.
        markerDelayBuffer = new MarkerDelayBuffer(getDelayInSamples());
    }

    @Override
    public void processBlockwise(ISampleList2D inputData,
                                 int inputOffset,
                                 IMutableSampleList2D outputData,
                                 int outputOffset,
                                 int length) {
        // All signals are filtered in a single call using the shared state.
        processOnline(inputData,
                      inputOffset,
                      outputData,
                      outputOffset,
                      length,
                      filterState,
                      true);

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
        // Per-signal processing is unsupported, so callers must use processBlockwise.
        throw new UnsupportedOperationException();
    }

    @Override
    public void reset() {
        // Both the filter and the marker history are cleared, so the next block starts a new
        // stream.
        filterState.reset();
        markerDelayBuffer.reset();
    }

    public int getDelayInSamples() {
        return super.getOnlineDelayInSamples();
    }
}
