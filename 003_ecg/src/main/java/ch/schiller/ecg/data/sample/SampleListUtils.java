/*
 * Static helpers over two-dimensional sample lists, where each sample has a value and a state byte
 * per signal plus one marker value. Some return new lists by repeating, rotating, concatenating or
 * cutting into time slices; others write into a caller-supplied mutable list, copying one signal,
 * matching signals across differing metadata, adding values, or copying marker and state ranges.
 * Time-based helpers turn milliseconds into sample counts through the input's sampling frequency.
 * hashCode and equals compare lists by content.
 */
package ch.schiller.ecg.data.sample;

import ch.schiller.ecg.data.ISignal;
import ch.schiller.ecg.data.sample.meta.SignalMetaData2D;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

import javax.annotation.Nonnegative;
import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public final class SampleListUtils {

  private SampleListUtils() {
    // hidden
  }

  /**
   * Fills a list of the duration's sample count by appending whole copies of the input, then a
   * leading slice for the rest: 400 input samples and 1000 needed give 400, 400 and the first 200.
   * The strict < sends an exact fit to the slice branch, which then takes the whole input.
   */
  @Nonnull
  public static IMutableSampleList2D repeatForMillis(final ISampleList2D inputData,
                                                     @Nonnegative final long milliSeconds) {
    final int sampleCount = (int) inputData.getMetaData().getSamplingFrequency().getSamplesForMilliseconds(milliSeconds);
    final IMutableSampleList2D repeatedData = MutableSampleArray2D.createEmptyArray(inputData.getMetaData(), sampleCount);
    int remainingSamples = sampleCount;
    while (remainingSamples > 0) {
      if (inputData.getSampleCount() < remainingSamples) {
        repeatedData.add(inputData);
        remainingSamples -= inputData.getSampleCount();
      } else {
        repeatedData.add(inputData.getSubList(0, remainingSamples));
        remainingSamples = 0;
      }
    }

    return repeatedData;
  }

  /**
   * Moves sample n to index (n + rotation) mod count, carrying values, states and marker values
   * into a mutable clone in which every index is written by exactly one source sample. A negative
   * rotation becomes the equivalent positive one first: -3 on 10 samples gives 10 + (-3 % 10) = 7.
   */
  @Nonnull
  public static ISampleList2D rotated(final ISampleList2D inputData,
                                      final int rotationInSamples) {
    final int positiveRotation;
    if (rotationInSamples < 0) {
      positiveRotation = inputData.getSampleCount() + (rotationInSamples % inputData.getSampleCount());
    } else {
      positiveRotation = rotationInSamples;
    }

    final IMutableSampleList2D rotatedList = inputData.cloneMutable();
    for (int sampleIdx = 0; sampleIdx < inputData.getSampleCount(); sampleIdx++) {
      final int rotatedSampleIdx = (sampleIdx + positiveRotation) % inputData.getSampleCount();
      for (int signalIdx = 0; signalIdx < inputData.getSignalCount(); signalIdx++) {
        rotatedList.setValue(rotatedSampleIdx, signalIdx, inputData.getValue(sampleIdx, signalIdx));
        rotatedList.setState(rotatedSampleIdx, signalIdx, inputData.getState(sampleIdx, signalIdx));
      }
      rotatedList.setMarkerValue(rotatedSampleIdx, inputData.getMarkerValue(sampleIdx));
    }

    return rotatedList;
  }

  /**
   * Every list must have metadata equal to the first one; lengths are summed and each list is
   * copied in order at the running offset, so lists of 100 and 50 samples land at 0 and 100.
   */
  @Nonnull
  public static ISampleList2D concatenate(final List<? extends ISampleList2D> sampleLists) {
    if (sampleLists.isEmpty()) {
      throw new IllegalArgumentException("At least one sample list must be passed");
    }

    final SignalMetaData2D metaData = sampleLists.get(0).getMetaData();
    int overallLength = 0;
    for (final ISampleList2D sampleList : sampleLists) {
      if (!Objects.equals(sampleList.getMetaData(), metaData)) {
        throw new IllegalArgumentException(String.format("MetaData cannot differ when concatenating: %s != %s", sampleList.getMetaData().toString(), metaData.toString()));
      }
      overallLength += sampleList.getSampleCount();
    }

    int currentIdx = 0;
    final IMutableSampleList2D concatList = MutableSampleArray2D.createFilledArray(metaData, overallLength);
    for (final ISampleList2D sampleList : sampleLists) {
      concatList.set(sampleList, 0, currentIdx, sampleList.getSampleCount());
      currentIdx += sampleList.getSampleCount();
    }

    return concatList;
  }

  /**
   * Cuts the list into consecutive sublists of timeFrame milliseconds with a shorter last piece:
   * 2500 samples at 1000 samples per frame give 1000, 1000 and 500.
   */
  public static Collection<ISampleList2D> splitSamples(final IImmutableSampleList2D sampleList,
                                                       @Nonnegative final int timeFrame) {
    final Collection<ISampleList2D> list = new ArrayList<>();

    final int samplesPerSplit = (int) sampleList.getMetaData().getSamplingFrequency().getSamplesForMilliseconds(timeFrame);
    final int sampleCount = sampleList.getSampleCount();
    for (int offset = 0; offset < sampleCount; ) {
      final int length = offset + samplesPerSplit < sampleCount ? samplesPerSplit : sampleCount - offset;
      list.add(sampleList.getSubList(offset, length));
      offset += length;
    }

    return list;
  }

  /**
   * Copies value and state of one signal, looking up its index separately in each list's metadata
   * so the two lists may order signals differently; marker values are not copied.
   */
  public static void copySamples(final ISampleList2D source,
                                 @Nonnegative final int sourceSampleIdx,
                                 final IMutableSampleList2D destination,
                                 @Nonnegative final int destinationSampleIdx,
                                 @Nonnegative final int sampleCount,
                                 final ISignal signal) {
    final int sourceSignalIdx = source.getMetaData().getSignalIdx(signal);
    final int destinationSignalIdx = destination.getMetaData().getSignalIdx(signal);

    for (int sample = 0; sample < sampleCount; sample++) {
      destination.setValue(destinationSampleIdx + sample, destinationSignalIdx, source.getValue(sourceSampleIdx + sample, sourceSignalIdx));
      destination.setState(destinationSampleIdx + sample, destinationSignalIdx, source.getState(sourceSampleIdx + sample, sourceSignalIdx));
    }
  }

  /**
   * Starts from the metadata hash and folds in, per sample, every value and state in signal order
   * and then the marker value, with multiplier 37; int overflow wraps, and swapping samples or
   * signals changes the result.
   */
  public static int hashCode(final ISampleList2D sampleList2D) {
    int hash = sampleList2D.getMetaData().hashCode();
    for (int sampleIdx = 0; sampleIdx < sampleList2D.getSampleCount(); sampleIdx++) {
      for (int signalIdx = 0; signalIdx < sampleList2D.getSignalCount(); signalIdx++) {
        hash = 37 * hash + sampleList2D.getValue(sampleIdx, signalIdx);
        hash = 37 * hash + sampleList2D.getState(sampleIdx, signalIdx);
      }
      hash = 37 * hash + sampleList2D.getMarkerValue(sampleIdx);
    }
    return hash;
  }

  /**
   * Copies every marker value and, for each source signal whose index in the target metadata is
   * not negative, value and state at the same sample index; other signals are skipped. The target
   * must hold at least as many samples as the source.
   */
  public static void copySamplesOfAvailableSignals(final ISampleList2D source,
                                                   final IMutableSampleList2D target) {
    final int[] signalMapping = new int[source.getSignalCount()];
    for (int index = 0; index < signalMapping.length; index++) {
      signalMapping[index] = target.getMetaData().getSignalIdx(source.getMetaData().getSignal(index));
    }

    final int maxSample = source.getSampleCount();
    for (int sampleIdx = 0; sampleIdx < maxSample; sampleIdx++) {
      target.setMarkerValue(sampleIdx, source.getMarkerValue(sampleIdx));

      for (int signalIdx = 0; signalIdx < signalMapping.length; signalIdx++) {
        final int targetSignalIdx = signalMapping[signalIdx];
        if (targetSignalIdx >= 0) {
          target.set(sampleIdx, targetSignalIdx, source.getValue(sampleIdx, signalIdx), source.getState(sampleIdx, signalIdx));
        }
      }
    }
  }

  /**
   * Adds valuesToAdd into sampleList over the shorter of the two lengths, pairing signals by index
   * rather than by ISignal; states and markers are untouched and sums wrap on int overflow.
   */
  public static void addSignal(final IMutableSampleList2D sampleList,
                               final ISampleList2D valuesToAdd) {
    if (sampleList.getSignalCount() != valuesToAdd.getSignalCount()) {
      throw new IllegalArgumentException("Signal count not equal");
    }
    if (!Objects.equals(sampleList.getMetaData().getSamplingFrequency(), valuesToAdd.getMetaData().getSamplingFrequency())) {
      throw new IllegalArgumentException("Sampling frequency not equal");
    }

    final int signalCount = sampleList.getSignalCount();
    final int sampleMax = Math.min(sampleList.getSampleCount(), valuesToAdd.getSampleCount());
    for (int sampleIdx = 0; sampleIdx < sampleMax; sampleIdx++) {
      for (int signalIdx = 0; signalIdx < signalCount; signalIdx++) {
        sampleList.setValue(sampleIdx, signalIdx, sampleList.getValue(sampleIdx, signalIdx) + valuesToAdd.getValue(sampleIdx, signalIdx));
      }
    }
  }

  public static void copyMarkerValues(final ISampleList2D inputData,
                                      @Nonnegative final int inputOffset,
                                      final IMutableSampleList2D outputData,
                                      @Nonnegative final int outputOffset,
                                      @Nonnegative final int length) {
    // Copying a range onto itself is skipped, which also keeps the clearing below from erasing
    // markers before they are read.
    if (inputData == outputData && inputOffset == outputOffset) {
      return;
    }

    // Target markers in the range are cleared first so positions with no source marker end up
    // empty rather than stale.
    outputData.clearMarkerValues(outputOffset, length);

    int nextIdx = inputOffset - 1;
    // Each findMarker call searches forward from the last hit for any marker; the loop ends on -1
    // or once a hit lies past the range. With inputOffset 10 and outputOffset 0, a marker at input
    // 12 lands at output 2.
    while ((nextIdx = inputData.findMarker(EMarker.matchAny(), nextIdx + 1)) != -1 && nextIdx < inputOffset + length) {
      outputData.setMarkerValue(nextIdx - inputOffset + outputOffset, inputData.getMarkerValue(nextIdx));
    }
  }

  /**
   * Copies the state byte of each signal over the range, using the input's signal count for both
   * lists; values and markers are untouched.
   */
  public static void copySampleStates(final ISampleList2D inputData,
                                      @Nonnegative final int inputOffset,
                                      final IMutableSampleList2D outputData,
                                      @Nonnegative final int outputOffset,
                                      @Nonnegative final int length) {
    if (inputData == outputData && inputOffset == outputOffset) {
      return;
    }

    for (int signalIdx = 0; signalIdx < inputData.getSignalCount(); signalIdx++) {
      int inputIdx = inputOffset;
      int outputIdx = outputOffset;

      while (inputIdx < inputOffset + length) {
        outputData.setState(outputIdx, signalIdx, inputData.getState(inputIdx, signalIdx));

        inputIdx++;
        outputIdx++;
      }
    }
  }

  /**
   * Identical references, including two nulls, are equal; otherwise a non-null first list decides
   * through compareData, and a null first list against a non-null second gives false.
   */
  public static boolean equals(final ISampleList2D sampleList1, final ISampleList2D sampleList2) {
    return sampleList1 == sampleList2 || (sampleList1 != null && sampleList1.compareData(sampleList2));
  }

  /**
   * A null list or an index at or past the end gives false; state (byte) -128 promotes to an int
   * with bits above 0x7f set and gives true, while 0x7f gives false.
   */
  public static boolean isSimulationFlagSet(final ISampleList sampleList, final int index) {
    // any state bit above the lower seven bits counts as set
    return sampleList != null && sampleList.getSampleCount() > index && ((sampleList.getState(index) & ~0x7f) != 0);
  }

}
