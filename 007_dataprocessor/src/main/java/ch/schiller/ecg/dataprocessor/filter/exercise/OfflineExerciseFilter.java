/*
 * Filters a whole recording one lead at a time with the exercise algorithm and removes the filter
 * delay from the result. Each lead gets a fresh ExerciseState, which is first primed to find a
 * starting baseline. The lead is then filtered forward, and each output is written delay samples
 * earlier. After all leads, an in-place call replaces the list's metadata, while a separate output
 * list receives the input's markers instead.
 */
package ch.schiller.ecg.dataprocessor.filter.exercise;

import ch.schiller.ecg.data.sample.IMutableSampleList2D;
import ch.schiller.ecg.data.sample.ISampleList2D;
import ch.schiller.ecg.data.sample.SampleListUtils;
import ch.schiller.ecg.data.sample.meta.SignalMetaData2D;
import ch.schiller.ecg.dataprocessor.filter.algo.AlgorithmExercise;
import ch.schiller.ecg.dataprocessor.spi.filter.IOfflineSignalFilter;

public class OfflineExerciseFilter extends AbstractExerciseFilter implements IOfflineSignalFilter {

  private final boolean activateHfFilter;

  public OfflineExerciseFilter(SignalMetaData2D inputMetaData, boolean activateHfFilter) {
    super(inputMetaData);
    this.activateHfFilter = activateHfFilter;
  }

  @Override
  public void processOffline(ISampleList2D inputData, IMutableSampleList2D outputData) {
    checkMetaData(inputData, outputData, this.supportsInPlaceFiltering());

    for (int signalIdx = 0; signalIdx < inputData.getSignalCount(); signalIdx++) {
      processSignalOffline(inputData, outputData, signalIdx);
    }

    if (inputData == outputData) {
      outputData.setMetaData(this.getOutputMetaData());
    } else {
      SampleListUtils.copyMarkerValues(inputData, 0, outputData, 0, inputData.getSampleCount());
    }
  }

  @Override
  public void processSignalOffline(ISampleList2D inputData, IMutableSampleList2D outputData, final int signalIdx) {
    // A new state for each call and each lead, so no filter history carries over between leads or
    // recordings.
    final AlgorithmExercise.ExerciseState state = new AlgorithmExercise.ExerciseState(this.getInputMetaData().getSamplingFrequency(), this.getInputMetaData().getResolution(), activateHfFilter);
    final int delay = this.filter.getDelayInSamples(this.getInputMetaData().getSamplingFrequency());

    /* estimate initial offset based on first 2*delay values */
    for (int cnt = Math.min(2 * delay - 1, inputData.getSampleCount() - 1); cnt >= 0; cnt--) {
      // The first 2*delay samples are fed newest to oldest; with delay 3 this is indices 5 down to
      // 0. A shorter input feeds all of its samples, and an empty input or a delay of 0 skips the
      // loop.
      this.filter.processOnline(inputData.getValue(cnt, signalIdx), state);
    }

    /* use baseline determined from first samples as inital baseline */
    int iniVal = state.getCurrentBaseline();
    // Of the primed state only the baseline is kept; it seeds the forward pass.
    state.reset();
    state.dcInitialization(iniVal);

    /* filter as usual */
    for (int cnt = 0; cnt < inputData.getSampleCount() + delay; cnt++) {
      int inputValue;
      if (cnt < inputData.getSampleCount()) {
        inputValue = inputData.getValue(cnt, signalIdx);
      } else {
        // Past the end, the current baseline is fed as padding so that the last delay samples
        // still come out of the filter.
        inputValue = state.getCurrentBaseline();
      }
      int outputValue = this.filter.processOnline(inputValue, state);
      // Output trails input by delay: with delay 3 and 10 samples, cnt 3..12 writes indices 0..9.
      // Because every write lands behind the read position, in-place filtering never overwrites
      // input that has not been read yet.
      if (delay <= cnt) {
        byte sampleState = inputData.getState(cnt - delay, signalIdx);
        outputData.set(cnt - delay, signalIdx, outputValue, sampleState);
      }
    }
  }

  @Override
  public boolean supportsInPlaceFiltering() {
    return true;
  }
}
