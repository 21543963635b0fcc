/*
 * Presents a window of length samples starting at baseOffset in another ISampleList2D, sharing its
 * metadata and delegating every read instead of copying data. Each accessor checks the index
 * against the window, then adds baseOffset before calling the buffer, so with baseOffset 100 and
 * length 50, getValue(5, s) reads buffer sample 105.
 */
package ch.schiller.ecg.data.sample;

import ch.schiller.ecg.data.ISignal;

import javax.annotation.Nonnegative;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public final class SampleList2DView extends AbstractSampleList2D {

  private final ISampleList2D buffer;
  private final int baseOffset;
  private final int length;

  public SampleList2DView(final ISampleList2D buffer,
                          @Nonnegative final int baseOffset,
                          @Nonnegative final int length) {
    super(buffer.getMetaData());

    // The window must fit the buffer's current length: a 120-sample buffer accepts offset 100 with
    // length 20 but rejects length 21.
    if (baseOffset < 0 || length < 0 || baseOffset + length > buffer.getSampleCount()) {
      throw new IllegalArgumentException("Invalid offset/size for sublist: " + baseOffset + "," + length);
    }

    this.buffer = buffer;
    this.baseOffset = baseOffset;
    this.length = length;
  }

  @Override
  public void getInterleaved(final int sampleIdx,
                             final int length,
                             final int[] values,
                             final byte[] state,
                             final int sampleOffset,
                             final int[] events,
                             final int eventOffset) {
    // Unlike checkSampleIndexRange, this check allows an empty range at the end, such as sampleIdx
    // 50 with length 0 on a 50-sample view.
    if (sampleIdx < 0 || length < 0 || sampleIdx + length > getSampleCount()) {
      throw new ArrayIndexOutOfBoundsException(String.format("Invalid range for getInterleaved: %d,%d", sampleIdx, length));
    }
    buffer.getInterleaved(baseOffset + sampleIdx, length, values, state, sampleOffset, events, eventOffset);
  }

  @Override
  public int getMarkerValue(final int sampleIdx) {
    checkSampleIndexRange(sampleIdx, 1);
    return buffer.getMarkerValue(baseOffset + sampleIdx);
  }

  @Override
  public int getSampleCount() {
    return length;
  }

  @Override
  public ISampleList getSampleList(final ISignal signal) {
    // The per-signal view gets the same offset and length, so it covers the same window of the
    // underlying buffer.
    return new SampleListView(buffer, signal, baseOffset, length);
  }

  @Override
  public byte getState(final int sampleIdx, final int signalIdx) {
    checkSampleIndex(sampleIdx, signalIdx);
    return buffer.getState(baseOffset + sampleIdx, signalIdx);
  }

  @Override
  public ISampleList2D getSubList(final int sampleIdx,
                                  final int sampleCount) {
    checkSampleIndexRange(sampleIdx, sampleCount);
    // The sublist comes straight from the buffer with the offset folded in, so views don't nest:
    // getSubList(10, 20) on a view at offset 100 asks the buffer for samples 110 to 129.
    return buffer.getSubList(baseOffset + sampleIdx, sampleCount);
  }

  @Override
  public int getValue(final int sampleIdx, final int signalIdx) {
    checkSampleIndex(sampleIdx, signalIdx);
    return buffer.getValue(baseOffset + sampleIdx, signalIdx);
  }

  @Override
  public boolean isMarkerSet(final int sampleIdx, final EMarker bit) {
    checkSampleIndexRange(sampleIdx, 1);
    return buffer.isMarkerSet(baseOffset + sampleIdx, bit);
  }

  /**
   * Requires 0 <= sampleIdx < getSampleCount() and sampleIdx + length <= getSampleCount(); because
   * sampleIdx must itself be in range, a zero-length request at the end index is rejected.
   */
  private void checkSampleIndexRange(@Nonnegative final int sampleIdx,
                                     @Nonnegative final int length) {
    if (0 > sampleIdx || sampleIdx >= getSampleCount()
        || 0 > length || sampleIdx + length > getSampleCount()) {
      throw new ArrayIndexOutOfBoundsException(String.format("Requested samples %d-%d - available %d",
                                                             sampleIdx,
                                                             sampleIdx + length,
                                                             getSampleCount()));
    }
  }

}
