package ch.schiller.ecg.data.sample.cts;

/**
 * This class enumerates the types of noise to be added to the CTS noise data
 *
 */
public enum ECTSNoise {

  NoNoise,

  /**
   * High-frequency Gaussian noise, scaled by 25.
   */
  _25uV_RMS_HF,

  _25uV_peak_50Hz,

  _25uV_peak_60Hz,

  _05mV_peak_03Hz,

  /**
   * The 0.3 Hz sine noise plus high-frequency noise scaled by 15.
   */
  _05mV_peak_03Hz_15uV_RMS_HF,
}
