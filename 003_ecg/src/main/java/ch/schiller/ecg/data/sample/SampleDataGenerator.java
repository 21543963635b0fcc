/*
 * Builds synthetic sample lists with triangle, sine, sawtooth, pulse and staircase shapes, writing
 * the same value to every signal of a sample so all signals carry one identical waveform. Most
 * generator methods build a SignalMetaData2D from the three fields, with powerline filter OFF,
 * Resolution.ONE_MICRO and the lead configuration's signals, then ask MutableSampleArray2D for a
 * filled array and overwrite it sample by sample. The metaData overload of createSinusSignal uses
 * the caller's metadata instead. The fields are fixed at construction, and the no-argument
 * constructor sets all three to UNDEFINED.
 */
package ch.schiller.ecg.data.sample;

import ch.schiller.ecg.ELeadConfiguration;
import ch.schiller.ecg.data.sample.meta.EPowerlineFilter;
import ch.schiller.ecg.data.sample.meta.ISignalBandwidth;
import ch.schiller.ecg.data.sample.meta.Resolution;
import ch.schiller.ecg.data.sample.meta.SamplingFrequency;
import ch.schiller.ecg.data.sample.meta.SignalBandwidthFactory;
import ch.schiller.ecg.data.sample.meta.SignalMetaData2D;

