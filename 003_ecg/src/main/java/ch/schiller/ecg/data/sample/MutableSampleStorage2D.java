/*
 * Stores the samples of several signals in blocks of 4096 samples, so the list can grow by adding
 * whole blocks instead of moving the data already stored. Each block holds the values of every
 * signal (as a short or int array, depending on the signal bandwidth), one state byte per value,
 * and a sparse map of marker values keyed by the sample's position in the block. The public
 * accessors split a sample index into a block number and an offset by shifting and masking, then
 * delegate to that block. add grows the block array through ensureStorageSize before writing and
 * raises the sample count only after the copy.
 */
package ch.schiller.ecg.data.sample;

import ch.schiller.ecg.data.sample.meta.SignalBandwidthFactory;
import ch.schiller.ecg.data.sample.meta.SignalMetaData2D;
import ch.schiller.ecg.utils.AbstractIntMap;
import ch.schiller.ecg.utils.IntIntMap;

import java.util.Arrays;
import java.util.function.IntPredicate;

import javax.annotation.Nonnegative;
import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * <p>
 * Mutable version for samples data, which allows to dynamically grow the
 * stored data.
 * This is mainly possible, thanks to the block-based storage system. If signal
 * data would alwazs be stored in contiguous block, shifting values to make
 * space for new values would have a very bad performance.
 * </p>
 */
@ParametersAreNonnullByDefault
@NotThreadSafe
public final class MutableSampleStorage2D extends AbstractSampleList2D implements IMutableSampleList2D
{
  @FunctionalInterface
  private static interface IValueConsumer
  {
    public void set ( int index, int value );
  }

  @FunctionalInterface
  private static interface IStateConsumer
  {
    public void set ( int index, byte state );
  }

  /**
   * The shared layout of one block: values and states are indexed sample + signal * blockSize, so
   * each signal owns a contiguous run of blockSize entries. Markers are kept sparse and belong to
   * a sample as a whole, not to a single signal.
   */
  private static abstract class AbstractDataBlock
  {
    final int blockSize;
    final byte[] state;
    final IntIntMap markers;
    final int signalCount;

    AbstractDataBlock ( int blockSize, int signalCount )
    {
      super();
      this.blockSize = blockSize;
      this.signalCount = signalCount;
      this.state = new byte[blockSize * signalCount];
      // For the 4096-sample blocks used here, this asks for an initial marker map capacity of 8
      // (4096 / 500).
      this.markers = new IntIntMap(blockSize / 500);
    }

    /**
     * Used by cloneBlock to install a marker map that is already cloned; the block takes over the
     * passed map rather than copying it.
     */
    AbstractDataBlock ( int blockSize, int signalCount, IntIntMap markers )
    {
      super();
      this.blockSize = blockSize;
      this.signalCount = signalCount;
      this.state = new byte[blockSize * signalCount];
      this.markers = markers;
    }

    final byte getState ( int index )
    {
      return state[index];
    }

    final void setState ( int index, byte state )
    {
      this.state[index] = state;
    }

    final int getMarkerValue ( int index )
    {
      // The code treats Integer.MIN_VALUE from the map as "no entry" and reports it as 0, so 0 and
      // "no marker" mean the same to callers.
      int markerValue = markers.get(index);
      return markerValue == Integer.MIN_VALUE ? 0 : markerValue;
    }

    final void setMarkerValue ( int index, int event )
    {
      // Storing 0 removes the entry instead, which keeps the map sparse and matches
      // getMarkerValue, which reads a missing key as 0.
      if ( event == 0 )
      {
        markers.remove(index);
      }
      else
      {
        markers.put(index, event);
      }
    }

    final void clearAllMarkers ()
    {
      markers.clear();
    }

    /**
     * Walks the marker keys from startIndex on and returns the first key whose value passes the
     * filter, or -1 if none does. The index is local to the block, and the caller adds the block
     * offset.
     */
    final int findMarker ( IntPredicate filter, int startIndex )
    {
      AbstractIntMap.KeyIterator keyIterator = markers.keyIterator(startIndex, Integer.MAX_VALUE);
      while ( keyIterator.hasNext() )
      {
        int key = keyIterator.next();
        if ( filter.test(markers.get(key)) ) return key;
      }
      return -1;
    }

