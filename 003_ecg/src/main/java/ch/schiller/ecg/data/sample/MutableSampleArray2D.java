package ch.schiller.ecg.data.sample;

import ch.schiller.ecg.data.sample.meta.SignalBandwidthFactory;
import ch.schiller.ecg.data.sample.meta.SignalMetaData2D;

import java.util.Arrays;

import javax.annotation.Nonnegative;
import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * Mutable implementation of the {@link ISampleList2D} interface. This object stores the values, states and markers of
 * all signals in interleaved arrays.
 * <p>
 * The values are held by a {@linkplain AbstractDataBlock data block} object, which uses a short array for bandwidths of
 * up to 16 bit and an int array otherwise.
 */
@ParametersAreNonnullByDefault
@NotThreadSafe
public final class MutableSampleArray2D extends AbstractSampleList2D implements IMutableSampleList2D {
  /**
   * internal storage object instance for {@link ISampleList2D#getValue(int, int)} values
   */
  private AbstractDataBlock dataBlock;

  /**
   * state value retrieved by {@link ISampleList2D#getState(int, int)}
   */
  private byte[] states;

  /**
   * marker value retrieved by {@link ISampleList2D#getMarkerValue(int)}
   */
  private int[] markers;

  /**
   * number of the samples that are actually active
   */
  private int size;


  /* ==================================================================================================================
   *      C O N S T R U C T O R
   * ================================================================================================================ */

  /**
   * Constructor that creates a clone of the stated {@link ISampleList2D} instance.
   *
   * @see #createFilledArray
   * @see #createEmptyArray
   */
  MutableSampleArray2D(ISampleList2D sampleList) {
    this(sampleList, 0, sampleList.getSampleCount());
  }

  /**
   * Constructor that creates a copy of the stated range of the {@link ISampleList2D} instance.
   *
   * @see #createFilledArray
   * @see #createEmptyArray
   */
  MutableSampleArray2D(ISampleList2D sampleList, @Nonnegative int offset, @Nonnegative int length) {
    // The value storage is chosen from the bandwidth: 16 bits or less fit in a short block, while
    // UNDEFINED or wider bandwidths fall back to an int block. The storage holds exactly length
    // samples, so there is no spare capacity until the first add grows it.
    super(sampleList.getMetaData());
    this.size = length;
    if (getMetaData().getSignalBandwidth().getBits() <= 16 && !getMetaData().getSignalBandwidth().equals(
      SignalBandwidthFactory.UNDEFINED)) {
      dataBlock = new ShortDataBlock(size, signalCount);
    } else {
      dataBlock = new IntDataBlock(size, signalCount);
    }

    states = new byte[signalCount * size];
    markers = new int[size];

    // Values are copied through the data block so that a short block range-checks every source
    // value. States and markers come from getInterleaved with a null values array, which skips the
    // values.
    dataBlock.copySamples(offset, length, sampleList, 0);
    // Here offset is the source sample index, while target offsets 0 are array indices. Both start
    // at zero because the copy fills this object from its beginning.
    sampleList.getInterleaved(offset, size, null, states, 0, markers, 0);
  }

  /**
   * Constructor that allocates storage for <code>initialSize</code> samples. If <code>fill</code> is set, all of them
   * are active (with zero values and states), otherwise the array starts empty.
   */
  MutableSampleArray2D(SignalMetaData2D metaData, @Nonnegative int initialSize, boolean fill) {
    // The bandwidth decides short or int storage in the same way as in the copying constructor.
    super(metaData);
    if (getMetaData().getSignalBandwidth().getBits() <= 16 && !getMetaData().getSignalBandwidth().equals(
      SignalBandwidthFactory.UNDEFINED)) {
      dataBlock = new ShortDataBlock(initialSize, signalCount);
    } else {
      dataBlock = new IntDataBlock(initialSize, signalCount);
    }

    states = new byte[signalCount * initialSize];
    markers = new int[initialSize];

    // Without fill, size stays 0 and the allocated storage counts only as capacity for later add
    // calls.
    if (fill) {
      // the whole allocated range counts as active samples
      size = initialSize;
    }
  }


