/*
 * Shared base for the adaptive powerline filters. It rejects input that is already
 * powerline-filtered or sampled at a rate other than 1000 or 500 Hz. It derives the output
 * metadata by tagging the input metadata with the filter type. It also builds a single
 * AlgorithmAdaptivePL, which the offline and online subclasses drive in their own ways.
 */
package ch.schiller.ecg.dataprocessor.filter.powerline;

import ch.schiller.ecg.data.sample.meta.EPowerlineFilter;
import ch.schiller.ecg.data.sample.meta.SamplingFrequency;
import ch.schiller.ecg.data.sample.meta.SignalMetaData2D;
import ch.schiller.ecg.dataprocessor.filter.AbstractSignalFilter;
import ch.schiller.ecg.dataprocessor.filter.algo.AlgorithmAdaptivePL;
import ch.schiller.ecg.dataprocessor.spi.DataProcessorException;

import java.util.Objects;

public abstract class AbstractAdaptivePowerlineFilter extends AbstractSignalFilter {

  private final EPowerlineFilter type;
  /**
   * Package-visible so subclasses call it directly; built once per filter and used for every
   * signal, while the online subclass keeps per-signal state beside it.
   */
  final AlgorithmAdaptivePL adaptivePLAlgorithm;

  AbstractAdaptivePowerlineFilter(
      SignalMetaData2D inputMetaData, EPowerlineFilter type) {

    // The output metadata is derived before the checks below because the super call must come
    // first; a rejected input still throws before the object can be used.
    super(inputMetaData, predictOutputMetaData(inputMetaData, type));
    if (inputMetaData.getPowerlineFilter() != EPowerlineFilter.OFF) {
      throw new DataProcessorException("Input data for PL filter are already PL-filtered");
    }
    // Only 1000 Hz and 500 Hz pass; any other rate, including a null one, throws.
    if (!Objects.equals(inputMetaData.getSamplingFrequency(), SamplingFrequency._1000HZ)
        && !Objects.equals(inputMetaData.getSamplingFrequency(), SamplingFrequency._500HZ)) {
      throw new DataProcessorException(
          "Input data for PL filter must have a sampling frequency of 1000Hz");
    }

    this.type = type;

    this.adaptivePLAlgorithm = new AlgorithmAdaptivePL(inputMetaData.getSamplingFrequency(), type);
  }


  public EPowerlineFilter getType() {
    return type;
  }

  private static SignalMetaData2D predictOutputMetaData(SignalMetaData2D inputMetaData, EPowerlineFilter type) {
    return inputMetaData.derive(type);
  }
}
