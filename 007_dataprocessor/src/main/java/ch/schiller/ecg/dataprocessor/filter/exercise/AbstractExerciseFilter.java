/*
 * Shared base of the exercise filters: it creates the one AlgorithmExercise instance that the
 * subclasses run. It hands the superclass output metadata that equals the input metadata with the
 * signal bandwidth set to undefined.
 */
package ch.schiller.ecg.dataprocessor.filter.exercise;

import ch.schiller.ecg.data.sample.meta.SignalBandwidthFactory;
import ch.schiller.ecg.data.sample.meta.SignalMetaData2D;
import ch.schiller.ecg.dataprocessor.filter.AbstractSignalFilter;
import ch.schiller.ecg.dataprocessor.filter.algo.AlgorithmExercise;

public abstract class AbstractExerciseFilter extends AbstractSignalFilter {

  final AlgorithmExercise filter;

  public AbstractExerciseFilter(SignalMetaData2D inputMetaData) {
    super(inputMetaData, predictOutputMetaData(inputMetaData));
    this.filter = new AlgorithmExercise();
  }

  private static SignalMetaData2D predictOutputMetaData(SignalMetaData2D inputMetaData) {
    return inputMetaData.derive(SignalBandwidthFactory.UNDEFINED);
  }

}
