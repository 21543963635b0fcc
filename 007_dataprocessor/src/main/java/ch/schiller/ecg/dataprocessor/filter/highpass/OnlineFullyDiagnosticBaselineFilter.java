/*
 * Streaming form of the fully diagnostic baseline filter, where blocks arrive in order. Each
 * signal keeps its own FilterState across calls, so consecutive blocks are filtered as one
 * continuous stream. Marker values pass through a MarkerDelayBuffer sized to the filter delay,
 * which keeps them in step with the delayed samples. reset clears every per-signal state and the
 * marker buffer.
 */
package ch.schiller.ecg.dataprocessor.filter.highpass;

import ch.schiller.ecg.data.sample.IMutableSampleList2D;
import ch.schiller.ecg.data.sample.ISampleList2D;
import ch.schiller.ecg.data.sample.meta.SignalMetaData2D;
import ch.schiller.ecg.dataprocessor.filter.MarkerDelayBuffer;
import ch.schiller.ecg.dataprocessor.spi.filter.IOnlineSignalFilter;

import java.util.ArrayList;
import java.util.List;

public final class OnlineFullyDiagnosticBaselineFilter extends AbstractFullyDiagnosticBaselineFilter implements
    IOnlineSignalFilter {
  private final List<FilterState> leadStates;
  private final MarkerDelayBuffer markerDelayBuffer;

  public OnlineFullyDiagnosticBaselineFilter(final SignalMetaData2D inputMetaData) {
    super(inputMetaData);
    // One state per signal, looked up by signal index. A list with more signals than this metadata
    // would therefore fail on the state lookup.
    this.leadStates = new ArrayList<>(inputMetaData.getSignalCount());
    for (int signalIdx = 0; signalIdx < inputMetaData.getSignalCount(); ++signalIdx) {
      leadStates.add(new FilterState(getDelayInSamples(), getWindowSizes()));
    }
    this.markerDelayBuffer = new MarkerDelayBuffer(getDelayInSamples());
  }

  @Override
  public void processBlockwise(final ISampleList2D inputData, final int inputOffset,
                               final IMutableSampleList2D outputData, final int outputOffset, final int length) {
    final int maxSignalIdx = inputData.getSignalCount();
    for (int signalIdx = 0; signalIdx < maxSignalIdx; ++signalIdx) {
      processOnline(inputData, inputOffset, outputData, outputOffset, signalIdx, length, this.leadStates.get(signalIdx));
    }
    // Markers are delayed only here; processSignalBlockwise leaves them untouched.
    markerDelayBuffer.processMarkers(inputData, inputOffset, outputData, outputOffset, length);
  }

  @Override
  public void processSignalBlockwise(final ISampleList2D inputData, final int inputOffset,
                                     final IMutableSampleList2D outputData, final int outputOffset, final int length,
                                     final int signalIdx) {
    processOnline(inputData, inputOffset, outputData, outputOffset, signalIdx, length, this.leadStates.get(signalIdx));
  }


  @Override
  public void reset() {
    // Resetting starts the next block as a new stream.
    this.leadStates.forEach(state -> state.reset());
    markerDelayBuffer.reset();
  }
}
