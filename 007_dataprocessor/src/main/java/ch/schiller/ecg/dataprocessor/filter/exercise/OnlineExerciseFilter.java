/*
 * Filters streamed blocks with the exercise algorithm and keeps one ExerciseState per lead, so
 * filter history carries over from one call to the next. Each block is filtered lead by lead, and
 * each output sample takes the state of the input sample at the same position. Markers then pass
 * through a MarkerDelayBuffer that is sized to the filter delay. reset() clears the lead states
 * and the marker buffer so that a new stream starts with no history.
 */
package ch.schiller.ecg.dataprocessor.filter.exercise;

import ch.schiller.ecg.data.sample.IMutableSampleList2D;
import ch.schiller.ecg.data.sample.ISampleList2D;
import ch.schiller.ecg.data.sample.meta.SignalMetaData2D;
import ch.schiller.ecg.dataprocessor.filter.MarkerDelayBuffer;
import ch.schiller.ecg.dataprocessor.filter.algo.AlgorithmExercise;
import ch.schiller.ecg.dataprocessor.spi.filter.IOnlineSignalFilter;

import java.util.ArrayList;
import java.util.List;

public final class OnlineExerciseFilter extends AbstractExerciseFilter implements IOnlineSignalFilter {

  /**
   * Indexed by signal index and sized from the constructor metadata, so the signal indices of
   * later inputs must stay below that count.
   */
  private final List<AlgorithmExercise.ExerciseState> leadStates;
  private final MarkerDelayBuffer markerDelayBuffer;

  public OnlineExerciseFilter(SignalMetaData2D inputMetaData, boolean activateHfFilter) {
    super(inputMetaData);

    this.leadStates = new ArrayList<>(inputMetaData.getSignalCount());
    for (int index = 0; index < inputMetaData.getSignalCount(); index++) {
      this.leadStates.add(new AlgorithmExercise.ExerciseState(inputMetaData.getSamplingFrequency(), inputMetaData.getResolution(), activateHfFilter));
    }
    // The marker buffer is sized with the delay the filter reports for the input sampling
    // frequency.
    this.markerDelayBuffer = new MarkerDelayBuffer(getDelayInSamples());
  }

  @Override
  public void processBlockwise(ISampleList2D inputData, int inputOffset, IMutableSampleList2D outputData, int outputOffset, int length) {
    checkMetaData(inputData, outputData);

    for (int signalIdx = 0; signalIdx < inputData.getSignalCount(); signalIdx++) {
      processSignalBlockwise(inputData, inputOffset, outputData, outputOffset, length, signalIdx);
    }

    this.markerDelayBuffer.processMarkers(inputData, inputOffset, outputData, outputOffset, length);
  }

  @Override
  public void processSignalBlockwise(ISampleList2D inputData, int inputOffset, IMutableSampleList2D outputData, int outputOffset, int length, int signalIdx) {
    int inputSampleIdx = inputOffset;
    int outputSampleIdx = outputOffset;
    // Input and output indices advance together, so input sample inputOffset + i goes to
    // outputOffset + i; no index shift is applied here.
    while (inputSampleIdx < inputOffset + length) {
      final int value = inputData.getValue(inputSampleIdx, signalIdx);
      outputData.setValue(outputSampleIdx, signalIdx, this.filter.processOnline(value, this.leadStates.get(signalIdx)));
      outputData.setState(outputSampleIdx, signalIdx, inputData.getState(inputSampleIdx, signalIdx));
      inputSampleIdx++;
      outputSampleIdx++;
    }
  }

  @Override
  public void reset() {
    for (AlgorithmExercise.ExerciseState leadState : leadStates) {
      leadState.reset();
    }
    this.markerDelayBuffer.reset();
  }

  @Override
  public String toString() {
    return "OnlineExerciseFilter";
  }

  /**
   * Computed on each call from the input sampling frequency; the constructor also uses it to size
   * the marker buffer.
   */
  public int getDelayInSamples() {
    return this.filter.getDelayInSamples(this.getInputMetaData().getSamplingFrequency());
  }
}
