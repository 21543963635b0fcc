/*
 * Smooths an integer signal with a bank of centered moving averages of increasing odd length. For
 * each sample it outputs the longest average whose value stays within errorMax of a reference
 * signal. processOnline keeps all history in a FilterState made by createState, so one state
 * serves one stream and its calls must follow sample order. Its result lags the input by
 * onlineSampleDelay samples. processOffline runs the same streaming path over a whole list,
 * priming with the first samples and flushing with copies of the last one so that output index k
 * lines up with input index k.
 */
package ch.schiller.ecg.dataprocessor.filter.algo;

import ch.schiller.ecg.data.sample.IMutableSampleList;
import ch.schiller.ecg.data.sample.ISampleList;

import java.util.Arrays;
import java.util.Objects;

import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;

@ParametersAreNonnullByDefault
@Immutable
public final class AlgorithmFECAM {

  /**
   * Validated lengths including the leading 1; FilterState drops that entry, and a selection of -1
   * falls back to the raw delayed sample instead.
   */
  private final int[] filterLengths;
  private final int onlineSampleDelay;
  /**
   * Largest allowed distance from the reference, used both to clamp input samples and to decide
   * which averages are acceptable.
   */
  private final int errorMax;

  public AlgorithmFECAM(int[] filterLengths, int erorsMax) {
    validateFilterLengths(filterLengths);
    this.filterLengths = Arrays.copyOf(filterLengths, filterLengths.length);

    errorMax = erorsMax;

    onlineSampleDelay = getOnlineSampleDelay(filterLengths);
  }

  private void validateFilterLengths(int[] filterLengths) {
    if (filterLengths.length == 0) {
      throw new IllegalArgumentException("FECAM must have at least one filter section");
    }

    // The 1 entry is not a real average: it is never summed, it only marks the raw-sample fallback
    // at selection index -1.
    if (filterLengths[0] != 1) {
      throw new IllegalArgumentException("First filter length for FECAM must always be 1: "
          + Arrays.toString(filterLengths));
    }

    for (int idx = 1; idx < filterLengths.length; idx++) {
      if (filterLengths[idx] <= filterLengths[idx - 1]) {
        throw new IllegalArgumentException("Filter sections must be ordered by length: "
            + Arrays.toString(filterLengths));
      }

      if (filterLengths[idx] <= 0) {
        throw new IllegalArgumentException("Filter sections length must be > 0: "
            + Arrays.toString(filterLengths));
      }

      // Odd lengths keep (Lmax + L) and (Lmax - L) even, so the window offsets in
      // initIndicesArrays divide exactly and all windows share one center.
      if ((filterLengths[idx] & 1) != 1) {
        throw new IllegalArgumentException("Filter section length must be an odd number: "
            + Arrays.toString(filterLengths));
      }
    }
  }

  public FilterState createState() {
    return new FilterState(this.filterLengths);
  }


