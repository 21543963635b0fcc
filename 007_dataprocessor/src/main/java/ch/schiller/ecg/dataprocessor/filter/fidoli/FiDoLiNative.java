/*
 * Public filter entry point that owns one native instance. The constructor copies the config,
 * creates the JNA wrapper and pushes the whole configuration to it, closing the wrapper again if
 * any step throws. The four process methods check lead and sample counts against the config, then
 * delegate to the wrapper's online (block) pass or offline pass. Instances must be closed through
 * AutoCloseable to free the native handle and buffer.
 */
package ch.schiller.ecg.dataprocessor.filter.fidoli;

import ch.schiller.ecg.data.sample.IMutableSampleList2D;
import ch.schiller.ecg.data.sample.ISampleList2D;
import ch.schiller.ecg.data.sample.meta.ELowPassFilter;
import ch.schiller.ecg.data.sample.meta.EPowerlineFilter;
import ch.schiller.ecg.data.sample.meta.SignalMetaData2D;

public final class FiDoLiNative implements AutoCloseable {

  private final FiDoLiConfig filterConfig;

  private FiDoLiJnaInterface cLibrary;

  public FiDoLiNative(FiDoLiConfig filterConfig) {
    // Builds its own FiDoLiConfig from the argument. This same instance is handed to the wrapper,
    // so error reports show exactly what was configured.
    this.filterConfig = new FiDoLiConfig(filterConfig);
    this.cLibrary = new FiDoLiJnaInterface(this.filterConfig);
    try {
      configureNativeInstance();
    } catch (RuntimeException ex) {
      this.close();
      throw ex;
    }
  }

  /**
   * Counts, ids, resolutions and frequencies are set first. The optional filters are set only when
   * they are not OFF, because the mapping methods throw for values without a case. init comes
   * last.
   */
  private void configureNativeInstance() {
    this.cLibrary.setNumberOfLeads(filterConfig.getSignalCount());
    // A configured sample count of zero or less is sent as 1.
    this.cLibrary.setNumberOfInputSamples(filterConfig.getSampleCount() > 0 ? filterConfig.getSampleCount() : 1);
    this.cLibrary.setSignalIds(filterConfig.getSignalIds());
    this.cLibrary.setInputResolution(filterConfig.getInputResolution());
    this.cLibrary.setInputFrequency(filterConfig.getInputFrequency());
    this.cLibrary.setOutputResolution(filterConfig.getOutputResolution());
    this.cLibrary.setOutputFrequency(filterConfig.getOutputFrequency());
    if (filterConfig.getPowerlineFilter() != EPowerlineFilter.OFF) {
      this.cLibrary.setAfPowerline(filterConfig.getPowerlineFilter());
    }
    if (filterConfig.getLowpassFilter() != ELowPassFilter.OFF) {
      this.cLibrary.setAfLowpass(filterConfig.getLowpassFilter());
    }
    if (filterConfig.getRnsfStrength() != ERNSFStrength.OFF) {
      this.cLibrary.setAfRNST(filterConfig.getRnsfStrength());
    }
    if (filterConfig.isEnableARBA()) {
      this.cLibrary.setAfARBA();
    }
    this.cLibrary.init();
  }

  @Override
  public void close() {
    cLibrary.close();
  }

  public void reset() {
    // Calls only the native ResetFilterStates, not the full FiDoLi_Reset, so the configuration set
    // in the constructor stays in place.
    cLibrary.resetFilterStates();
  }

  public String getVersion() {
    return cLibrary.getVersion();
  }

  private void checkSignalCount(final ISampleList2D filterData) {
    if (filterData.getSignalCount() != filterConfig.getSignalCount()) {
      throw new IllegalArgumentException(String.format("Invalid number of leads. Got %d expected %d", filterData.getSignalCount(), filterConfig.getSignalCount()));
    }
  }

  public void processBlockwise(final ISampleList2D inputData, int inputOffset, final IMutableSampleList2D outputData, int outputOffset, int sampleCount) {
    checkSignalCount(inputData);
    // Covers signals 0 to count-1. The block size may vary from call to call; the wrapper
    // reallocates and re-inits its buffer whenever it changes.
    cLibrary.processOnline(inputData, inputOffset, outputData, outputOffset, sampleCount, 0, inputData.getSignalCount());
  }

  public void processSignalBlockwise(final ISampleList2D inputData, int inputOffset, final IMutableSampleList2D outputData, int outputOffset, int sampleCount, int signalIdx) {
    // Requires a single-lead config. signalIdx selects which input signal goes into lead 0, and
    // the result is written to the same index of the output.
    if (1 != filterConfig.getSignalCount()) {
      throw new IllegalArgumentException("Invalid number of leads: must be 1");
    }
    cLibrary.processOnline(inputData, inputOffset, outputData, outputOffset, sampleCount, signalIdx, 1);
  }

  public void processOffline(final ISampleList2D inputData, final IMutableSampleList2D outputData) {
    checkSignalCount(inputData);
    // Offline runs over the whole input in one call. With a configured count of 5000, an input of
    // 5001 samples throws.
    checkSampleCountValid(inputData.getSampleCount());
    cLibrary.processOffline(inputData, 0, outputData, 0, inputData.getSampleCount(), 0, inputData.getSignalCount());
  }

  public void processSignalOffline(final ISampleList2D inputData, final IMutableSampleList2D outputData, int signalIdx) {
    if (1 != filterConfig.getSignalCount()) {
      throw new IllegalArgumentException("Invalid number of leads: must be 1");
    }
    checkSampleCountValid(inputData.getSampleCount());
    cLibrary.processOffline(inputData, 0, outputData, 0, inputData.getSampleCount(), signalIdx, 1);
  }

  private void checkSampleCountValid(final int requestedSamples) {
    // Equal counts are allowed. With a configured sample count of 0, any non-empty input is
    // rejected.
    if (requestedSamples > filterConfig.getSampleCount()) {
      throw new IllegalArgumentException(String.format("Too many samples pushed. Got %d samples, maximum is %d", requestedSamples, filterConfig.getSampleCount()));
    }
  }

  public void processPacemakerPulse(final IMutableSampleList2D filterData, final byte[] pmFlagArray) {
    throw new UnsupportedOperationException();
  }

  public SignalMetaData2D predictOutputMetaData(SignalMetaData2D inputMetaData) {
    return filterConfig.predictOutputMetaData(inputMetaData);
  }

}
