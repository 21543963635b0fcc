package ch.schiller.ecg.dataprocessor.filter.algo;

import ch.schiller.ecg.data.sample.meta.SamplingFrequency;

import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;

/**
 * This class implements a first order IIR (infinite impulse response) butterworth filter.
 */
@ParametersAreNonnullByDefault
@Immutable
public final class AlgorithmFirstOrderIIR {

  /**
   * Lower bound on the normalised cutoff, keeping the coefficient formulas away from zero
   * frequency.
   */
  public static final double F1OIIRD_EPS = 1e-6;
  public static final double F1OIIRD_TOL = 5e-5;
  private static final int F1OIIRD_IHP_MAX_GAIN_DB = 40;

  private final double a1;
  private final double b0;
  private final double b1;

  public AlgorithmFirstOrderIIR(double a1, double b0, double b1) {
    this.a1 = a1;
    this.b0 = b0;
    this.b1 = b1;
  }

  /**
   * Calculates the filter coefficients for a lowpass filter.
   * 
   * @param samplingFrequency the frequency that will be passed to the IIR.
   * @param cutOffFrequency the filters cutoff 3dB frequency
   * @return the filter algorithm
   */
  public static AlgorithmFirstOrderIIR createLowPassFilter(SamplingFrequency samplingFrequency,
      double cutOffFrequency) {
    // normalize
    double wn = Math.min(Math.max(cutOffFrequency / (samplingFrequency.getHertz() / 2.),
        F1OIIRD_EPS), 0.999999);

    // calculate filter coefficients
    double a1 = AlgorithmFirstOrderIIR.calcA1(wn);
    double b0 = AlgorithmFirstOrderIIR.calcBx(a1, false);
    double b1 = b0;

    return new AlgorithmFirstOrderIIR(a1, b0, b1);
  }

  /**
   * Creates a first order IIR filter with a given a1 coefficient
   * 
   * @param samplingFrequency the frequency that will be passed to the IIR.
   * @param a1 the filter coefficient
   * @return the filter algorithm
   */
  public static AlgorithmFirstOrderIIR createLowPassFilterWithA1(SamplingFrequency samplingFrequency,
      double a1) {
    // calculate filter coefficients
    double b0 = AlgorithmFirstOrderIIR.calcBx(a1, false);
    double b1 = b0;

    return new AlgorithmFirstOrderIIR(a1, b0, b1);
  }

  /**
   * Calculates the filter coefficients for a highpass filter.
   * 
   * @param samplingFrequency the frequency that will be passed to the IIR.
   * @param cutOffFrequency the filters cutoff 3dB frequency
   * @return the filter algorithm
   */
  public static AlgorithmFirstOrderIIR createHighPassFilter(SamplingFrequency samplingFrequency,
      double cutOffFrequency) {
    // normalize
    double wn = Math.min(Math.max(cutOffFrequency / (samplingFrequency.getHertz() / 2.),
        AlgorithmFirstOrderIIR.F1OIIRD_EPS), 0.999999);

    // calculate filter coefficients
    double a1 = AlgorithmFirstOrderIIR.calcA1(wn);
    double b0 = AlgorithmFirstOrderIIR.calcBx(a1, true);
    double b1 = -b0;

    return new AlgorithmFirstOrderIIR(a1, b0, b1);
  }