  /**
   * The state must come from this instance's createState, since its buffer sizes and offsets are
   * derived from the same lengths.
   */
  public int processOnline(int x, int xReference, FilterState state) {

    // Clamps x into [xReference - errorMax, xReference + errorMax]; each bound test is skipped
    // when adding or subtracting errorMax would overflow int.
    if (xReference < Integer.MAX_VALUE - errorMax && x > xReference + errorMax) {
      x = xReference + errorMax;
    } else if (xReference > Integer.MIN_VALUE + errorMax && x < xReference - errorMax) {
      x = xReference - errorMax;
    }

    // On the first call every buffer is filled with the first sample and each sum is set to x
    // times its length, so each average starts equal to x instead of ramping up from zero.
    if (state.isVirgin) {
      state.mainBuffer.resetBuffer(x);
      state.referenceBuffer.resetBuffer(xReference);

      for (int i = 0; i < state.filterLengths.length; i++) {
        state.filterOutputs[i].resetBuffer(x);
        state.filterSums[i] = (long) x * state.filterLengths[i];
      }
    }

    state.mainBuffer.push(x);
    state.referenceBuffer.push(xReference);
    // From here on the reference is the delayed value leaving referenceBuffer, so it is compared
    // with the centered averages rather than with the newest sample.
    xReference = state.referenceBuffer.getOldest();

    for (int i = 0; i < state.filterLengths.length; i++) {
      // Running sum: remove the sample leaving the window and add the one entering it, so each
      // average costs two reads whatever its length.
      state.filterSums[i] -= state.mainBuffer.get(state.filterSubIndices[i]);
      state.filterSums[i] += state.mainBuffer.get(state.filterAddIndices[i]);

      int outputValue = roundDouble2Int(((double) state.filterSums[i]) / state.filterLengths[i]);
      state.filterOutputs[i].push(outputValue);
    }

    // Finds the highest index whose average, and every shorter one, is within errorMax of the
    // reference; the loop stops at the first failure, so -1 means even the shortest average fails.
    int savedIndex = -1;
    for (int i = 0;
        i < state.filterLengths.length
            && Math.abs(state.filterOutputs[i].getNewest() - xReference) <= errorMax;
        i++) {
      savedIndex = i;
    }


    // Seeding filterSelected with the first decision keeps the zeros from reset out of the minimum
    // below.
    if (state.isVirgin) {
      state.filterSelected.resetBuffer(savedIndex);
      state.isVirgin = false;
    }

    state.filterSelected.push(savedIndex);

    // Takes the smallest selection over the last 2*minWindow+1 decisions, so the shortest filter
    // chosen anywhere in that span wins; -1 ends the scan early because nothing is smaller.
    savedIndex = state.filterLengths.length;
    for (int i = 0; i < state.filterSelected.getLength() && savedIndex != -1; i++) {
      if (state.filterSelected.buffer[i] < savedIndex) {
        savedIndex = state.filterSelected.buffer[i];
      }
    }

    if (savedIndex >= 0) {
      return state.filterOutputs[savedIndex].getOldest();
    } else {
      return state.mainBuffer.get(-onlineSampleDelay);
    }
  }

  public void processOffline(ISampleList inputData, ISampleList referenceData,
      IMutableSampleList outputData) {
    validateProcessOfflineParameters(inputData, referenceData, outputData);

    // When the list is no longer than the delay no smoothing is done; each sample is only clamped
    // to its reference with the same overflow guards as processOnline.
    if (onlineSampleDelay >= inputData.getSampleCount()) {
      // at most get limited to errorMax before or after reference...
      int maxValue = Integer.MAX_VALUE - errorMax;
      int minValue = Integer.MIN_VALUE + errorMax;
      for (int sampleIdx = 0; sampleIdx < inputData.getSampleCount(); sampleIdx++ ) {
        int sampleValue = inputData.getValue(sampleIdx);
        int refValue = referenceData.getValue(sampleIdx);

        if (refValue < maxValue && sampleValue > (refValue + errorMax)) {
          sampleValue =  refValue + errorMax;
        } else if (refValue > minValue && sampleValue < (refValue - errorMax)) {
          sampleValue = refValue - errorMax;
        }
        outputData.setValue(sampleIdx, sampleValue);
      }
    } else {
      FilterState state = createState();
      state.reset();
      // Priming: these results belong to positions before the signal start and are discarded.
      for (int idx = 0; idx < onlineSampleDelay; idx++) {
        processOnline(inputData.getValue(idx), referenceData.getValue(idx), state);
      }
      // The result of step idx belongs to input idx - onlineSampleDelay; with 100 samples and a
      // delay of 12 this writes outputs 0 to 87.
      for (int idx = onlineSampleDelay; idx < inputData.getSampleCount(); idx++) {
        int sample = processOnline(inputData.getValue(idx), referenceData.getValue(idx), state);
        outputData.setValue(idx - onlineSampleDelay, sample);
      }
      int lastIdx = inputData.getSampleCount() - 1;
      // Flush: repeating the last sample pushes out the remaining delayed outputs, 88 to 99 in the
      // example above.
      for (int idx = 0; idx < onlineSampleDelay; idx++) {
        int sample = processOnline(inputData.getValue(lastIdx), referenceData.getValue(lastIdx),
            state);
        outputData.setValue(inputData.getSampleCount() - onlineSampleDelay + idx, sample);
      }
    }
    // States are copied unchanged in both branches.
    for (int idx = 0; idx < inputData.getSampleCount(); idx++) {
      outputData.setState(idx, inputData.getState(idx));
    }
  }

  public int getOnlineSampleDelay() {
    return onlineSampleDelay;
  }