    final void getMarkers ( int sampleIdx, int length, int[] markers, int markerStartOffset )
    {
      if ( markers != null )
      {
        // Samples without a marker are given zero, so no marker of the caller's old content stays.
        Arrays.fill(markers, markerStartOffset, markerStartOffset + length, 0);
        // Only keys in the inclusive range sampleIdx..sampleIdx+length-1 are visited. Each marker
        // is written at its distance from sampleIdx, counted from markerStartOffset.
        for ( int markerIdx : this.markers.getKeys(sampleIdx, sampleIdx + length - 1) )
        {
          markers[markerStartOffset + markerIdx - sampleIdx] = getMarkerValue(markerIdx);
        }
      }
    }

    abstract int getValue ( int index );

    abstract void setValue ( int index, int value );

    abstract AbstractDataBlock cloneBlock ();

    /**
     * Output is sample-major: each sample takes signalCount consecutive entries, one per signal.
     * Values and states both start at outputStartOffset, while markers take one entry per sample
     * from markerStartOffset. Output arrays passed as null are skipped.
     */
    final void getInterleaved ( int startSampleIdx, int length, int[] values, byte[] states, int outputStartOffset,
            int[] markers, int markerStartOffset )
    {
      if ( values != null )
      {
        int outputIdx = outputStartOffset;
        for ( int sampleIdx = startSampleIdx, max = startSampleIdx + length ; sampleIdx < max ; sampleIdx++ )
        {
          // Stepping idxInBlock by blockSize moves from one signal's run to the next for the same
          // sample. For example, sample 10 with 3 signals reads positions 10, 4106 and 8202.
          for ( int signalIdx = 0, idxInBlock = sampleIdx ; signalIdx < signalCount ; outputIdx++, signalIdx++, idxInBlock += blockSize )
          {
            values[outputIdx] = getValue(idxInBlock);
          }
        }
      }
      if ( states != null )
      {
        int outputIdx = outputStartOffset;
        for ( int sampleIdx = startSampleIdx, max = startSampleIdx + length ; sampleIdx < max ; sampleIdx++ )
        {
          for ( int signalIdx = 0, idxInBlock = sampleIdx ; signalIdx < signalCount ; outputIdx++, signalIdx++, idxInBlock += blockSize )
          {
            states[outputIdx] = state[idxInBlock];
          }
        }
      }

      getMarkers(startSampleIdx, length, markers, markerStartOffset);
    }
  }

  private static final class IntDataBlock extends AbstractDataBlock
  {
    private final int[] value;

    IntDataBlock ( int blockSize, int signalCount )
    {
      super(blockSize, signalCount);
      this.value = new int[blockSize * signalCount];
    }

    IntDataBlock ( int blockSize, int signalCount, IntIntMap markers )
    {
      super(blockSize, signalCount, markers);
      this.value = new int[blockSize * signalCount];
    }

    @Override
    int getValue ( int index )
    {
      return value[index];
    }

    @Override
    void setValue ( int index, int value )
    {
      this.value[index] = value;
    }

    @Override
    IntDataBlock cloneBlock ()
    {
      // The signal count is derived again from the value array length, which is blockSize *
      // signalCount from construction. The marker map is cloned, so the copy and the original keep
      // separate markers.
      IntDataBlock block = new IntDataBlock(blockSize, value.length / blockSize, this.markers.clone());
      System.arraycopy(this.value, 0, block.value, 0, this.value.length);
      System.arraycopy(this.state, 0, block.state, 0, this.state.length);
      return block;
    }
  }

  private static final class ShortDataBlock extends AbstractDataBlock
  {
    private final short[] value;

    ShortDataBlock ( int blockSize, int signalCount )
    {
      super(blockSize, signalCount);
      this.value = new short[blockSize * signalCount];
    }

    ShortDataBlock ( int blockSize, int signalCount, IntIntMap markers )
    {
      super(blockSize, signalCount, markers);
      this.value = new short[blockSize * signalCount];
    }

    @Override
    int getValue ( int index )
    {
      return value[index];
    }

    @Override
    void setValue ( int index, int value )
    {
      // The cast keeps only the low 16 bits; ensureStorageSize creates this block type only when
      // the bandwidth needs at most 16 bits.
      this.value[index] = (short) value;
    }