  public static AlgorithmFirstOrderIIR createInverseHighPassFilter(SamplingFrequency samplingFrequency,
      double highPassFrequency) {
    // normalize
    double  wn = Math.min(Math.max(highPassFrequency / (samplingFrequency.getHertz() / 2.),
        AlgorithmFirstOrderIIR.F1OIIRD_EPS), 0.999999);

    // get HP coeff
    double  a1HP = AlgorithmFirstOrderIIR.calcA1(wn);

    // inverse
    double  maxAmpl = Math.pow (10.0, AlgorithmFirstOrderIIR.F1OIIRD_IHP_MAX_GAIN_DB / 20.0);
    // Inverts the high-pass pole so the gain at DC is capped at 40 dB (factor 100) rather than
    // infinite.
    double  a1iHP = -1.0 + 2.0 * (1.0 + a1HP) / (maxAmpl * (-a1HP + 1.0) + 1.0 + a1HP);
    // Scales the inverse so its gain at Nyquist, where a high pass has gain 1, stays 1.
    double  gain= (-a1iHP + 1.0) / (-a1HP + 1.0);
    double  b0 = gain;
    double  b1 = a1HP * gain;

    // limit
    double a1 = a1iHP;
    // Keeps the pole inside the unit circle; a1 at 1 or above would make the recursion unstable.
    if (a1 >= 1.0) {
      a1 = 0.999999;
    }

    return new AlgorithmFirstOrderIIR(a1, b0, b1);
  }

  public double getA1() {
    return a1;
  }

  public double getB0() {
    return b0;
  }

  public double getB1() {
    return b1;
  }

  public int processOnline(int inputValue, FilterState state) {
    // Difference equation y[n] = b0*x[n] + b1*x[n-1] - a1*y[n-1].
    double outputValue = b0 * inputValue + b1 * state.getX1() - a1 * state.getY1();
    state.setX1(inputValue);
    // The unrounded output is kept as state so rounding errors do not accumulate in the feedback.
    state.setY1(outputValue);
    return (int) Math.round(outputValue);
  }

  public double processOnline(double inputValue, FilterState state) {
    double outputValue = b0 * inputValue + b1 * state.getX1() - a1 * state.getY1();
    state.setX1(inputValue);
    state.setY1(outputValue);
    return outputValue;
  }


  static double calcA1(double wn) {
    double a;
    double c;
    c = Math.cos(wn * Math.PI);
    
    /* Butterworth filter */
    if (c != 0.0) {
      // Example: wn = 0.1 gives c = 0.951, a = (-1 + 0.309)/0.951 = -0.727.
      a = (-1.0 + Math.sqrt(1.0 - Math.pow(c, 2.0))) / c;
    } else {
      a = 0.0;
    }

    return a;
  }
  
  static double calcA1Delay (double delay, double fn, double fs)
  {
    double a;
    double w_target;
    double tcp1;
    double sw;

    w_target = (fn / fs) * 2.0 * Math.PI;
    tcp1 = Math.tan (-delay * w_target) * (Math.cos(w_target) + 1.0);
    sw   =  Math.sin (w_target);
    // First-order allpass-type coefficient giving a phase delay of delay samples at frequency fn.
    a    = -(tcp1 + sw) / (tcp1 - sw);

    return a;
  }

  private static double calcBx(double a1, boolean highPassFilter) {
    double b0;
    if (highPassFilter) {
      // Unity gain at Nyquist for the high pass, and at DC for the low pass below.
      b0 = 0.5 * (1.0 - a1);
    } else {
      b0 = 0.5 * (1.0 + a1);
    }

    return b0;
  }

  public double calcMagAtFreq (double fn, double fs)
  {
    double res;
    double w_target;
    double cos_w;
    double sq;

    w_target = (fn / fs) * 2.0 * Math.PI;
    cos_w = Math.cos (w_target);

    // Magnitude of (1 + z^-1)/(1 + a1*z^-1); it assumes b1 = b0, so it fits the low-pass form
    // only.
    sq = Math.sqrt(2.0 * (1.0 + cos_w) / (1.0 + a1 * a1 + 2.0 * a1 * cos_w));

    res = Math.abs (b0) * sq;

    return res;
  }

  public static final class FilterState {
    private double x1;
    private double y1;

    public double getX1() {
      return x1;
    }

    public void setX1(double x1) {
      this.x1 = x1;
    }

    public double getY1() {
      return y1;
    }

    public void setY1(double y1) {
      this.y1 = y1;
    }

    public void reset() {
      x1 = 0.0;
      y1 = 0.0;
    }
  }
}