  /**
   * Creates and returns an array holding the desired number of samples, all values and states being zero.
   */
  @Nonnull
  public static MutableSampleArray2D createFilledArray(@Nonnull SignalMetaData2D info, int sampleCount) {
    return new MutableSampleArray2D(info, sampleCount, true);
  }

  /**
   * Creates and returns an empty array with storage allocated for the desired number of samples.
   */
  @Nonnull
  public static MutableSampleArray2D createEmptyArray(@Nonnull SignalMetaData2D info, int initialSize) {
    return new MutableSampleArray2D(info, initialSize, false);
  }

  /**
   * {@inheritDoc}
   * <p>
   * Sets a new MetaData object for this instance value array.
   *
   * @param metaData the new meta data of this instance value array.
   */
  @Override
  public void setMetaData(SignalMetaData2D metaData) {
    super.setMetaData(metaData);
  }

  /**
   * @return the number of samples currently held by this array.
   */
  @Override
  public int getSampleCount() {
    return size;
  }

  @Override
  public void set(ISampleList2D sampleList2D, int sourceIndex, int targetIndex, int length) {

    // The target range must lie within the active samples, so set never grows the array; use add
    // to append. The source range is not checked here.
    if ((targetIndex < 0) || (targetIndex + length > getSampleCount())) {
      throw new ArrayIndexOutOfBoundsException("index range of target invalid: " + targetIndex + ", length. " + length);
    }

    // The value and state arrays are interleaved, so the element offset is the sample index times
    // signalCount. Markers hold one entry per sample and take targetIndex directly. For example,
    // with 3 signals and targetIndex 4, values and states start at element 12 and markers at 4.
    int targetOffset = targetIndex * signalCount;
    dataBlock.copySamples(sourceIndex, length, sampleList2D, targetOffset);
    sampleList2D.getInterleaved(sourceIndex, length, null, states, targetOffset, markers, targetIndex);
  }

  /**
   * Sets the given value and state for the desired sample and signal index.
   *
   * @throws ArrayIndexOutOfBoundsException if one of the indexes is out of range.
   * @throws IllegalArgumentException       if the sample value does not fit into the backing storage.
   */
  @Override
  public void set(int sampleIdx, int signalIdx, int value, byte state) {

    checkSampleIndex(sampleIdx, signalIdx);

    // Interleaved index: with 3 signals, sample 2 and signal 1 map to element 7.
    int index = sampleIdx * signalCount + signalIdx;
    dataBlock.setValue(index, value);
    states[index] = state;
  }

  /**
   * Creates and returns a copy of the given sample range.
   *
   * @return the desired {@link ISampleList2D} instance
   */
  @Override
  public ISampleList2D getSubList(int sampleIdx, int sampleCount) {
    // This returns an independent copy, not a view, so writes to the result do not reach this
    // array.
    return new MutableSampleArray2D(this, sampleIdx, sampleCount);
  }

  /**
   * Adds <b>all</b> samples of a stated {@link ISampleList2D} instance <b>in order</b> to this instance. This method
   * enlarges the active range of samples (defined by {@link #getSampleCount}) and might trigger the re-allocation of
   * some memory to store the additional samples.
   * <p>
   * The {@link SignalMetaData2D} of the stated object must equal the one stored by this object, which is verified
   * during run-time.
   *
   * @throws IllegalArgumentException if the meta data differs.
   */
  @Override
  public void add(ISampleList2D sampleList2D) {
    add(sampleList2D, 0, sampleList2D.getSampleCount());
  }

  @Override
  public void add(ISampleList2D sampleList2D, int startIndex, int length) {
    // The meta data must match, so the bandwidth and signal count of both lists agree and the
    // interleaved copy stays aligned.
    if (!sampleList2D.getMetaData().equals(getMetaData())) {
      throw new IllegalArgumentException("MetaData of sampleList2D differs");
    }

    // Storage must be grown before the offset is computed and before copying. The old size marks
    // where the new samples start, and size is only advanced after both copies succeed.
    ensureStorageSize(size + length);
    // start of the new part of the sample-list
    int offset = size * signalCount;

    dataBlock.copySamples(startIndex, length, sampleList2D, offset);
    sampleList2D.getInterleaved(startIndex, length, null, states, offset, markers, size);

    size += length;
  }

