/*
 * Applies the fixed-coefficient powerline algorithm to a whole recording at once. processOffline
 * runs the shared AlgorithmTompkins over each signal listed in the input metadata through
 * per-signal views. It then copies markers and retags in-place data with the output metadata.
 * processSignalOffline filters one signal by index and touches neither markers nor metadata.
 */
package ch.schiller.ecg.dataprocessor.filter.powerline;

import ch.schiller.ecg.data.ISignal;
import ch.schiller.ecg.data.sample.IMutableSampleList;
import ch.schiller.ecg.data.sample.IMutableSampleList2D;
import ch.schiller.ecg.data.sample.ISampleList;
import ch.schiller.ecg.data.sample.ISampleList2D;
import ch.schiller.ecg.data.sample.MutableSampleListView;
import ch.schiller.ecg.data.sample.SampleListUtils;
import ch.schiller.ecg.data.sample.SampleListView;
import ch.schiller.ecg.data.sample.meta.EPowerlineFilter;
import ch.schiller.ecg.data.sample.meta.SignalMetaData2D;
import ch.schiller.ecg.dataprocessor.spi.filter.IOfflineSignalFilter;

/**
 * Applies an offline powerline filter on the signal input
 */
public final class OfflinePowerlineFilter extends AbstractPowerlineFilter
    implements IOfflineSignalFilter {

  public OfflinePowerlineFilter(SignalMetaData2D inputMetaData, EPowerlineFilter type) {
    super(inputMetaData, type);
  }

  @Override
  public boolean supportsInPlaceFiltering() {
    return true;
  }

  @Override
  public void processOffline(ISampleList2D inputData, IMutableSampleList2D outputData) {
    checkMetaData(inputData, outputData, supportsInPlaceFiltering());

    for (ISignal signal : this.getInputMetaData().getSignalIds()) {
      ISampleList inputSamples = new SampleListView(inputData, signal);
      IMutableSampleList outputSamples = new MutableSampleListView(outputData, signal);

      this.filter.processOffline(inputSamples, outputSamples);
    }

    // Runs for separate and in-place output alike; in place it copies the markers onto themselves.
    SampleListUtils.copyMarkerValues(inputData, 0, outputData, 0, inputData.getSampleCount());

    // Only in-place data gets its metadata replaced here; a separate output keeps whatever
    // metadata it had.
    if (inputData == outputData) {
      outputData.setMetaData(this.getOutputMetaData());
    }
  }

  @Override
  public void processSignalOffline(
      ISampleList2D inputData, IMutableSampleList2D outputData, int signalIdx) {
    checkMetaData(inputData, outputData);
    // An index outside the input metadata's signal list throws from List.get.
    ISignal signal = this.getInputMetaData().getSignalIds().get(signalIdx);
    ISampleList inputSamples = new SampleListView(inputData, signal);
    IMutableSampleList outputSamples = new MutableSampleListView(outputData, signal);

    // Unlike processOffline, no markers or metadata are written for this single signal.
    this.filter.processOffline(inputSamples, outputSamples);
  }

  @Override
  public String toString() {
    return "OfflinePowerlineFilter{" + "type=" + this.getType() + '}';
  }
}