    @Override
    ShortDataBlock cloneBlock ()
    {
      ShortDataBlock block = new ShortDataBlock(blockSize, value.length / blockSize, this.markers.clone());
      System.arraycopy(this.value, 0, block.value, 0, this.value.length);
      System.arraycopy(this.state, 0, block.state, 0, this.state.length);
      return block;
    }
  }

  /**
   * 12 bits give blocks of 4096 samples. The index arithmetic below depends on this power of two,
   * using shifts and masks in place of division and modulo.
   */
  static final int BLOCK_SIZE_BITS = 12;
  private static final int BLOCKSIZE = 1 << BLOCK_SIZE_BITS;
  private static final int BLOCK_INDEX_MASK = BLOCKSIZE - 1;
  /**
   * The sample capacity asked for at construction; clear rebuilds the storage to this size.
   */
  private final int initialSize;
  /**
   * Blocks in sample order: block n holds samples n*4096 to n*4096+4095. ensureStorageSize keeps
   * one block more than the sample count strictly needs.
   */
  private AbstractDataBlock[] dataBlocks = new AbstractDataBlock[0];

  /**
   * The number of valid samples, which can be smaller than the capacity of the blocks.
   */
  private int size;

  private MutableSampleStorage2D ( SignalMetaData2D metaData, @Nonnegative int initialSize, boolean filled )
  {
    super(metaData);
    // Zero is accepted despite the message; only negative values throw.
    if ( initialSize < 0 ) throw new IllegalArgumentException("Size must be positive");
    this.initialSize = initialSize;
    // A filled storage reports initialSize samples at once, each with value 0 and state 0, because
    // Java zero-initialises the new block arrays.
    if ( filled ) this.size = initialSize;
    ensureStorageSize(initialSize);
  }

  private MutableSampleStorage2D ( MutableSampleStorage2D toCopy )
  {
    // The copy takes the same metadata and copies every block through cloneBlock, so later writes
    // to either storage do not reach the other.
    super(toCopy.getMetaData());
    this.initialSize = toCopy.initialSize;
    this.size = toCopy.size;
    this.dataBlocks = new AbstractDataBlock[toCopy.dataBlocks.length];
    for ( int block = 0 ; block < this.dataBlocks.length ; block++ )
    {
      this.dataBlocks[block] = toCopy.dataBlocks[block].cloneBlock();
    }
  }

  /**
   * Creates a {@link MutableSampleStorage2D} that already contains the given
   * number of samples.
   * This method is provided instead of a public constructor.
   * 
   * @param info
   *            - the meta data of the stored signals.
   * @param sampleCount
   *            - the number of samples, that a single signal consists of.
   * 
   * @return A {@link MutableSampleStorage2D} with given sample count.
   */
  public static @Nonnull MutableSampleStorage2D createFilledArray (
          @Nonnull SignalMetaData2D info,
          int sampleCount )
  {
    return new MutableSampleStorage2D(info, sampleCount, true);
  }

  /**
   * Creates an empty {@link MutableSampleStorage2D}.
   * This method is provided instead of a public constructor.
   * 
   * @param info
   *            - the meta data of the stored signals.
   * 
   * @return A {@link MutableSampleStorage2D} with zero sample count.
   */
  public static @Nonnull MutableSampleStorage2D createEmptyArray (
          @Nonnull SignalMetaData2D info )
  {
    return createEmptyArray(info, 0);
  }

  /**
   * Creates an empty {@link MutableSampleStorage2D} with storage reserved for
   * the given number of samples.
   * This method is provided instead of a public constructor.
   * 
   * @param info
   *            - the meta data of the stored signals.
   * @param initialSize
   *            - the number of samples to reserve storage for.
   * 
   * @return A {@link MutableSampleStorage2D} with zero sample count and
   *         given initial storage size.
   */
  public static @Nonnull MutableSampleStorage2D createEmptyArray (
          @Nonnull SignalMetaData2D info, int initialSize )
  {
    return new MutableSampleStorage2D(info, initialSize, false);
  }

  /**
   * Existing blocks keep the value width they were created with; only blocks created later by
   * ensureStorageSize look at the new bandwidth.
   */
  @Override
  public void setMetaData ( SignalMetaData2D metaData )
  {
    super.setMetaData(metaData);
  }

