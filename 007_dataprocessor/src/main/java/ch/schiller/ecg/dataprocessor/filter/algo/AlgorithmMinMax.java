/*
 * Tracks the minimum and maximum of the last windowLength values of a stream using two monotonic
 * wedges of buffer indices held in FilterState. Each processOnline call stores one value in a
 * power-of-two ring and drops wedge fronts that have left the window. It then pops back entries
 * the new value makes irrelevant, so each extreme is read from a wedge front.
 */
package ch.schiller.ecg.dataprocessor.filter.algo;

import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;

@ParametersAreNonnullByDefault
@Immutable
public final class AlgorithmMinMax {

  public void processOnline(double input, FilterState state) {

    int bm = state.buffBM;

    // first run through algorithm or processing has been reset
    if (state.buffEmpty) {
      state.a[state.i] = input;
      state.buffEmpty = false;
    } else {

      // add new value to cycle buffer
      state.a[state.i] = input;

      // check/update fronts if front is contained in range
      if (state.l[state.lFront] == (state.i - state.windowLength & bm)) {
        state.lFront = (state.lFront + 1) & bm;
      }
      if (state.u[state.uFront] == (state.i - state.windowLength & bm)) {
        state.uFront = (state.uFront + 1) & bm;
      }

      // update remaining list entries
      boolean wedgeEmpty = false;
      // Entries whose value is not below the new one can never be the minimum again while the new
      // value remains in the window.
      while (!wedgeEmpty && !(state.a[state.i] > state.a[state.l[state.lBack]])) {
        if (state.lBack == state.lFront) {
          wedgeEmpty = true;
        }
        state.lBack = state.lBack - 1 & bm;
      }
      while (!wedgeEmpty && !(state.a[state.i] < state.a[state.u[state.uBack]])) {
        if (state.uBack == state.uFront) {
          wedgeEmpty = true;
        }
        state.uBack = state.uBack - 1 & bm;
      }

      // set back pointers
      state.lBack = (state.lBack + 1) & bm;
      state.uBack = (state.uBack + 1) & bm;
      state.l[state.lBack] = state.i;
      state.u[state.uBack] = state.i;
    }

    // increase cycle counter, each value is used exactly once
    state.i = (state.i + 1) & bm;
  }

  /**
   * Restarts the window with a single value, so both extremes equal inival.
   */
  public void dcInit (FilterState state, double inival)
  {
    state.reset();
    processOnline(inival, state);
  }

  public static final class FilterState {
    final int windowLength;
    final int buffBM;
    final int[] u;
    final int[] l;
    final double[] a;
    int uFront;
    int uBack;
    int lFront;
    int lBack;
    int i;
    boolean buffEmpty;

    FilterState(int windowLength) {
      this.windowLength = windowLength;

      // initialize buffer
      int bufferLength = getBufferLength();
      u = new int[bufferLength];
      l = new int[bufferLength];
      a = new double[bufferLength];

      buffBM = bufferLength - 1;

      reset();
    }

    /**
     * Smallest power of two not below windowLength, e.g. 5 gives 8, so buffBM works as a wrap
     * mask.
     */
    private int getBufferLength() {
      double temp = Math.ceil(Math.log(windowLength) / Math.log(2.));
      return 1 << (int) temp;
    }

    public void reset() {
      i = 0;
      u[0] = 0;
      uBack = 0;
      uFront = 0;
      l[0] = 0;
      lBack = 0;
      lFront = 0;
      buffEmpty = true;
    }

    public double getCurrentMinValue() {
      return a[l[lFront]];
    }

    public double getCurrentMaxValue() {
      return a[u[uFront]];
    }
  }
}