import javax.annotation.Nonnegative;
import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public final class SampleDataGenerator {

  /**
   * Bandwidth, sampling frequency and lead configuration go into every metadata object built here;
   * the lead configuration's signals decide how many signals each sample holds.
   */
  private final ELeadConfiguration leadConfiguration;
  private final ISignalBandwidth signalBandwidth;
  private final SamplingFrequency samplingFrequency;

  public SampleDataGenerator(final ELeadConfiguration leadConfig,
                             final ISignalBandwidth bandwidth,
                             final SamplingFrequency frequency) {
    leadConfiguration = leadConfig;
    signalBandwidth = bandwidth;
    samplingFrequency = frequency;
  }

  public SampleDataGenerator() {
    leadConfiguration = ELeadConfiguration.UNDEFINED;
    signalBandwidth = SignalBandwidthFactory.UNDEFINED;
    samplingFrequency = SamplingFrequency.UNDEFINED;
  }

  @Nonnull
  public ELeadConfiguration getLeadConfiguration() {
    return leadConfiguration;
  }

  @Nonnull
  public SamplingFrequency getSamplingFrequency() {
    return samplingFrequency;
  }

  @Nonnull
  public ISignalBandwidth getSignalBandwidth() {
    return signalBandwidth;
  }

  /**
   * Produces a triangle wave that moves by deltaValue per sample between +max and -max, where max
   * = deltaValue * (width / 4) with integer division. For deltaValue 2 and width 8, max is 4 and
   * the samples run 0, 2, 4, 2, 0, -2, -4, -2, 0, so one period spans width samples when width is
   * a multiple of four.
   */
  @Nonnull
  public IMutableSampleList2D createTriangleSignal(@Nonnegative final int sampleCount,
                                                   final int deltaValue,
                                                   @Nonnegative final int width) {
    final SignalMetaData2D metaData = new SignalMetaData2D(signalBandwidth, EPowerlineFilter.OFF, Resolution.ONE_MICRO, samplingFrequency, leadConfiguration.getSignals());
    final IMutableSampleList2D sampleData = MutableSampleArray2D.createFilledArray(metaData, sampleCount);

    int delta = deltaValue;
    final int max = deltaValue * (width / 4);
    int value = 0;
    for (int sampleIdx = 0; sampleIdx < sampleData.getSampleCount(); sampleIdx++) {
      for (int signalIdx = 0; signalIdx < sampleData.getSignalCount(); signalIdx++) {
        sampleData.setValue(sampleIdx, signalIdx, value);
        // State -128 is the byte with only its top bit set, which
        // SampleListUtils.isSimulationFlagSet reports as set.
        sampleData.setState(sampleIdx, signalIdx, (byte) -128);
      }

      // The direction is checked after the current value is written and before stepping, so each
      // peak is emitted once before turning. If width is below 4, max is 0 and a positive
      // deltaValue gives 0, -deltaValue, 0, -deltaValue and so on.
      if (delta > 0 && value >= max) {
        delta = -deltaValue;
      } else if (delta < 0 && value <= -max) {
        delta = deltaValue;
      }
      value += delta;
    }

    return sampleData;
  }

  /**
   * Passes no offset and multiplier 1, so sample n is read as n degrees and one period spans 360
   * samples.
   */
  @Nonnull
  public IMutableSampleList2D createSinusSignal(@Nonnegative final int sampleCount,
                                                final int maxAmplitude) {
    final SignalMetaData2D metaData = new SignalMetaData2D(signalBandwidth, EPowerlineFilter.OFF, Resolution.ONE_MICRO, samplingFrequency, leadConfiguration.getSignals());
    return createSinusSignal(metaData,
                             sampleCount,
                             maxAmplitude,
                             0,
                             1);
  }

  /**
   * Sample n gets (int)(sin(n * indexMultiplier degrees) * maxAmplitude + amplitudeOffset),
   * truncated toward zero by the cast, so one period spans 360 / indexMultiplier samples. For
   * maxAmplitude 1000, offset 0 and multiplier 1, sample 90 gives 1000 and sample 180 gives 0.
   */
  @Nonnull
  public IMutableSampleList2D createSinusSignal(final SignalMetaData2D metaData,
                                                @Nonnegative final int sampleCount,
                                                final int maxAmplitude,
                                                final double amplitudeOffset,
                                                final double indexMultiplier) {
    final IMutableSampleList2D sampleData = MutableSampleArray2D.createFilledArray(metaData, sampleCount);

    for (int sampleIdx = 0; sampleIdx < sampleData.getSampleCount(); sampleIdx++) {
      final int value = (int) (Math.sin(Math.toRadians(sampleIdx * indexMultiplier)) * maxAmplitude + amplitudeOffset);
      for (int signalIdx = 0; signalIdx < sampleData.getSignalCount(); signalIdx++) {
        sampleData.setValue(sampleIdx, signalIdx, value);
        sampleData.setState(sampleIdx, signalIdx, (byte) -128);
      }
    }

    return sampleData;
  }

  /**
   * Rises by delta per sample and restarts every width samples: width 4 and delta 10 give 0, 10,
   * 20, 30, 0, 10 and so on. A width of 0 makes the modulo throw ArithmeticException.
   */
  @Nonnull
  public IMutableSampleList2D createSawtoothSignal(@Nonnegative final int sampleCount,
                                                   final int delta,
                                                   @Nonnegative final int width) {
    final SignalMetaData2D metaData = new SignalMetaData2D(signalBandwidth, EPowerlineFilter.OFF, Resolution.ONE_MICRO, samplingFrequency, leadConfiguration.getSignals());
    final IMutableSampleList2D sampleData = MutableSampleArray2D.createFilledArray(metaData, sampleCount);

    for (int sampleIdx = 0; sampleIdx < sampleData.getSampleCount(); sampleIdx++) {
      final int value = (sampleIdx % width) * delta;
      for (int signalIdx = 0; signalIdx < sampleData.getSignalCount(); signalIdx++) {
        sampleData.setValue(sampleIdx, signalIdx, value);
        sampleData.setState(sampleIdx, signalIdx, (byte) -128);
      }
    }

    return sampleData;
  }

  /**
   * Emits symmetric triangular pulses of odd width, each preceded by delay samples of 0, on a
   * background of value 0 and state 0. For amplitude 100, width 5 and delay 2, delta is 100 / 2 =
   * 50, maximaIdx is 3, each pulse reads 0, 50, 100, 50, 0 and pulses start at samples 2, 9 and
   * 16. The peak is delta * (width / 2), below amplitude when it isn't divisible by width / 2:
   * width 7 gives a peak of 99.
   */
  @Nonnull
  public IMutableSampleList2D createPulseSignal(@Nonnegative final int sampleCount,
                                                final int amplitude,
                                                @Nonnegative final int width,
                                                @Nonnegative final int delay) {
    // An odd width gives one centre sample at the peak; width 1 passes here but makes width / 2
    // zero, so the division below throws ArithmeticException.
    if ((width & 0x1) != 1) {
      throw new IllegalArgumentException("Width of pulse must be a odd number");
    }

    final SignalMetaData2D metaData = new SignalMetaData2D(signalBandwidth, EPowerlineFilter.OFF, Resolution.ONE_MICRO, samplingFrequency, leadConfiguration.getSignals());
    final IMutableSampleList2D sampleData = MutableSampleArray2D.createFilledArray(metaData, sampleCount);
    // Values and states are reset so gaps between pulses read 0; unlike the other shapes, states
    // here stay 0 rather than -128.
    sampleData.fillStates(0, sampleData.getSampleCount(), (byte) 0);
    sampleData.fillValues(0, sampleData.getSampleCount(), 0);

    final int delta = amplitude / (width / 2);
    for (int pulseStartIdx = delay; pulseStartIdx < sampleData.getSampleCount(); pulseStartIdx += width + delay) {

      final int maximaIdx = width / 2 + 1;

      int value = 0;
      // Both inner loops also stop at sampleCount, so a pulse starting near the end is cut short.
      for (int sampleIdx = pulseStartIdx, pulseIdx = 0; sampleIdx < sampleCount && pulseIdx < maximaIdx; sampleIdx++, pulseIdx++) {
        for (int signalIdx = 0; signalIdx < sampleData.getSignalCount(); signalIdx++) {
          sampleData.setValue(sampleIdx, signalIdx, value);
        }
        value += delta;
      }

      // The rising loop leaves value one delta above the peak, so it steps back once here and once
      // more before each falling write, making the first falling sample one delta below the peak.
      value -= delta;
      for (int sampleIdx = pulseStartIdx + maximaIdx, pulseIdx = maximaIdx; sampleIdx < sampleCount && pulseIdx < width; sampleIdx++, pulseIdx++) {
        value -= delta;
        for (int signalIdx = 0; signalIdx < sampleData.getSignalCount(); signalIdx++) {
          sampleData.setValue(sampleIdx, signalIdx, value);
        }
      }
    }

    return sampleData;
  }

  /**
   * Builds stepCount flat steps of stepWidth samples each, starting at startValue and adding
   * stepHeight per step, for stepCount * stepWidth samples with all states 0. startValue 10,
   * stepHeight 5, stepWidth 3 and stepCount 2 give 10, 10, 10, 15, 15, 15.
   */
  public IMutableSampleList2D createStaircaseSignal(final int startValue,
                                                    @Nonnegative final int stepCount,
                                                    final int stepHeight,
                                                    @Nonnegative final int stepWidth) {
    final SignalMetaData2D metaData = new SignalMetaData2D(signalBandwidth, EPowerlineFilter.OFF, Resolution.ONE_MICRO, samplingFrequency, leadConfiguration.getSignals());
    final IMutableSampleList2D sampleData = MutableSampleArray2D.createFilledArray(metaData, stepCount * stepWidth);
    sampleData.fillStates(0, sampleData.getSampleCount(), (byte) 0);
    sampleData.fillValues(0, sampleData.getSampleCount(), 0);

    for (int stepIdx = 0, currentValue = startValue; stepIdx < stepCount; stepIdx++, currentValue += stepHeight) {
      sampleData.fillValues(stepIdx * stepWidth, stepWidth, currentValue);
    }

    return sampleData;
  }

}
