/*
 * Streams the adaptive powerline algorithm block by block, so a recording can arrive in pieces.
 * Each signal keeps its own AlgorithmAdaptivePL.State, which the constructor creates and resets
 * and which carries over from one block to the next. A signal's blocks must therefore be fed in
 * time order, and reset() reinitialises every state to start a new stream. processBlockwise
 * filters each signal's whole block in turn and then copies markers.
 */
package ch.schiller.ecg.dataprocessor.filter.powerline;

import ch.schiller.ecg.data.sample.IMutableSampleList2D;
import ch.schiller.ecg.data.sample.ISampleList2D;
import ch.schiller.ecg.data.sample.SampleListUtils;
import ch.schiller.ecg.data.sample.meta.EPowerlineFilter;
import ch.schiller.ecg.data.sample.meta.SignalMetaData2D;
import ch.schiller.ecg.dataprocessor.filter.algo.AlgorithmAdaptivePL;
import ch.schiller.ecg.dataprocessor.spi.filter.IOnlineSignalFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * Applies an online powerline filter on the signal input
 */
public final class OnlineAdaptivePowerlineFilter extends AbstractAdaptivePowerlineFilter
    implements IOnlineSignalFilter {

  /**
   * One state per signal, indexed by signal position and sized from the input metadata at
   * construction.
   */
  private final List<AlgorithmAdaptivePL.State> leadStates;

  public OnlineAdaptivePowerlineFilter(SignalMetaData2D inputMetaData, EPowerlineFilter type) {
    super(inputMetaData, type);
    this.leadStates = new ArrayList<>(inputMetaData.getSignalCount());
    for (int index = 0; index < inputMetaData.getSignalCount(); index++) {
      AlgorithmAdaptivePL.State state = new AlgorithmAdaptivePL.State();
      // Each fresh state is reset through the algorithm before its first use.
      adaptivePLAlgorithm.reset(state);
      this.leadStates.add(state);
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
    // Loops over the data's own signal count; data with more signals than there are states makes
    // leadStates.get throw.
    int maxSignalIdx = inputData.getSignalCount();

    for (int signalIdx = 0; signalIdx < maxSignalIdx; signalIdx++) {
      this.processSignalBlockwise(
          inputData, inputOffset, outputData, outputOffset, length, signalIdx);
    }

    // Markers for the block are copied only after every signal in it has been written.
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
    // No metadata check runs here; signalIdx must be below the number of states.
    AlgorithmAdaptivePL.State leadState = this.leadStates.get(signalIdx);
    int inputSampleIdx = inputOffset;
    int outputSampleIdx = outputOffset;
    while (inputSampleIdx < inputOffset + length) {
      int value = inputData.getValue(inputSampleIdx, signalIdx);
      // The algorithm returns a double, and Math.round yields a long that is cast to int, so 12.5
      // becomes 13 and -12.5 becomes -12.
      outputData.setValue(
          outputSampleIdx,
          signalIdx,
          (int) Math.round(this.adaptivePLAlgorithm.processOnline(value, leadState)));

      // The per-sample state passes from input to output unchanged.
      outputData.setState(outputSampleIdx, signalIdx, inputData.getState(inputSampleIdx, signalIdx));

      inputSampleIdx++;
      outputSampleIdx++;
    }
  }

  @Override
  public void reset() {
    for (int index = 0; index < this.getInputMetaData().getSignalCount(); index++) {
      adaptivePLAlgorithm.reset(this.leadStates.get(index));
    }
  }

  @Override
  public String toString() {
    return "OnlineAdaptivePowerlineFilter{" + "type=" + this.getType() + '}';
  }
}
