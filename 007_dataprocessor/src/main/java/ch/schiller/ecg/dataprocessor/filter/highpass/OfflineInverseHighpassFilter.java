/*
 * Applies the inverse highpass from AbstractInverseHighpassFilter to whole lists, running its
 * first-order IIR sample by sample over each signal. Every signal gets a fresh state, so signals
 * and calls share no history. Sample states are carried over with the values, and marker values
 * are copied after all signals. When input and output are the same object, the list's metadata is
 * replaced by the filter's output metadata at the end.
 */
package ch.schiller.ecg.dataprocessor.filter.highpass;

import ch.schiller.ecg.data.sample.IMutableSampleList2D;
import ch.schiller.ecg.data.sample.ISampleList2D;
import ch.schiller.ecg.data.sample.SampleListUtils;
import ch.schiller.ecg.data.sample.meta.SignalMetaData2D;
import ch.schiller.ecg.dataprocessor.filter.algo.AlgorithmFirstOrderIIR;
import ch.schiller.ecg.dataprocessor.spi.filter.IOfflineSignalFilter;

public final class OfflineInverseHighpassFilter extends AbstractInverseHighpassFilter implements IOfflineSignalFilter {
  public OfflineInverseHighpassFilter(final SignalMetaData2D inputMetaData) {
    super(inputMetaData);
  }

  @Override
  public boolean supportsInPlaceFiltering() {
    return true;
  }

  @Override
  public void processOffline(final ISampleList2D inputData, final IMutableSampleList2D outputData) {
    checkMetaData(inputData, outputData, supportsInPlaceFiltering());

    // The signal count is taken from the input metadata.
    for (int signalIdx = 0; signalIdx < inputData.getMetaData().getSignalCount(); ++signalIdx) {
      processSignalOfflineWithoutMetaDataCheck(inputData, outputData, signalIdx);
    }
    SampleListUtils.copyMarkerValues(inputData, 0, outputData, 0, inputData.getSampleCount());

    // This is a reference identity test: a separate output list keeps whatever metadata it already
    // has.
    if (inputData == outputData) {
      outputData.setMetaData(getOutputMetaData());
    }
  }

  @Override
  public void processSignalOffline(final ISampleList2D inputData, final IMutableSampleList2D outputData, final int signalIdx) {
    // This check is made without the in-place flag, and this path never replaces the metadata.
    checkMetaData(inputData, outputData);
    processSignalOfflineWithoutMetaDataCheck(inputData, outputData, signalIdx);
  }

  private void processSignalOfflineWithoutMetaDataCheck(final ISampleList2D inputData, final IMutableSampleList2D outputData,
                                                        final int signalIdx) {
    // A fresh state per signal stops one signal's IIR history from leaking into the next.
    final AlgorithmFirstOrderIIR.FilterState state = new AlgorithmFirstOrderIIR.FilterState();

    int inputSampleIdx = 0;
    int outputSampleIdx = 0;
    // Each position is read before it is written, so in-place lists still supply the original
    // value.
    while (inputSampleIdx < inputData.getSampleCount()) {
      final int value = inputData.getValue(inputSampleIdx, signalIdx);
      outputData.setValue(outputSampleIdx, signalIdx, filter.processOnline(value, state));
      outputData.setState(outputSampleIdx, signalIdx, inputData.getState(inputSampleIdx, signalIdx));
      ++inputSampleIdx;
      ++outputSampleIdx;
    }
  }
}