  @Override
  public int getSampleCount ()
  {
    return this.size;
  }

  /**
   * Returns the initial size of this object. This may be larger than the number of samples in the array.
   */
  int getInitialSize ()
  {
    return this.initialSize;
  }

  private int getBlock ( int sampleIdx )
  {
    return sampleIdx >> BLOCK_SIZE_BITS;
  }

  public int getSampleInBlock ( int sampleIdx )
  {
    return sampleIdx & BLOCK_INDEX_MASK;
  }

  // Within a block the values are stored signal by signal, each signal occupying BLOCKSIZE entries.
  public int getValueIndexInBlock ( int sampleIdx, int signalIdx )
  {
    // Example: sample 5000 of signal 2 lives in block 1 at 904 + 8192 = 9096.
    return (sampleIdx & BLOCK_INDEX_MASK) + (signalIdx << BLOCK_SIZE_BITS);
  }

  @Override
  public ISampleList2D getSubList ( int startSampleIdx, int sampleCount )
  {
    // A negative sampleCount can pass this check, but createFilledArray then throws
    // IllegalArgumentException from the constructor.
    if ( startSampleIdx < 0 || (startSampleIdx + sampleCount) > this.size ) throw new ArrayIndexOutOfBoundsException(
            "Invalid range: " + startSampleIdx + ", count: " + sampleCount + " -> available: " + this.size);

    // Elements are copied one by one through the setters, so the sublist gets its own blocks
    // starting at index 0, wherever startSampleIdx falls inside a block.
    MutableSampleStorage2D subList = createFilledArray(getMetaData(), sampleCount);
    for ( int signalIdx = 0 ; signalIdx < getSignalCount() ; signalIdx++ )
    {
      for ( int currentSampleIdx = startSampleIdx, subListSampleIdx = 0, max = startSampleIdx + sampleCount ; currentSampleIdx < max ; currentSampleIdx++, subListSampleIdx++ )
      {
        subList.setValue(subListSampleIdx, signalIdx, getValue(currentSampleIdx, signalIdx));
        subList.setState(subListSampleIdx, signalIdx, getState(currentSampleIdx, signalIdx));
      }
    }

    for ( int currentSampleIdx = startSampleIdx, subListSampleIdx = 0, max = startSampleIdx + sampleCount ; currentSampleIdx < max ; currentSampleIdx++, subListSampleIdx++ )
    {
      // Zero markers are passed as well; on the new sublist they only remove entries that do not
      // exist.
      subList.setMarkerValue(subListSampleIdx, getMarkerValue(currentSampleIdx));
    }

    return subList;
  }

  @Override
  public void getInterleaved ( int sampleIdx, int length, int[] values, byte[] states, int sampleStartOffset,
          int[] events, int eventStartOffset )
  {
    if ( sampleIdx < 0 || length < 0 || (sampleIdx + length) > this.size ) throw new ArrayIndexOutOfBoundsException(
            String.format("Invalid range for getInterleaved: %d,%d", sampleIdx, length));

    // The range is cut at block boundaries. For example, sampleIdx 4000 with length 200 copies 96
    // samples from block 0 (positions 4000..4095), then 104 samples from block 1 starting at 0.
    for ( int copied = 0, toCopy ; copied < length ; copied += toCopy )
    {
      int blockIdx = getBlock(sampleIdx + copied);
      int sampleInBlock = getSampleInBlock(sampleIdx + copied);
      toCopy = Math.min(length - copied, BLOCKSIZE - sampleInBlock);

      // The value and state offsets advance by copied * signalCount, because each sample takes one
      // entry per signal; the marker offset advances by copied only.
      dataBlocks[blockIdx].getInterleaved(sampleInBlock, toCopy, values, states, sampleStartOffset + (copied * getSignalCount()), events,
              eventStartOffset + copied);
    }
  }

