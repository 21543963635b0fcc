/*
 * Streams the fixed-coefficient powerline algorithm block by block. One
 * AlgorithmTompkins.FilterState per signal holds the filter history between calls, so each
 * signal's blocks must arrive in time order. reset() clears all states to start a new stream.
 * processBlockwise walks the block one sample at a time, filtering every signal at that sample,
 * and then copies markers; processSignalBlockwise filters one signal across the block.
 */
package ch.schiller.ecg.dataprocessor.filter.powerline;

import ch.schiller.ecg.data.sample.IMutableSampleList2D;
import ch.schiller.ecg.data.sample.ISampleList2D;
import ch.schiller.ecg.data.sample.SampleListUtils;
import ch.schiller.ecg.data.sample.meta.EPowerlineFilter;
import ch.schiller.ecg.data.sample.meta.SignalMetaData2D;
import ch.schiller.ecg.dataprocessor.filter.algo.AlgorithmTompkins;
import ch.schiller.ecg.dataprocessor.spi.filter.IOnlineSignalFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * Applies an online powerline filter on the signal input
 */
public final class OnlinePowerlineFilter extends AbstractPowerlineFilter
    implements IOnlineSignalFilter {

  /**
   * Indexed by signal position and sized from the input metadata; new states are used as
   * constructed, without a reset call.
   */
  private final List<AlgorithmTompkins.FilterState> leadStates;

  public OnlinePowerlineFilter(SignalMetaData2D inputMetaData, EPowerlineFilter type) {
    super(inputMetaData, type);
    this.leadStates = new ArrayList<>(inputMetaData.getSignalCount());
    for (int index = 0; index < inputMetaData.getSignalCount(); index++) {
      this.leadStates.add(new AlgorithmTompkins.FilterState());
    }
  }

  @Override
  public void processBlockwise(
      ISampleList2D inputData,
      int inputOffset,
      IMutableSampleList2D outputData,
      int outputOffset,
      int length) {
    checkMetaData(inputData, outputData);
    // Uses the data's own signal count; a count above the number of states throws from
    // leadStates.get.
    int maxSignalIdx = inputData.getSignalCount();

    int inputSampleIdx = inputOffset;
    int outputSampleIdx = outputOffset;
    // Sample-major order: at each sample index every signal is processed before moving on, and
    // each signal reads and updates only its own state.
    while (inputSampleIdx < inputOffset + length) {
      for (int signalIdx = 0; signalIdx < maxSignalIdx; signalIdx++) {
        int value = inputData.getValue(inputSampleIdx, signalIdx);
        outputData.setValue(
            outputSampleIdx,
            signalIdx,
            this.filter.processOnline(value, this.leadStates.get(signalIdx)));
        // The per-sample state passes from input to output unchanged.
        outputData.setState(outputSampleIdx, signalIdx, inputData.getState(inputSampleIdx, signalIdx));
      }
      inputSampleIdx++;
      outputSampleIdx++;
    }
    // Markers for the same range are copied after every signal in the block has been filtered.
    SampleListUtils.copyMarkerValues(inputData, inputOffset, outputData, outputOffset, length);
  }

  @Override
  public void processSignalBlockwise(
      ISampleList2D inputData,
      int inputOffset,
      IMutableSampleList2D outputData,
      int outputOffset,
      int length,
      int signalIdx) {
    // No metadata check runs here; the caller must already have validated the data.
    AlgorithmTompkins.FilterState leadState = this.leadStates.get(signalIdx);
    int inputSampleIdx = inputOffset;
    int outputSampleIdx = outputOffset;
    while (inputSampleIdx < inputOffset + length) {
      int value = inputData.getValue(inputSampleIdx, signalIdx);
      outputData.setValue(
          outputSampleIdx,
          signalIdx,
          this.filter.processOnline(value, leadState));

      outputData.setState(outputSampleIdx, signalIdx, inputData.getState(inputSampleIdx, signalIdx));

      inputSampleIdx++;
      outputSampleIdx++;
    }
  }

  @Override
  public void reset() {
    for (int index = 0; index < this.getInputMetaData().getSignalCount(); index++) {
      // Each state is cleared directly through its own reset rather than through the algorithm,
      // unlike the adaptive variant.
      this.leadStates.get(index).reset();
    }
  }

  @Override
  public String toString() {
    return "OnlinePowerlineFilter{" + "type=" + this.getType() + '}';
  }
}