  /**
   * Stores the value, state and marker data of this array into the given target (sub-)arrays. The requested range must
   * be within the range of {@link #getSampleCount()}. If one of the <code>values</code>, <code>states</code> or
   * <code>markers</code> parameters is <code>null</code>, the corresponding part of the sample list is skipped.
   *
   * @param sampleIdx         index within this object from where to start the copying process.
   * @param length            number of samples to copy.
   * @param values            the target buffer to hold the sample-values.
   * @param states            the target buffer to hold the state-values.
   * @param sampleOffset      first index the copying starts inside the <code>values</code> and <code>states</code>
   *                          buffers.
   * @param markers           the target buffer to hold the marker-values.
   * @param markerOffset      first index to start inside the <code>markers</code> target buffer.
   * @throws ArrayIndexOutOfBoundsException if the requested <code>sampleIdx</code> or <code>length</code> are exceeding
   *                                        the effective size of this value instance.
   * @throws IndexOutOfBoundsException      if the target buffers are too small for the requested range.
   */
  @Override
  public void getInterleaved(int sampleIdx, int length,
                             int[] values, byte[] states, int sampleOffset,
                             int[] markers, int markerOffset) {
    // The check is against size, not the capacity, so samples beyond size after a clear are not
    // readable here.
    if ((sampleIdx < 0) || (sampleIdx + length > size)) {
      throw new ArrayIndexOutOfBoundsException(
        String.format("Invalid range: %d, count: %d -> available: %d", sampleIdx, length, this.size));
    }

    // States are interleaved like the values, while markers use sampleIdx as their index.
    int internalOffset = sampleIdx * signalCount;

    // copying the value array
    dataBlock.getInterleavedValues(sampleIdx, length, values, sampleOffset);

    // copying the interleaved state array
    if (states != null) {
      System.arraycopy(this.states, internalOffset, states, sampleOffset, signalCount * length);
    }

    // copying the marker array
    if (markers != null) {
      System.arraycopy(this.markers, sampleIdx, markers, markerOffset, length);
    }
  }

  @Override
  public int getValue(int sampleIdx, int signalIdx) {
    checkSampleIndex(sampleIdx, signalIdx);
    return dataBlock.getValue(sampleIdx * signalCount + signalIdx);
  }

  @Override
  public byte getState(int sampleIdx, int signalIdx) {
    checkSampleIndex(sampleIdx, signalIdx);
    return states[sampleIdx * signalCount + signalIdx];
  }

  @Override
  public void setValue(int sampleIdx, int signalIdx, int sampleValue) {
    checkSampleIndex(sampleIdx, signalIdx);
    dataBlock.setValue(sampleIdx * signalCount + signalIdx, sampleValue);
  }

  @Override
  public void setState(int sampleIdx, int signalIdx, byte stateValue) {
    checkSampleIndex(sampleIdx, signalIdx);
    states[sampleIdx * signalCount + signalIdx] = stateValue;
  }

  /**
   * {@inheritDoc}
   *
   * @return a newly created instance of this sub-class that holds <b>all</b> samples that are held within this
   * instance value array.
   */
  @Override
  public IMutableSampleList2D cloneMutable() {
    return new MutableSampleArray2D(this);
  }

  /**
   * Returns the marker bits of the stated sample.
   *
   * @return the marker bit-mask of the sample.
   */
  @Override
  public int getMarkerValue(int sampleIdx) {
    // Markers, unlike values and states, are not checked against size. Any index within the
    // allocated capacity is accepted, including slots beyond the active samples.
    return markers[sampleIdx];
  }

  /**
   * Sets the desired marker bit for this array at the stated position. This method does nothing if the marker bit is
   * already set.
   *
   * @param sampleIdx index of the sample to mark.
   * @param bit       marker to set.
   * @throws ArrayIndexOutOfBoundsException if the <code>sampleIdx</code> is out of bounds respective to this objects
   *                                        storage.
   */
  @Override
  public void setMarker(int sampleIdx, EMarker bit) {
    // activate the marker's bit in the bit-mask
    markers[sampleIdx] |= bit.getBitMask();
  }