  @Override
  public void set ( ISampleList2D sampleList2D, int sourceOffset, int targetOffset, int length )
  {
    // Only the target range is checked here; source indices are checked, if at all, by
    // sampleList2D's own getters.
    if ( targetOffset < 0 || (targetOffset + length) > getSampleCount() )
    {
      throw new ArrayIndexOutOfBoundsException("index range of target invalid: " + targetOffset + ", length. " + length);
    }

    for ( int signalIdx = 0 ; signalIdx < signalCount ; signalIdx++ )
    {
      for ( int targetIdx = targetOffset, maxTargetIdx = targetOffset + length, sourceIdx = sourceOffset ; targetIdx < maxTargetIdx ; targetIdx++, sourceIdx++ )
      {
        setValue(targetIdx, signalIdx, sampleList2D.getValue(sourceIdx, signalIdx));
        setState(targetIdx, signalIdx, sampleList2D.getState(sourceIdx, signalIdx));
      }
    }

    // Markers are copied one per sample, so a zero marker in the source clears any marker at the
    // target.
    for ( int targetIdx = targetOffset, maxTargetIdx = targetOffset + length, sourceIdx = sourceOffset ; targetIdx < maxTargetIdx ; targetIdx++, sourceIdx++ )
    {
      setMarkerValue(targetIdx, sampleList2D.getMarkerValue(sourceIdx));
    }
  }

  @Override
  public void set ( int sampleIdx, int signalIdx, int value, byte state )
  {
    checkSampleIndex(sampleIdx, signalIdx);
    int blockIdx = getBlock(sampleIdx);
    int idxInBlock = getValueIndexInBlock(sampleIdx, signalIdx);
    dataBlocks[blockIdx].setValue(idxInBlock, value);
    dataBlocks[blockIdx].setState(idxInBlock, state);
  }

  @Override
  public void add ( ISampleList2D sampleList2D )
  {
    add(sampleList2D, 0, sampleList2D.getSampleCount());
  }

  @Override
  public void add ( ISampleList2D sampleList2D, int startIndex, int length )
  {
    // The metadata must be equal, which keeps the signal count and value width of both lists in
    // step.
    if ( !sampleList2D.getMetaData().equals(getMetaData()) ) throw new IllegalArgumentException(
            "MetaData of sampleList2D differs:\nThis: " + getMetaData() + "\nAdded:" + sampleList2D.getMetaData());

    // Storage grows before anything is written. size is raised only at the end, so this.size still
    // marks the first new sample in both loops below.
    ensureStorageSize(this.size + length);

    int maxSignal = sampleList2D.getSignalCount();

    for ( int signalIdx = 0 ; signalIdx < maxSignal ; signalIdx++ )
    {
      // Writes go straight into the blocks, and the position is tracked instead of recomputing the
      // block and index for each sample.
      int sampleOffset = getValueIndexInBlock(this.size, signalIdx);
      int maxSampleOffset = (signalIdx + 1) << BLOCK_SIZE_BITS;
      int blockIdx = this.size >> BLOCK_SIZE_BITS;

      for ( int readSampleIdx = startIndex, maxSample = startIndex + length ; readSampleIdx < maxSample ; readSampleIdx++ )
      {
        this.dataBlocks[blockIdx].setValue(sampleOffset, sampleList2D.getValue(readSampleIdx, signalIdx));
        this.dataBlocks[blockIdx].setState(sampleOffset, sampleList2D.getState(readSampleIdx, signalIdx));
        sampleOffset++;

        // On leaving this signal's run, writing continues in the same signal's run of the next
        // block. For example, signal 1 wraps from 8191 back to 4096 with blockIdx + 1.
        if ( sampleOffset >= maxSampleOffset )
        {
          sampleOffset = signalIdx << BLOCK_SIZE_BITS;
          blockIdx++;
        }
      }
    }

    int blockIdx = getBlock(this.size);
    int markerIdxInBlock = getSampleInBlock(this.size);
    // ensureStorageSize made getBlock(size + length) + 1 blocks, so this block exists, and so does
    // the block reached after the last one fills. With size 0 and length 4096 there are 2 blocks,
    // and the step after sample 4095 moves to block 1 without leaving the array.
    AbstractDataBlock dataBlock = this.dataBlocks[blockIdx];
    for ( int sampleIdx = startIndex, maxSample = startIndex + length ; sampleIdx < maxSample ; sampleIdx++ )
    {
      int markerValue = sampleList2D.getMarkerValue(sampleIdx);
      // Zero markers are skipped, since storing 0 would only remove an entry.
      if ( markerValue != 0 )
      {
        dataBlock.setMarkerValue(markerIdxInBlock, markerValue);
      }
      markerIdxInBlock++;

      if ( markerIdxInBlock >= BLOCKSIZE )
      {
        markerIdxInBlock = 0;
        blockIdx++;
        dataBlock = this.dataBlocks[blockIdx];
      }
    }
    this.size += length;
  }