  /**
   * Center of the longest window plus the extra lag of filterOutputs; lengths ending in 21 give
   * referenceLength 11, minWindow round(2.1) = 2 and a delay of 11 + 2 - 1 = 12.
   */
  public static int getOnlineSampleDelay(int[] averageFilterLengths) {
    int referenceLength = (averageFilterLengths[averageFilterLengths.length - 1] + 1) / 2;
    int minWindow = roundDouble2Int(averageFilterLengths[averageFilterLengths.length - 1] / 10.);
    minWindow = Math.max(minWindow, 1);
    return referenceLength + minWindow - 1;
  }

  private void validateProcessOfflineParameters(ISampleList inputData,
      ISampleList referenceData, IMutableSampleList outputData) {
    Objects.requireNonNull(inputData, "input data cannot be null");
    Objects.requireNonNull(referenceData, "reference data cannot be null");
    Objects.requireNonNull(outputData, "output samplelist cannot be null");

    if (inputData.getSampleCount() == 0) {
      throw new IllegalArgumentException("Samples to process must be > 0");
    }

    if (inputData.getSampleCount() != referenceData.getSampleCount()) {
      throw new IllegalArgumentException("Input and reference sample count must be equal");
    }

    if (inputData.getSampleCount() > outputData.getSampleCount()) {
      throw new IllegalArgumentException(
          "Output sample list must be at least as big as input sample list");
    }
  }


  /**
   * Rounds half away from zero: 2.5 gives 3 and -2.5 gives -3.
   */
  private static int roundDouble2Int(double x) {
    return (int) (x > 0 ? x + 0.5 : x - 0.5);
  }


  public static final class FilterState {

    /**
     * Lengths without the leading 1, so index i here is entry i + 1 of the outer array.
     */
    final int[] filterLengths;
    final RingBuffer mainBuffer;
    final RingBuffer filterSelected;
    final RingBuffer referenceBuffer;
    final RingBuffer[] filterOutputs;
    final int[] filterSubIndices;
    final int[] filterAddIndices;
    /**
     * long because one sum holds up to Lmax int samples.
     */
    final long[] filterSums;
    boolean isVirgin;

    FilterState(int[] filterLengths) {
      // A tenth of the longest length, at least 1; it sets both the selection span and the lag of
      // filterOutputs.
      int minWindow = roundDouble2Int(filterLengths[filterLengths.length - 1] / 10.);
      minWindow = Math.max(minWindow, 1);
      int filterSelectedLength = 2 * minWindow + 1;

      int referenceLength = (filterLengths[filterLengths.length - 1] + 1) / 2;

      this.filterLengths = Arrays.copyOfRange(filterLengths, 1, filterLengths.length);
      // Lmax + 1 slots reach offset -Lmax, the oldest sample the longest window removes.
      mainBuffer = new RingBuffer(filterLengths[filterLengths.length - 1] + 1);
      filterSelected = new RingBuffer(filterSelectedLength);
      referenceBuffer = new RingBuffer(referenceLength);

      filterOutputs = new RingBuffer[this.filterLengths.length];
      for (int idx = 0; idx < filterOutputs.length; idx++) {
        filterOutputs[idx] = new RingBuffer(minWindow + 1);
      }

      filterSubIndices = new int[this.filterLengths.length];
      filterAddIndices = new int[this.filterLengths.length];
      initIndicesArrays();

      filterSums = new long[this.filterLengths.length];

      isVirgin = true;
    }

    private void initIndicesArrays() {
      for (int idx = 0; idx < filterLengths.length; idx++) {
        // For length L the window enters at -(Lmax-L)/2 and leaves at -(Lmax+L)/2; with Lmax 21
        // and L 3 that is -9 and -12, centered at -10 like the 21-long window (0 and -21).
        filterSubIndices[idx] =
            -(filterLengths[filterLengths.length - 1] + filterLengths[idx]) / 2;
        filterAddIndices[idx] =
            -(filterLengths[filterLengths.length - 1] - filterLengths[idx]) / 2;
      }
    }

    /**
     * These values are overwritten, because isVirgin makes the next processOnline refill every
     * buffer and sum from its first sample.
     */
    public void reset() {
      mainBuffer.resetBuffer(0);
      filterSelected.resetBuffer(0);
      referenceBuffer.resetBuffer(0);

      for (RingBuffer buffer : filterOutputs) {
        buffer.resetBuffer(0);
      }

      initIndicesArrays();
      Arrays.fill(filterSums, 0);
      isVirgin = true;
    }
  }


}