  /**
   * Clears the desired marker bit for this array at the stated position. This method does nothing if the marker bit is
   * not set.
   *
   * @param sampleIdx index of the sample to unmark.
   * @param bit       marker to clear.
   * @throws ArrayIndexOutOfBoundsException if the <code>sampleIdx</code> is out of bounds respective to this objects
   *                                        storage.
   */
  @Override
  public void clearMarker(int sampleIdx, EMarker bit) {
    int bitMask = getMarkerValue(sampleIdx);
    // removing the marking bit (by logical AND with NOT the bit)
    bitMask &= ~bit.getBitMask();
    // then we store it back to its corresponding index
    setMarkerValue(sampleIdx, bitMask);
  }

  /**
   * Sets the given marker value as absolute value for this marker array. This method ignores what value was
   * previously set for this index and simply replaces it with the passed value.
   *
   * @param sampleIdx   defining the index to set the marker at.
   * @param eventValue  the value to set.
   * @throws ArrayIndexOutOfBoundsException if the passed <code>sampleIdx</code> is out of bounds of the storage.
   */
  @Override
  public void setMarkerValue(int sampleIdx, int eventValue) {
    markers[sampleIdx] = eventValue;
  }

  /**
   * {@inheritDoc}
   * <p>
   * Only resets the number of active samples to zero; the allocated storage is kept.
   */
  @Override
  public void clear() {
    // Values, states and markers left in the storage remain in place and are overwritten by later
    // add calls.
    size = 0;
  }

