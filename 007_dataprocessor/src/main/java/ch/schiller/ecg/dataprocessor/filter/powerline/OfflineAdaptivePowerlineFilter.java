/*
 * Applies the adaptive powerline algorithm to a whole recording at once. processOffline walks
 * every signal listed in the input metadata and hands read and write views of that signal to the
 * shared algorithm. Afterwards it either updates the metadata of data filtered in place or copies
 * markers to a separate output. processSignalOffline filters one signal and leaves markers and
 * metadata to the caller.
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
public class OfflineAdaptivePowerlineFilter extends AbstractAdaptivePowerlineFilter
    implements IOfflineSignalFilter {

  public OfflineAdaptivePowerlineFilter(SignalMetaData2D inputMetaData, EPowerlineFilter type) {
    super(inputMetaData, type);
  }

  @Override
  public boolean supportsInPlaceFiltering() {
    return true;
  }

  @Override
  public void processOffline(ISampleList2D inputData, IMutableSampleList2D outputData) {
    // Passing true lets inputData and outputData be the same object.
    checkMetaData(inputData, outputData, supportsInPlaceFiltering());

    for (ISignal signal : this.getInputMetaData().getSignalIds()) {
      ISampleList inputSamples = new SampleListView(inputData, signal);
      IMutableSampleList outputSamples = new MutableSampleListView(outputData, signal);

      this.adaptivePLAlgorithm.processOffline(inputSamples, outputSamples);
    }

    // With one shared object the markers are already present, but its metadata must now carry the
    // filter type; with a separate output only the markers are copied, for all input samples
    // starting at index 0.
    if (inputData == outputData) {
      outputData.setMetaData(this.getOutputMetaData());
    } else {
      SampleListUtils.copyMarkerValues(inputData, 0, outputData, 0, inputData.getSampleCount());
    }
  }

  @Override
  public void processSignalOffline(
      ISampleList2D inputData, IMutableSampleList2D outputData, int signalIdx) {
    // Uses the two-argument check, unlike processOffline, and writes neither metadata nor markers,
    // so a caller filtering signal by signal has to handle both.
    checkMetaData(inputData, outputData);
    // signalIdx indexes the input metadata's signal list; an index outside it throws from
    // List.get.
    ISignal signal = this.getInputMetaData().getSignalIds().get(signalIdx);
    ISampleList inputSamples = new SampleListView(inputData, signal);
    IMutableSampleList outputSamples = new MutableSampleListView(outputData, signal);

    this.adaptivePLAlgorithm.processOffline(inputSamples, outputSamples);
  }

  @Override
  public String toString() {
    return "OfflineAdaptivePowerlineFilter{" + "type=" + this.getType() + '}';
  }
}