  @Override
  public int getValue ( int sampleIdx, int signalIdx )
  {
    checkSampleIndex(sampleIdx, signalIdx);
    int blockIdx = getBlock(sampleIdx);
    int idxInBlock = getValueIndexInBlock(sampleIdx, signalIdx);
    return dataBlocks[blockIdx].getValue(idxInBlock);
  }

  @Override
  public byte getState ( int sampleIdx, int signalIdx )
  {
    checkSampleIndex(sampleIdx, signalIdx);
    int blockIdx = getBlock(sampleIdx);
    int idxInBlock = getValueIndexInBlock(sampleIdx, signalIdx);
    return dataBlocks[blockIdx].getState(idxInBlock);
  }

  @Override
  public void setValue ( int sampleIdx, int signalIdx, int sampleValue )
  {
    checkSampleIndex(sampleIdx, signalIdx);
    int blockIdx = getBlock(sampleIdx);
    int idxInBlock = getValueIndexInBlock(sampleIdx, signalIdx);
    dataBlocks[blockIdx].setValue(idxInBlock, sampleValue);
  }

  @Override
  public void setState ( int sampleIdx, int signalIdx, byte sampleState )
  {
    checkSampleIndex(sampleIdx, signalIdx);
    int blockIdx = getBlock(sampleIdx);
    int idxInBlock = getValueIndexInBlock(sampleIdx, signalIdx);
    dataBlocks[blockIdx].setState(idxInBlock, sampleState);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public IMutableSampleList2D cloneMutable ()
  {
    // A deep copy made through the private copy constructor.
    return new MutableSampleStorage2D(this);
  }

  private void ensureStorageSize ( @Nonnegative int sampleCount )
  {
    // One block more than strictly needed: 4096 samples need only block 0 but get 2 blocks, and 0
    // samples still get 1. This keeps a block at index getBlock(size) ready for the next append.
    int blockCount = getBlock(sampleCount) + 1;
    if ( blockCount > dataBlocks.length )
    {
      int newBlockIdx = dataBlocks.length;
      dataBlocks = Arrays.copyOf(dataBlocks, blockCount);
      for ( int initIdx = newBlockIdx ; initIdx < blockCount ; initIdx++ )
      {
        // Values are stored as shorts only when the bandwidth is known and at most 16 bits; an
        // undefined bandwidth falls back to int storage.
        if ( getMetaData().getSignalBandwidth().getBits() <= 16
                && !getMetaData().getSignalBandwidth().equals(SignalBandwidthFactory.UNDEFINED) )
        {
          dataBlocks[initIdx] = new ShortDataBlock(BLOCKSIZE, getSignalCount());
        }
        else
        {
          dataBlocks[initIdx] = new IntDataBlock(BLOCKSIZE, getSignalCount());
        }
      }
    }
    else if ( blockCount < dataBlocks.length )
    {
      dataBlocks = Arrays.copyOf(dataBlocks, blockCount);
    }
  }

  @Override
  public int getMarkerValue ( int sampleIdx )
  {
      // Only the upper bound is checked here; a negative index instead fails at the block array
      // lookup, since getBlock(-1) is -1.
      if ( sampleIdx >= this.size ) throw new ArrayIndexOutOfBoundsException(sampleIdx);
    int blockIdx = getBlock(sampleIdx);
    int sampleInBlock = getSampleInBlock(sampleIdx);
    return dataBlocks[blockIdx].getMarkerValue(sampleInBlock);
  }

  @Override
  public boolean isMarkerSet ( int sampleIdx, EMarker bit )
  {
    // A sample counts as marked when its marker value shares a set bit with the marker's mask.
    return (getMarkerValue(sampleIdx) & bit.getBitMask()) > 0;
  }

  @Override
  public void setMarker ( int sampleIdx, EMarker bit )
  {
    if ( sampleIdx >= this.size ) throw new ArrayIndexOutOfBoundsException(sampleIdx);
    int blockIdx = getBlock(sampleIdx);
    int sampleInBlock = getSampleInBlock(sampleIdx);
    // The other bits of the marker value are kept; setting a bit on a sample without a marker
    // creates a new entry.
    this.dataBlocks[blockIdx].setMarkerValue(sampleInBlock, this.dataBlocks[blockIdx].getMarkerValue(sampleInBlock) | bit.getBitMask());
  }

  @Override
  public void clearMarker ( int sampleIdx, EMarker bit )
  {
    if ( sampleIdx >= this.size ) throw new ArrayIndexOutOfBoundsException(sampleIdx);
    int blockIdx = getBlock(sampleIdx);
    int sampleInBlock = getSampleInBlock(sampleIdx);
    // If no bits remain, the value is 0 and the block removes the entry altogether.
    this.dataBlocks[blockIdx].setMarkerValue(sampleInBlock, this.dataBlocks[blockIdx].getMarkerValue(sampleInBlock) & ~bit.getBitMask());
  }

  @Override
  public void setMarkerValue ( int sampleIdx, int eventValue )
  {
    if ( sampleIdx >= this.size ) throw new ArrayIndexOutOfBoundsException(sampleIdx);
    int blockIdx = getBlock(sampleIdx);
    int sampleInBlock = getSampleInBlock(sampleIdx);
    this.dataBlocks[blockIdx].setMarkerValue(sampleInBlock, eventValue);
  }

  @Override
  public void clearMarkerValues ( int sampleIdx, int count )
  {
    // Clearing the whole range empties every block's marker map at once, including the spare block
    // past the last sample; any other range goes to the interface's default method.
    if ( sampleIdx == 0 && count == getSampleCount() )
    {
      for ( AbstractDataBlock block : this.dataBlocks )
      {
        block.clearAllMarkers();
      }
    }
    else
    {
      IMutableSampleList2D.super.clearMarkerValues(sampleIdx, count);
    }
  }

  @Override
  public int findMarker ( IntPredicate markerValueMatcher, int startIndex )
  {
    // A negative start is treated as 0. The first block is searched from the start's offset, and
    // each later block from offset 0.
    int correctedStartIdx = Math.max(0, startIndex);
    int blockIdx = getBlock(correctedStartIdx);
    int sampleInBlock = getSampleInBlock(correctedStartIdx);
    while ( blockIdx < this.dataBlocks.length )
    {
      int foundIdxInBlock = this.dataBlocks[blockIdx].findMarker(markerValueMatcher, sampleInBlock);
      // Turns the hit within the block back into a sample index, e.g. block 2 offset 7 gives 8199.
      if ( foundIdxInBlock != -1 ) return (blockIdx << BLOCK_SIZE_BITS) + foundIdxInBlock;
      blockIdx++;
      sampleInBlock = 0;
    }
    return -1;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void clear ()
  {
    // Replacing the block array discards all values, states and markers. ensureStorageSize then
    // builds new zeroed blocks for the initial capacity, typed by the current metadata.
    this.size = 0;
    this.dataBlocks = new AbstractDataBlock[0];
    ensureStorageSize(this.initialSize);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void fillValues ( int sampleIdx, int length, int sampleValue )
  {
    // States and markers are left unchanged; each element goes through setValue, which checks its
    // own index.
    if ( sampleIdx >= 0 && (sampleIdx + length) <= getSampleCount() )
    {
      for ( int signalIdx = 0 ; signalIdx < getSignalCount() ; signalIdx++ )
      {
        for ( int offsetIdx = 0 ; offsetIdx < length ; offsetIdx++ )
        {
          setValue(sampleIdx + offsetIdx, signalIdx, sampleValue);
        }
      }
    }
    else
    {
      throw new ArrayIndexOutOfBoundsException();
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void fillStates ( int sampleIdx, int length, byte stateValue )
  {
    // Values and markers are left unchanged; only the state byte of every signal in the range is
    // overwritten.
    if ( sampleIdx >= 0 && (sampleIdx + length) <= getSampleCount() )
    {
      for ( int signalIdx = 0 ; signalIdx < getSignalCount() ; signalIdx++ )
      {
        for ( int offsetIdx = 0 ; offsetIdx < length ; offsetIdx++ )
        {
          setState(sampleIdx + offsetIdx, signalIdx, stateValue);
        }
      }
    }
    else
    {
      throw new ArrayIndexOutOfBoundsException();
    }
  }
}