  /**
   * Sets the state values of all signals within the stated sample range to a stated value.
   *
   * @throws ArrayIndexOutOfBoundsException if one of the indexes is out of range.
   */
  @Override
  public void fillStates(int sampleIdx, int length, byte stateValue) {
    if ((sampleIdx < 0) || (sampleIdx + length > getSampleCount())) {
      throw new ArrayIndexOutOfBoundsException("index range of target invalid: " + sampleIdx + ", length. " + length);
    }

    int sampleOffset = sampleIdx * signalCount;
    int sampleLength = length * signalCount;
    // States are interleaved, so a range of length samples covers length times signalCount
    // elements.
    Arrays.fill(states, sampleOffset, sampleOffset + sampleLength, stateValue);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void fillValues(int sampleIdx, int length, int sampleValue) {
    if ((sampleIdx < 0) || (sampleIdx + length > getSampleCount())) {
      throw new ArrayIndexOutOfBoundsException("index range of target invalid: " + sampleIdx + ", length. " + length);
    }

    dataBlock.fillValues(sampleIdx, length, sampleValue);
  }

  @Override
  public boolean areAllSamplesValid() {
    // Only the active range is scanned. An empty array counts as all valid.
    int maxIdx = size * signalCount;
    for (int stateIdx = 0; stateIdx < maxIdx; stateIdx++) {
      // any of the lower six state bits marks the sample as not valid
      if ((states[stateIdx] & 0x3f) != 0) {
        return false;
      }
    }

    return true;
  }

  /**
   * Ensures the value array is able to hold at least the stated number of samples. To avoid frequent array
   * enlargements, the storage is grown by a factor of 1.3 until it is large enough.
   */
  private void ensureStorageSize(@Nonnegative int sampleCount) {
    int currentSize = dataBlock.blockSize;
    int targetBlockSize = currentSize;

    while (targetBlockSize < sampleCount) {
      // The growth step adds 1, so a zero capacity also grows. For example, capacity 0 goes to 1,
      // 2, 3, 4, 6 and then 8. A capacity of 10 that needs 12 becomes 14.
      targetBlockSize = (int) (targetBlockSize * 1.3) + 1;
    }

    if (currentSize != targetBlockSize) {
      // resizing all the arrays, keeping the current content
      dataBlock.resizeBlock(targetBlockSize);
      // The state and marker arrays must be resized together with the data block so that all three
      // keep the same capacity.
      states = Arrays.copyOf(states, targetBlockSize * signalCount);
      markers = Arrays.copyOf(markers, targetBlockSize);
    }
  }

  /* ==================================================================================================================
   *       I N N E R   C L A S S
   * ================================================================================================================ */

  /**
   * Storage of the values returned by {@link ISampleList2D#getValue(int, int)}. The values of all signals are stored in
   * interleaved order, i.e. the value of a sample and signal is found at <code>sampleIdx * signalCount + signalIdx</code>.
   * <p>
   * The block allocation and resizing is delegated to the sub-classes, which use short or int arrays.
   */
  private abstract static class AbstractDataBlock {

    /**
     * number of samples the block can hold
     */
    int blockSize;

    /**
     * number of the signals that are present in this instance
     */
    final int signalCount;

    /**
     * Creates a new data block for the stated initial values.
     *
     * @param blockSize  number of the samples that should be held inside the arrays
     * @param signalCount number of signals defined for this instance of the values-array.
     */
    AbstractDataBlock(int blockSize, int signalCount) {
      this.blockSize = blockSize;
      this.signalCount = signalCount;
    }

    /**
     * Returns the sample value of this instance at the given array index.
     *
     * @param index absolute interleaved index of the sample value.
     * @return the sample value stored at the given index.
     * @throws ArrayIndexOutOfBoundsException if <code>index</code> is outside the storage.
     */
    abstract int getValue(int index);

    /**
     * Stores the stated value at the given index.
     *
     * @param index absolute interleaved index of the sample value.
     * @param value the int-value to store for the given sample and signal index.
     * @throws IllegalArgumentException if the value does not fit into the backend array
     */
    abstract void setValue(int index, int value);

    /**
     * Resizes this block to the desired number of samples, keeping the current content as far as it fits.
     *
     * @param newBlockSize desired number of samples for each of the signals defined for this instance.
     */
    abstract void resizeBlock(int newBlockSize);

    /**
     * Copies the values of the stated sample range in interleaved order into the <code>values</code> array. Nothing is
     * copied if <code>values</code> is <code>null</code>.
     *
     * @param startSampleIdx    the first sample to copy.
     * @param length            number of samples to copy.
     * @param values            the target array, may be <code>null</code>.
     * @param sampleStartOffset index <b>of the first element</b> of <code>values</code> where to store the
     *                          sample-values.
     */
    abstract void getInterleavedValues(int startSampleIdx, int length, int[] values, int sampleStartOffset);

    /**
     * Sets the values of all signals within the stated sample range to the stated value.
     *
     * @param sampleIdx   first sample to fill.
     * @param length      number of samples to fill.
     * @param sampleValue the value to set.
     */
    abstract void fillValues(int sampleIdx, int length, int sampleValue);

    /**
     * Copies length samples starting at sourceIndex of sourceList into this block, beginning at
     * the interleaved element targetOffset. The caller must have made sure the capacity is large
     * enough.
     */
    abstract void copySamples(int sourceIndex, int length, ISampleList2D sourceList, int targetOffset);
  }

  /**
   * Implementation of the {@link AbstractDataBlock} private inner class for a short (signed 16 bit) data backend array.
   */
  private static final class ShortDataBlock extends AbstractDataBlock {

    /**
     * actual array for the value buffer
     */
    private short[] value;

    /**
     * Creates a new short data block by allocating <code>blockSize * signalCount</code> short values.
     *
     * @param blockSize  number of samples for one signal of this instance
     * @param signalCount number of signals for this instance
     * @throws NegativeArraySizeException if <code>blockSize</code> is smaller than zero (0)
     */
    ShortDataBlock(int blockSize, int signalCount) {
      super(blockSize, signalCount);

      // creating the data block array
      value = new short[blockSize * signalCount];
    }

    @Override
    int getValue(int index) {
      return value[index];
    }

    @Override
    void setValue(int index, int value) {
      checkValueRange(value);
      this.value[index] = (short) value;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    void resizeBlock(int newBlockSize) {
      short[] newValue = new short[newBlockSize * signalCount];
      // When the block shrinks, the content is truncated. When it grows, the new tail is filled
      // with zeros.
      System.arraycopy(value, 0, newValue, 0, Math.min(value.length, newValue.length));
      value = newValue;
      blockSize = newBlockSize;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void fillValues(int sampleIdx, int length, int sampleValue) {
      // The check runs before filling, so a value out of range leaves the block unchanged.
      checkValueRange(sampleValue);

      int sampleOffset = sampleIdx * signalCount;
      int sampleLength = length * signalCount;
      Arrays.fill(value, sampleOffset, sampleOffset + sampleLength, (short) sampleValue);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    void getInterleavedValues(int startSampleIdx, int length, int[] values, int sampleStartOffset) {

      int startSample = startSampleIdx * signalCount;
      int sampleCount = length * signalCount;

      // copying only if the values buffer is set.
      if (values != null) {
        for (int srcIdx = startSample, dstIdx = sampleStartOffset; srcIdx < startSample + sampleCount; srcIdx++, dstIdx++) {
          values[dstIdx] = value[srcIdx];
        }
      }
    }

    @Override
    void copySamples(int sourceIndex, int length, ISampleList2D sourceList, int targetOffset) {

      // copy sample by sample, checking each value fits into 16 bit
      for (int sampleIdx = sourceIndex, targetIdx = targetOffset;
           sampleIdx < sourceIndex + length;
           sampleIdx++) {

        for (int signalIdx = 0; signalIdx < signalCount; signalIdx++, targetIdx++) {
          int sampleValue = sourceList.getValue(sampleIdx, signalIdx);
          // The value is also checked again in setValue. If a value fails, the samples copied
          // before it stay written.
          checkValueRange(sampleValue);
          setValue(targetIdx, sampleValue);
        }
      }
    }

    /**
     * Does a range-check of the stated value to assert the short-specific range from <code>-32768</code> to
     * <code>32767</code>.
     *
     * @param value the value whose range to check.
     * @throws IllegalArgumentException if the stated value is <code>&lt; -32768</code> or <code>&gt; 32767</code>.
     */
    private void checkValueRange(int value) {
      // This is the range of Java's short, from -32768 to 32767, so the cast in setValue cannot
      // wrap.
      if (value > 32767 || value < -32768) {
        throw new IllegalArgumentException(String.format("16 bit sample array cannot hold value %d", value));
      }
    }
  }

  /**
   * Implementation of the {@link AbstractDataBlock} private inner class for a raw int (32 bit) value component.
   */
  private static final class IntDataBlock extends AbstractDataBlock {

    /**
     * actual array for the value buffer
     */
    private int[] value;

    /**
     * Creates a new int data block by allocating <code>blockSize * signalCount</code> int values.
     *
     * @param blockSize  number of samples for one signal of this instance
     * @param signalCount number of signals for this instance
     * @throws NegativeArraySizeException if <code>blockSize</code> is smaller than zero (0)
     */
    IntDataBlock(int blockSize, int signalCount) {
      super(blockSize, signalCount);
      this.value = new int[blockSize * signalCount];
    }

    @Override
    int getValue(int index) {
      return value[index];
    }

    @Override
    void setValue(int index, int value) {
      this.value[index] = value;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    void resizeBlock(int newBlockSize) {
      // creating the new value array and copying the old content into it.
      int[] newValue = new int[newBlockSize * signalCount];
      System.arraycopy(value, 0, newValue, 0, Math.min(value.length, newValue.length));
      value = newValue;

      // updating the block size according to the new sample length
      this.blockSize = newBlockSize;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void fillValues(int sampleIdx, int length, int sampleValue) {
      int sampleOffset = sampleIdx * signalCount;
      int sampleLength = length * signalCount;
      Arrays.fill(value, sampleOffset, sampleOffset + sampleLength, sampleValue);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    void getInterleavedValues(int startSampleIdx, int length, int[] values, int sampleStartOffset) {

      int internalOffset = startSampleIdx * signalCount;

      // copying only if the target array is set.
      if (values != null) {
        // The int storage matches the target type, so a bulk arraycopy can replace the per-element
        // widening loop used by the short block.
        System.arraycopy(value, internalOffset, values, sampleStartOffset, signalCount * length);
      }
    }

    @Override
    void copySamples(int sourceIndex, int length, ISampleList2D sourceList, int targetOffset) {

      for (int sampleIdx = sourceIndex, targetIdx = targetOffset;
           sampleIdx < sourceIndex + length;
           sampleIdx++) {

        for (int signalIdx = 0; signalIdx < signalCount; signalIdx++, targetIdx++) {
          setValue(targetIdx, sourceList.getValue(sampleIdx, signalIdx));
        }
      }
    }
  }
}
