/*
 * Removes baseline wander from a whole recording at once. Each signal is first run through the
 * inherited online baseline filter, whose output lags by the filter delay. The first and last
 * delay-length stretches, which that pass cannot produce, are then rebuilt here. For each end, a
 * least-squares line is fitted over one polyfit length of samples and blended toward a constant
 * baseline level taken from the online result. That baseline is then subtracted from raw samples
 * kept in a scratch buffer. A fresh FilterState is used per signal, and raw head and tail samples
 * are copied out before the online pass writes the output.
 */
package ch.schiller.ecg.dataprocessor.filter.highpass;

import ch.schiller.ecg.data.sample.IMutableSampleList2D;
import ch.schiller.ecg.data.sample.ISampleList2D;
import ch.schiller.ecg.data.sample.MutableSampleArray2D;
import ch.schiller.ecg.data.sample.SampleListUtils;
import ch.schiller.ecg.data.sample.meta.SignalMetaData2D;
import ch.schiller.ecg.dataprocessor.spi.filter.IOfflineSignalFilter;

public final class OfflineFullyDiagnosticBaselineFilter extends AbstractFullyDiagnosticBaselineFilter implements
    IOfflineSignalFilter {

  public OfflineFullyDiagnosticBaselineFilter(final SignalMetaData2D inputMetaData) {
    super(inputMetaData);
  }

  @Override
  public boolean supportsInPlaceFiltering() {
    return true;
  }

  @Override
  public void processOffline(final ISampleList2D inputData, final IMutableSampleList2D outputData) {
    // Below the init phase (twice the delay plus one second of samples), every signal is copied
    // unchanged instead of filtered. For example, with a delay of 100 samples at 500 Hz, any input
    // under 700 samples passes through as is.
    if (inputData.getSampleCount() < getInitPhaseLength()) {
      outputData.set(inputData, 0, 0, inputData.getSampleCount());
      return;
    }

    for (int signalIdx = 0; signalIdx < inputData.getSignalCount(); ++signalIdx) {
      processSignalOffline(inputData, outputData, signalIdx);
    }
    // Markers are copied once after all signals, without a shift, because the rebuilt output is
    // aligned with the input rather than delayed.
    SampleListUtils.copyMarkerValues(inputData, 0, outputData, 0, inputData.getSampleCount());
  }

  @Override
  public void processSignalOffline(final ISampleList2D inputData,
                                   final IMutableSampleList2D outputData,
                                   final int signalIdx) {
    // n_sam is the number of samples in one second, and it sizes the two baseline regions of the
    // scratch buffer.
    final FilterState state = new FilterState(getDelayInSamples(), getWindowSizes());
    final int n_sam = (int) getInputMetaData().getSamplingFrequency().getSamplesForMilliseconds(1000);
    // A single signal shorter than the init phase only has its rounded mean removed, whereas
    // processOffline copies such input untouched.
    if (inputData.getSampleCount() < getInitPhaseLength()) {
      this.subtract_mean_to(inputData, outputData, signalIdx);
      return;
    }

    // For delay D the scratch layout is: [0, D) raw head, [D, D+n_sam) head baseline, [D+n_sam,
    // D+2n_sam) tail baseline, then D raw tail samples. For example, D=100 and n_sam=500 give the
    // offsets 0, 100, 600 and 1100.
    final int[] buffer = new int[getOfflineFilterBufferSize()];
    final int sigBuffStart = 0;
    final int blBuffStart = getDelayInSamples();
    final int blBuffEnd = blBuffStart + n_sam;
    final int sigBuffEnd = blBuffEnd + n_sam;

    // Raw head and tail are copied before the online pass because, when filtering in place, that
    // pass overwrites these positions. After the tail copy, buffer[blBuffEnd + k] holds
    // input[count - polyfitLength + k].
    this.copy_to(inputData, signalIdx, 0, buffer, sigBuffStart, getPolyfitLength());
    this.copy_to(inputData, signalIdx, inputData.getSampleCount() - getPolyfitLength(), buffer, blBuffEnd,
                 getPolyfitLength());
    final IMutableSampleList2D workingBuffer = MutableSampleArray2D.createFilledArray(outputData.getMetaData(), 1);
    // The state is primed with the first D samples, and their outputs are dropped into the
    // one-sample throwaway list. The next call then starts at input D but writes output 0, so the
    // later steps pair output j with input j. The last D output positions are left for the end
    // reconstruction.
    for (int idx = 0; idx < getDelayInSamples(); idx++) {
      processOnline(inputData, idx, workingBuffer, 0, signalIdx, 1, state);
    }
    processOnline(inputData, getDelayInSamples(), outputData, 0, signalIdx,
                  inputData.getSampleCount() - getDelayInSamples(), state);

    final int yBlStart = getDelayInSamples();
    // The head baseline region becomes input minus online output for the second after the delay,
    // which is the baseline the online filter took away.
    this.subtract_to_unsave(buffer, blBuffStart, outputData, signalIdx, yBlStart, buffer, blBuffStart, n_sam);
    // The same is done for the last second that the online pass wrote, ending at output count - D
    // - 1.
    this.subtract_to_unsave(buffer, blBuffEnd, outputData, signalIdx,
                            outputData.getSampleCount() - getDelayInSamples() - n_sam, buffer, blBuffEnd, n_sam);

    // dc_start is the removed baseline at sample D, and dc_end is the removed baseline at sample
    // count - D - 1. Each rebuilt end is pulled toward these constant levels.
    final int dc_start = buffer[blBuffStart];
    final int dc_end = buffer[blBuffEnd + n_sam - 1];

    // start=true writes the fitted line into output[0, D).
    this.polyfit_linear_eval(buffer, sigBuffStart, outputData, signalIdx, 0, getPolyfitLength(), getDelayInSamples(),
                             true);
    // start=false writes output[count - D, count), because the evaluated indices polyfitLength - D
    // up to polyfitLength - 1 are offset by count - polyfitLength.
    this.polyfit_linear_eval(buffer, blBuffEnd, outputData, signalIdx,
                             outputData.getSampleCount() - getPolyfitLength(), getPolyfitLength(), getDelayInSamples(),
                             false);

    // Each end baseline is blended with its constant level, judged against the raw samples at
    // sigBuffStart and sigBuffEnd, which no earlier step overwrote.
    this.combine_baselines_modified(outputData, signalIdx, 0, dc_start, buffer, sigBuffStart, getDelayInSamples());
    this.combine_baselines_modified(outputData, signalIdx, outputData.getSampleCount() - getDelayInSamples(), dc_end,
                                    buffer, sigBuffEnd, getDelayInSamples());

    // Output head and tail become raw samples minus the rebuilt baseline, completing the
    // delay-length ends.
    this.subtract_to_unsave(buffer, sigBuffStart, outputData, signalIdx, 0, outputData, signalIdx, 0,
                            getDelayInSamples());
    this.subtract_to_unsave(buffer, sigBuffEnd, outputData, signalIdx,
                            outputData.getSampleCount() - getDelayInSamples(), outputData, signalIdx,
                            outputData.getSampleCount() - getDelayInSamples(), getDelayInSamples());
  }

  /**
   * Writes src1 minus src2 element by element into a list signal using plain int arithmetic, so an
   * out-of-range difference wraps, unlike save_subtract.
   */
  private void subtract_to_unsave(final int[] src1,
                                  final int src1Offset, final ISampleList2D src2,
                                  final int src2Signal, final int src2Offset,
                                  final IMutableSampleList2D dst,
                                  final int signalIdx, final int dstOffset,
                                  final int length) {
    int src1Index = src1Offset;
    int src2Index = src2Offset;
    int dstIndex = dstOffset;
    while (src1Index < src1Offset + length) {
      dst.setValue(dstIndex, signalIdx, src1[src1Index] - src2.getValue(src2Index, src2Signal));
      ++src1Index;
      ++src2Index;
      ++dstIndex;
    }
  }

  /**
   * Replaces the linear baseline segment in place with gamma times the line plus (1 - gamma) times
   * the constant, with gamma limited to the range [0, 1].
   */
  private void combine_baselines_modified(final IMutableSampleList2D lin_baseline,
                                          final int signalIdx, final int lin_baselinOffset,
                                          final int const_baseline,
                                          final int[] orig_sig, final int orig_sigOffset,
                                          final int tot_len) {
    final double gamma = this.compute_gamma(lin_baseline, signalIdx, lin_baselinOffset, orig_sig, orig_sigOffset,
                                            const_baseline, tot_len);
    if (gamma >= 1) {
      return;
    }

    // With gamma at or below zero, the line is dropped and the constant baseline is written
    // everywhere.
    if (gamma <= 0) {
      for (int i = 0; i < tot_len; ++i) {
        lin_baseline.setValue(i + lin_baselinOffset, signalIdx, const_baseline);
      }
      return;
    }

    // For example, gamma 0.6 with a line value of 110 and a constant of 100 gives 0.6*110 +
    // 0.4*100 = 106.
    for (int i = 0; i < tot_len; ++i) {
      final double res = (gamma * lin_baseline.getValue(i + lin_baselinOffset, signalIdx)
                          + (1 - gamma) * const_baseline);
      lin_baseline.setValue(i + lin_baselinOffset, signalIdx, this.clip_double(res));
    }
  }

  /**
   * Returns Σ(b-c)(x-c) / Σ(b-c)², the least-squares factor that scales the line's deviation from
   * the constant onto the raw samples' deviation. For example, b-c = [1,2] and x-c = [1,1] give
   * 3/5 = 0.6. Each sum is held as imax*q + rem.
   */
  private double compute_gamma(final ISampleList2D b_1, final int signalIdx,
                               final int b_1Offset,
                               final int[] x, final int xOffset, final int constant,
                               final int tot_len) {
    long n_imax = 0L;
    long d_imax = 0L;
    long d_rem = 0L;
    long n_rem = 0L;
    // sums are kept as multiples of q plus a remainder to avoid long overflow
    final long q = (1L << 51) - 1;

    // Squares are never negative, so the denominator only grows; whenever the remainder passes q,
    // whole multiples of q are carried into d_imax.
    for (int i = 0; i < tot_len; ++i) {
      final long temp1 = ((long) b_1.getValue(i + b_1Offset, signalIdx) - constant)
                         * ((long) b_1.getValue(i + b_1Offset, signalIdx) - constant);
      final long temp2 = d_rem + temp1;

      assert (temp2 >= 0L);
      if (temp2 > q) {
        d_imax += temp2 / q;
        d_rem = temp2 % q;
      }
      else {
        d_rem = temp2;
      }
    }

    // A zero denominator means the line equals the constant at every sample, so returning 1 keeps
    // those same values.
    if (d_imax == 0L && d_rem == 0L) {
      return 1;
    }

    // Products here can be negative. Java's / and % truncate toward zero, so the carried quotient
    // and the kept remainder share temp2's sign, and n_imax may go negative.
    for (int i = 0; i < tot_len; ++i) {
      final long temp1 = ((long) b_1.getValue(i + b_1Offset, signalIdx) - constant) * ((long) x[i + xOffset] - constant);
      long temp2 = n_rem + temp1;

      if (temp2 < -q || temp2 > q) {
        n_imax += temp2 / q;
        temp2 %= q;
      }

      assert (temp2 >= 0L || n_rem <= 0L || temp1 <= 0L);
      assert (temp2 <= 0L || n_rem >= 0L || temp1 >= 0L);
      n_rem = temp2;
    }

    // Together the two terms equal (n_imax*q + n_rem) / (d_imax*q + d_rem), computed in double
    // without forming the full long products.
    return n_imax / (d_imax + (double) d_rem / q) + n_rem / ((double) d_imax * q + d_rem);
  }

  /**
   * Each src1 element is read before the same position is written, so src1 and dst may be one
   * array at one offset, as the baseline steps use it.
   */
  private void subtract_to_unsave(final int[] src1,
                                  final int src1Offset, final ISampleList2D src2,
                                  final int src2Signal, final int src2Offset,
                                  final int[] dst,
                                  final int dstOffset,
                                  final int length) {
    int src1Index = src1Offset;
    int src2Index = src2Offset;
    int dstIndex = dstOffset;
    while (src1Index < src1Offset + length) {
      dst[dstIndex] = src1[src1Index] - src2.getValue(src2Index, src2Signal);
      ++src1Index;
      ++src2Index;
      ++dstIndex;
    }
  }

  /**
   * Fits a least-squares line at centred positions t = 2i - tot_len + 1, which are odd numbers
   * summing to zero (for example -2, 0, 2). Because of that, the intercept is the mean and the
   * slope is Σt*x / Σt². The line is evaluated at n_eval points and shifted to pass through the
   * sample just beyond them.
   */
  private void polyfit_linear_eval(final int[] x, final int xOffset,
                                   final IMutableSampleList2D y, final int signalIdx, final int yOffset,
                                   final int tot_len,
                                   final int n_eval, final boolean start) {
    if (!(n_eval > 0 || tot_len > 0 || n_eval < tot_len)) {
      throw new IllegalArgumentException("Invalid input arguments!");
    }

    final double alpha = this.mean(x, xOffset, tot_len);
    final long sst = this.sum_squared_t(tot_len);
    final long x_d_t = this.x_dot_t(x, xOffset, tot_len);
    final double beta = x_d_t / (double) sst;

    // With tot_len 600 and n_eval 100, the start case writes i = 0..99 and is anchored at index
    // 100. The end case writes i = 500..599 and is anchored at index 499.
    final int start_ind = start ? 0 : (tot_len - n_eval);
    final int extra_eval_ind = start ? (n_eval) : (start_ind - 1);
    final int extra_eval_t = 2 * extra_eval_ind - tot_len + 1;
    // This offset makes the written segment meet the buffer value at the anchor index exactly,
    // instead of the fitted line's value there.
    final double correction = x[xOffset + extra_eval_ind] - (alpha + beta * extra_eval_t);
    for (int i = start_ind; i < start_ind + n_eval; i++) {
      y.setValue(i + yOffset, signalIdx, this.clip_double(alpha + beta * (2 * i - tot_len + 1) + correction));
    }
  }

  /**
   * Out-of-range values saturate at the int bounds; the cast truncates toward zero, and NaN
   * becomes 0 because both comparisons are false.
   */
  private int clip_double(final double d) {
    return d > Integer.MAX_VALUE ? Integer.MAX_VALUE : (d < Integer.MIN_VALUE ? Integer.MIN_VALUE : (int) d);
  }

  /**
   * The mean is rounded half away from zero, and each difference goes through save_subtract.
   */
  private void subtract_mean_to(final ISampleList2D inputData, final IMutableSampleList2D outputData,
                                final int signalIdx) {
    final double mean_d = this.mean(inputData, signalIdx, 0, inputData.getSampleCount());
    final int mean = this.roundDouble2Int(mean_d);

    for (int i = 0; i < inputData.getSampleCount(); i++) {
      outputData.setValue(i, signalIdx, this.save_subtract(inputData.getValue(i, signalIdx), mean));
    }
  }

  /**
   * A length of 0 gives NaN from 0/0.0.
   */
  private double mean(final ISampleList2D inputData, final int signalIdx, final int offset, final int length) {
    long sum = 0L;

    for (int i = offset; i < offset + length; i++) {
      sum += inputData.getValue(i, signalIdx);
    }

    return sum / (double) length;
  }

  private double mean(final int[] samples, final int offset, final int length) {
    long sum = 0L;

    for (int i = offset; i < offset + length; i++) {
      sum += samples[i];
    }

    return sum / (double) length;
  }

  /**
   * Returns Σ(2i - m + 1)² for i < m, which equals m(m+1)(m-1)/3; for example, m=3 gives 4+0+4 =
   * 8. At the limit m = 2^21, the product is 2^63 - 2^21, which still fits in a long.
   */
  private long sum_squared_t(final int m) {
    if (m < 0) {
      throw new IllegalArgumentException("Invalid input!");
    }

    if (m > 2097152) {
      throw new IllegalArgumentException("Input too high, will overflow!");
    }

    return ((long) m) * (m + 1) * (m - 1) / 3;
  }

  /**
   * The position factor is widened to long before multiplying, so each term and the running sum
   * are computed in long.
   */
  private long x_dot_t(final int[] x, final int xOffset, final int tot_len) {
    long res = 0L;

    for (int i = 0; i < tot_len; i++) {
      res += (long) (2 * i - tot_len + 1) * x[i + xOffset];
    }

    return res;
  }

  /**
   * For example, Integer.MAX_VALUE - (-1) wraps negative, so it falls into the inner else branch.
   */
  private int save_subtract(final int temp1, final int temp2) {
    int temp3 = temp1 - temp2;
    // an overflowing difference is replaced by Integer.MIN_VALUE
    if (temp1 > 0 || temp2 < 0 || temp3 <= 0) {
      if (temp1 < 0 || temp2 > 0 || temp3 >= 0) {
        // No overflow occurred.
      }
      else {
        temp3 = Integer.MIN_VALUE;
      }
    }
    else {
      temp3 = Integer.MIN_VALUE;
    }
    return temp3;
  }

  /**
   * Rounds half away from zero: 2.5 gives 3 and -2.5 gives -3. Java's double-to-int cast saturates
   * values beyond the int range.
   */
  private int roundDouble2Int(final double x) {
    return (int) (x > 0 ? (x + 0.5) : (x - 0.5));
  }

  private void copy_to(final ISampleList2D inputData, final int signalIdx, final int inOffset, final int[] output,
                       final int outOffset,
                       final int length) {
    int inputIdx = inOffset;
    int outputIdx = outOffset;
    while (inputIdx < inOffset + length) {
      output[outputIdx] = inputData.getValue(inputIdx, signalIdx);
      ++inputIdx;
      ++outputIdx;
    }
  }

  private ISampleList2D createDCTerminationInput(final ISampleList2D inputData, final ISampleList2D outputData,
                                                 final int signalIdx, final int originalEndVal) {
    final int lastValueIdx = inputData.getSampleCount() - getDelayInSamples() - 1;
    final int endVal = originalEndVal - outputData.getValue(lastValueIdx, signalIdx);
    final byte endState = inputData.getState(inputData.getSampleCount() - 1, signalIdx);
    final MutableSampleArray2D endValArray = MutableSampleArray2D.createFilledArray(inputData.getMetaData(), 1);
    endValArray.set(0, signalIdx, endVal, endState);
    return endValArray;
  }

  private FilterState initializeFilter(final ISampleList2D inputData, final int signalIdx) {
    final FilterState state = new FilterState(getDelayInSamples(), getWindowSizes());
    final int initPhase = getInitPhaseLength();

    if (inputData.getSampleCount() < initPhase) {
      throw new IllegalArgumentException("Too few samples provided for offline filter");
    }

    int value = 0;
    for (int idx = 0; idx < initPhase; idx++) {
      value = filter.processOnline(inputData.getValue(idx, signalIdx), state.getSincInFState());
    }
    state.getSincInFState().reset(value);
    return state;
  }

  /**
   * This is twice the delay plus the integer sampling rate in hertz, i.e. one second of samples.
   */
  private int getInitPhaseLength() {
    return 2 * getDelayInSamples() + (int) getInputMetaData().getSamplingFrequency().getHertz();
  }

  /**
   * The buffer holds the head and tail polyfit windows side by side.
   */
  private int getOfflineFilterBufferSize() {
    return 2 * getPolyfitLength();
  }

  /**
   * The polyfit window is the delay plus one second of samples, so the fit spans the rebuilt end
   * and the second next to it.
   */
  private int getPolyfitLength() {
    return getDelayInSamples() + (int) getInputMetaData().getSamplingFrequency().getHertz();
  }
}
