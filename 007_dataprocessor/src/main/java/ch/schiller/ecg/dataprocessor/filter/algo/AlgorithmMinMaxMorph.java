/*
 * Holds its previous output and clamps it into the current window range from AlgorithmMinMax, so
 * the output only moves when the window minimum or maximum passes it; a held 5 with a window range
 * of 6 to 9 becomes 6.
 */
package ch.schiller.ecg.dataprocessor.filter.algo;

import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;

@ParametersAreNonnullByDefault
@Immutable
public final class AlgorithmMinMaxMorph {

  private final AlgorithmMinMax minmax = new AlgorithmMinMax();

  public double processOnline(double input, FilterState state) {
    minmax.processOnline(input, state.minmaxState);
    double val = state.prevOutput;

    if (val > state.getCurrentMaxValue()) {
      val = state.getCurrentMaxValue();
    } else if (val < state.getCurrentMinValue()) {
      val = state.getCurrentMinValue();
    }

    state.prevOutput = val;

    return val;
  }

  /**
   * Feeds inival twice, once through the reset and once here, so prevOutput is clamped to exactly
   * inival.
   */
  public void dcInit (FilterState state, double inival)
  {
    minmax.dcInit (state.minmaxState, inival);
    processOnline (inival, state);
  }

  public static final class FilterState {
    final AlgorithmMinMax.FilterState minmaxState;
    /**
     * Starts at 0.0 unless dcInit is used.
     */
    double prevOutput;

    public FilterState(int windowSize) {
      minmaxState = new AlgorithmMinMax.FilterState(windowSize);
    }

    private double getCurrentMaxValue() {
      return minmaxState.getCurrentMaxValue();
    }

    private double getCurrentMinValue() {
      return minmaxState.getCurrentMinValue();
    }
  }
}
