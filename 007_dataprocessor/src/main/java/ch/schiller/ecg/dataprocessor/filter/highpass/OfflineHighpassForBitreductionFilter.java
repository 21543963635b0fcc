/*
 * Runs HighpassForBitreductionFilter over whole sample lists, one signal at a time, and reports
 * the resulting signal format. The output metadata is derived once, in the constructor, from the
 * input metadata and the bitReduction flag. Each processing call builds a new inner filter from
 * the input list's metadata, so these wrappers keep no sample history between calls.
 * processOffline copies marker values after all signals, whereas processSignalOffline leaves
 * markers alone.
 */
package ch.schiller.ecg.dataprocessor.filter.highpass;

import ch.schiller.ecg.data.sample.IMutableSampleList2D;
import ch.schiller.ecg.data.sample.ISampleList2D;
import ch.schiller.ecg.data.sample.SampleListUtils;
import ch.schiller.ecg.data.sample.meta.ISignalBandwidth;
import ch.schiller.ecg.data.sample.meta.SignalBandwidthFactory;
import ch.schiller.ecg.data.sample.meta.SignalMetaData2D;
import ch.schiller.ecg.dataprocessor.filter.AbstractSignalFilter;
import ch.schiller.ecg.dataprocessor.spi.filter.IOfflineSignalFilter;

public final class OfflineHighpassForBitreductionFilter extends AbstractSignalFilter implements IOfflineSignalFilter {
  private final boolean bitReduction;

  public OfflineHighpassForBitreductionFilter(final SignalMetaData2D inputMetaData, final boolean bitReduction) {
    super(inputMetaData, predictOutputMetaData(inputMetaData, bitReduction));
    this.bitReduction = bitReduction;
  }

  /**
   * Keeps the input's upper filter frequency and sets a fixed lower bound of 50. Bit depth becomes
   * 16 when bitReduction is set and otherwise stays as in the input; for example, a 24-bit input
   * with the flag set is reported as 16-bit.
   */
  private static SignalMetaData2D predictOutputMetaData(final SignalMetaData2D inputMetaData, final boolean bitReduction) {
    final ISignalBandwidth inputBandwidth = inputMetaData.getSignalBandwidth();
    final int bits = bitReduction ? 16 : inputBandwidth.getBits();
    final int bandwidthLower = 50;
    final int bandwidthHigher = inputBandwidth.getFilterHighFrequency();
    return inputMetaData.derive(SignalBandwidthFactory.create(bits, bandwidthLower, bandwidthHigher));
  }

  @Override
  public void processOffline(final ISampleList2D inputData, final IMutableSampleList2D outputData) {
    // One inner filter serves every signal, and each signal is filtered from sample 0 over the
    // full count into the same positions of the output.
    final HighpassForBitreductionFilter filter = new HighpassForBitreductionFilter(inputData.getMetaData(),
                                                                                   bitReduction);
    for (int signalIdx = 0; signalIdx < inputData.getSignalCount(); ++signalIdx) {
      filter.processOffline(inputData, 0, outputData, 0, inputData.getSampleCount(), signalIdx);
    }
    SampleListUtils.copyMarkerValues(inputData, 0, outputData, 0, inputData.getSampleCount());
  }

  @Override
  public void processSignalOffline(final ISampleList2D inputData, final IMutableSampleList2D outputData, final int signalIdx) {
    final HighpassForBitreductionFilter filter = new HighpassForBitreductionFilter(inputData.getMetaData(),
                                                                                   bitReduction);
    filter.processOffline(inputData, 0, outputData, 0, inputData.getSampleCount(), signalIdx);
  }
}
