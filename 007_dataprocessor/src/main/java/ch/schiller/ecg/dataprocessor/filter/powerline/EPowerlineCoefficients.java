/*
 * Table of notch-filter coefficients with one row per pair of powerline filter type and sampling
 * frequency. Each row stores the error delta it is given. At class load it derives the a
 * coefficient and the learn-phase length from the two frequencies. forValues picks the row
 * matching a filter's type and rate.
 */
package ch.schiller.ecg.dataprocessor.filter.powerline;

import ch.schiller.ecg.data.sample.meta.EPowerlineFilter;
import ch.schiller.ecg.data.sample.meta.SamplingFrequency;
import ch.schiller.ecg.dataprocessor.spi.DataProcessorException;

import java.util.Objects;

enum EPowerlineCoefficients {
  _16_2thirdAt1kHz(EPowerlineFilter._16_2ThirdHZ_NOTCH, SamplingFrequency._1000HZ, 0.25),
  _16_2thirdAt500kHz(EPowerlineFilter._16_2ThirdHZ_NOTCH, SamplingFrequency._500HZ, 0.5),
  _50HzAt1kHz(EPowerlineFilter._50HZ_NOTCH, SamplingFrequency._1000HZ, 1.6),
  _50HzAt500Hz(EPowerlineFilter._50HZ_NOTCH, SamplingFrequency._500HZ, 4.0),
  _60HzAt1kHz(EPowerlineFilter._60HZ_NOTCH, SamplingFrequency._1000HZ, 1.3),
  _60HzAt500Hz(EPowerlineFilter._60HZ_NOTCH, SamplingFrequency._500HZ, 4.0);

  /**
   * Length of the learn phase in powerline periods; the constructor converts it to a sample count.
   */
  private static final int LEARNPERIODS = 18;
  private final EPowerlineFilter type;
  private final SamplingFrequency freuency;
  private final double a;
  private final double errorDelta;
  private final int offlineLearnPhase;

  EPowerlineCoefficients(EPowerlineFilter type, SamplingFrequency samplingFrequency, double errorDelta) {
    this.type = type;
    this.freuency = samplingFrequency;
    // For 50 Hz at 1000 Hz: 2 * cos(2π * 50 / 1000) = 2 * cos(0.1π) ≈ 1.902.
    this.a = calculateACoefficient(type.getFrequency(), samplingFrequency.getHertz());
    this.errorDelta = errorDelta;

    // Periods times samples per period, truncated toward zero by the cast: 18 * 1000 / 50 = 360
    // samples, and 18 * 500 / 60 = 150 samples.
    this.offlineLearnPhase = (int) (LEARNPERIODS * samplingFrequency.getHertz() / type.getFrequency());
  }

  private double calculateACoefficient(double powerlineFrequency, double samplingFrequency) {
    return 2 * Math.cos(2 * Math.PI * powerlineFrequency / samplingFrequency);
  }

  public double getA() {
    return a;
  }

  public double getErrorDelta() {
    return errorDelta;
  }

  public int getOfflineLearnPhase() {
    return offlineLearnPhase;
  }

  EPowerlineFilter getType() {
    return type;
  }

  SamplingFrequency getFreuency() {
    return freuency;
  }

  /**
   * Linear scan over all rows that returns the first whose type is the same constant and whose
   * frequency is equal; with no match it throws instead of returning null.
   */
  static EPowerlineCoefficients forValues(EPowerlineFilter type, SamplingFrequency frequency) {
    for (EPowerlineCoefficients plCoefficients : values()) {
      if (plCoefficients.getType() == type && Objects.equals(plCoefficients.getFreuency(), frequency)) {
        return plCoefficients;
      }
    }
    throw new DataProcessorException(String.format("Powerline %s @ %f Hz not supported", type.name(), frequency.getHertz()));
  }

}
