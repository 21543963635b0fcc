package ch.schiller.ecg.data.sample.cts;

import ch.schiller.ecg.data.sample.meta.SamplingFrequency;

import javax.annotation.Nonnegative;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Generator which produces noise according to the
 * {@link ch.schiller.ecg.data.sample.cts.ECTSNoise} to be added to CTS sample
 * data.
 *
 */
@ParametersAreNonnullByDefault
public final class CTSNoiseGenerator {

  /**
   * The noise level to apply
   */
  private final ECTSNoise noiseLevel;

  /**
   * The sampling frequency the noise shall be created for
   */
  private final SamplingFrequency sampleFrequency;

  /**
   * The number of signals in the noise data
   */
  private final int signalCount;

  /**
   * The state of the K variable in the pseudo random number generator. Written
   * only for lead zero, repeated read for all others
   */
  private long kState;

  /**
   * Constructor
   *
   * @param sampleFrequency the destination sample frequency
   * @param signalCount the number of signals in the input data
   * @param noiseLevel the noise to add to the samples
   */
  public CTSNoiseGenerator(SamplingFrequency sampleFrequency, @Nonnegative int signalCount,
      ECTSNoise noiseLevel) {
    this.sampleFrequency = sampleFrequency;
    this.signalCount = signalCount;
    this.noiseLevel = noiseLevel;
  }

  /**
   * Calculates the noise to be applied to the signal. Depending on the noise
   * level this is either a constant or and additional sinus modulation or
   * random modulation.
   *
   * @param sampleIdx the source sample number (0-based)
   * @param leadIdx the 0-based lead number (independent of leads off!)
   * @return the noise in microvolts
   */
  public int noise(@Nonnegative long sampleIdx, @Nonnegative int leadIdx) {
    int returnValue = 0;
    switch (noiseLevel) {
      case NoNoise:
        // nothing to do
        break;

      case _25uV_RMS_HF:
        returnValue = getHfNoise(25, sampleIdx, leadIdx);
        break;

      case _25uV_peak_50Hz:
        returnValue = getLfNoise(25, 50, sampleIdx, 0.1f);
        break;

      case _25uV_peak_60Hz:
        returnValue = getLfNoise(25, 60, sampleIdx, 0.02f);
        break;

      case _05mV_peak_03Hz:
        returnValue = getLfNoise(500, 0.3f, sampleIdx, 0.0008f);
        break;

      case _05mV_peak_03Hz_15uV_RMS_HF:
        // low noise
        returnValue = getLfNoise(500, 0.3f, sampleIdx, 0.0008f);

        // high noise
        returnValue += getHfNoise(15, sampleIdx, leadIdx);
        break;
      
      default:
        break;
    }

    return returnValue;
  }

  /**
   * Produces a random-sinus modulation of the signal
   *
   * @param rms the rms value in micro volts
   * @param sampleIdx the sample number (0-based)
   * @param leadIdx the lead number (0-based); only used for calculations
   * @return the noise value (in micro volts)
   */
  private int getHfNoise(int rms, @Nonnegative long sampleIdx, @Nonnegative int leadIdx) {
    // Gaussian noise via Box-Muller transform on a linear congruential generator,
    // restarted with a fixed seed at the first sample
    float[] noiseSamples = new float[2 * signalCount + 1];
    // Restarting the seed at sample 0 makes the noise repeatable for each load.
    if (sampleIdx == 0) {
      kState = 1280539;
    }
    long k = kState;

    for (int i = 0; i < noiseSamples.length; i++) {
      // This is a linear congruential step modulo 2^24. The value k stays in [0, 2^24), so x and y
      // lie in [0, 1). If x is 0, Math.log(0) gives negative infinity and the result is a
      // saturated int.
      k = ((65 * k) + 37) % 16777216;
      float x = ((float) k) / ((float) 16777216);

      k = ((65 * k) + 37) % 16777216;
      float y = ((float) k) / ((float) 16777216);

      noiseSamples[i] = (float) (Math.sqrt(-2 * Math.log(x)) * Math.cos(2 * Math.PI * y));

      // Only lead 0 advances the shared state, and by exactly one iteration. Leads must therefore
      // be requested for a sample with lead 0 first, or the sequence will not advance.
      if ((i == 0) && (leadIdx == 0)) {
        kState = k; // write new K state only once
      }
    }

    // Each lead uses its own pair of Gaussian values, 2*leadIdx and 2*leadIdx+1. The leadIdx must
    // therefore be less than signalCount.
    return (int) (rms * (noiseSamples[1 + (2 * leadIdx)] - (0.25 * noiseSamples[(2 * leadIdx)])));
  }

  private int getLfNoise(float rms, float hz, @Nonnegative long sampleIdx, float corrector) {
    // adjust sample index for sinus creation
    float x = (float) ((hz * 2 * sampleIdx) / sampleFrequency.getHertz());
    x += corrector;

    // create the signal, round by cast to int
    x = (float) (rms * Math.sin(Math.PI * x));
    // The cast truncates toward zero rather than rounding.
    return (int) x;
  }
}
