/*
 * Streaming second-order IIR highpass filter. The coefficients that AbstractHighpassFilter sets up
 * for the given frequency are handed to one SecondOrderIIRFilter, and every block call and reset
 * is forwarded to that instance, which carries the filter history from block to block.
 */
package ch.schiller.ecg.dataprocessor.filter.highpass;

import ch.schiller.ecg.data.sample.IMutableSampleList2D;
import ch.schiller.ecg.data.sample.ISampleList2D;
import ch.schiller.ecg.data.sample.meta.SignalMetaData2D;
import ch.schiller.ecg.dataprocessor.filter.SecondOrderIIRFilter;
import ch.schiller.ecg.dataprocessor.spi.filter.IOnlineSignalFilter;

public final class OnlineHighpassFilter extends AbstractHighpassFilter implements IOnlineSignalFilter {
  private final SecondOrderIIRFilter signalFilter;

  public OnlineHighpassFilter(final SignalMetaData2D inputMetaData, final int highPassFrequency) {
    super(inputMetaData, highPassFrequency);
    // The delegate is built once, from the input and output metadata; later calls only reuse it.
    this.signalFilter = new SecondOrderIIRFilter(getInputMetaData(), getOutputMetaData(), filter, 0, 0);
  }

  @Override
  public void processBlockwise(final ISampleList2D inputData, final int inputOffset,
                               final IMutableSampleList2D outputData, final int outputOffset,
                               final int length) {
    this.signalFilter.processBlockwise(inputData, inputOffset, outputData, outputOffset, length);
  }

  @Override
  public void processSignalBlockwise(final ISampleList2D inputData, final int inputOffset,
                                     final IMutableSampleList2D outputData, final int outputOffset,
                                     final int length,
                                     final int signalIdx) {
    this.signalFilter.processSignalBlockwise(inputData, inputOffset, outputData, outputOffset, length, signalIdx);
  }

  @Override
  public void reset() {
    // Clears the delegate's history so the next block starts a fresh stream.
    this.signalFilter.reset();
  }

  @Override
  public String toString() {
    // The text shows only the highpass configuration.
    return "OnlineHighpassFilter{"
           + "highpassConfig=" + highpassConfig
           + '}';
  }
}
