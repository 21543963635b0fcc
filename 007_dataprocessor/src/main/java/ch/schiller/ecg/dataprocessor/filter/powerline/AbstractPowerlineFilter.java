/*
 * Shared base for the fixed-coefficient powerline filters. It rejects input that is already
 * powerline-filtered and tags the output metadata with the filter type. It then builds an
 * AlgorithmTompkins from the coefficient row that matches the filter type and the input sampling
 * rate.
 */
package ch.schiller.ecg.dataprocessor.filter.powerline;

import ch.schiller.ecg.data.sample.meta.EPowerlineFilter;
import ch.schiller.ecg.data.sample.meta.SignalMetaData2D;
import ch.schiller.ecg.dataprocessor.filter.AbstractSignalFilter;
import ch.schiller.ecg.dataprocessor.filter.algo.AlgorithmTompkins;
import ch.schiller.ecg.dataprocessor.spi.DataProcessorException;

abstract class AbstractPowerlineFilter extends AbstractSignalFilter {

  private final EPowerlineFilter type;
  /**
   * Built once from the looked-up coefficients and used for every signal; the online subclass
   * keeps one state per signal for it.
   */
  final AlgorithmTompkins filter;

  AbstractPowerlineFilter(
      SignalMetaData2D inputMetaData, EPowerlineFilter type) {

    super(inputMetaData, predictOutputMetaData(inputMetaData, type));
    if (inputMetaData.getPowerlineFilter() != EPowerlineFilter.OFF) {
      throw new DataProcessorException("Input data for PL filter are already PL-filtered");
    }

    this.type = type;

    // Throws DataProcessorException when no row matches, so an unsupported type and rate pair
    // fails at construction rather than during filtering.
    EPowerlineCoefficients coefficients = EPowerlineCoefficients.forValues(type, inputMetaData.getSamplingFrequency());
    this.filter = new AlgorithmTompkins(coefficients.getA(), coefficients.getErrorDelta(), coefficients.getOfflineLearnPhase());
  }


  public EPowerlineFilter getType() {
    return type;
  }

  private static SignalMetaData2D predictOutputMetaData(SignalMetaData2D inputMetaData, EPowerlineFilter type) {
    return inputMetaData.derive(type);
  }
}
