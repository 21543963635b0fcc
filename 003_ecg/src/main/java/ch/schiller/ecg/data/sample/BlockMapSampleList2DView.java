package ch.schiller.ecg.data.sample;

import ch.schiller.ecg.data.ISignal;
import ch.schiller.ecg.utils.AbstractIntMap;
import ch.schiller.ecg.utils.IntMap;

import javax.annotation.Nonnegative;
import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * The {@link BlockMapSampleList2DView} class provides an interface to combine multiple continuous intervals of ECG wave
 * data to a large ECG data block. See also remark below.
 *
 * <p>
 * REMARK
 * </p>
 *
 * <p>
 * This sample source treats data as ONE continuous stream, i.e. the end of the preceding data block is stitched to the
 * start of the next data block. If blocks do not match, gaps or glitches may appear at the margins. Samples inside a
 * gap have value 0, state {@link ESampleState#SignalOff} and no markers.
 * </p>
 */
@ParametersAreNonnullByDefault
public final class BlockMapSampleList2DView extends AbstractSampleList2D implements IImmutableSampleList2D {

  private static final int                          NO_BLOCK = -1;
  private final IntMap< IImmutableSampleList2D >    sampleListMap;
  @Nonnull
  private transient SampleRange                     lastUsedRange;

  /**
   * Constructor.
   * 
   * @param sampleListMap Timestamped sample sources
   */
  public BlockMapSampleList2DView( IntMap< IImmutableSampleList2D > sampleListMap ) {
    // The cache starts with a zero-length range, so the first lookup always misses and goes
    // through the full search.
    this.lastUsedRange = new SampleRange( Integer.MIN_VALUE, 0 );
    if( sampleListMap == null || sampleListMap.isEmpty() ) {
      throw new IllegalArgumentException( "You must provide wave data for the buffered sample list!" );
    }

    // Keys are block start times in milliseconds; negative keys would collide with NO_BLOCK and
    // the millisecond arithmetic.
    for( int key : sampleListMap.getKeys() ) {
      if( key < 0 ) {
        throw new IllegalArgumentException( "Timestamps cannot be negative" );
      }
    }

    // Create a copy of the given map to prevent outside changes.
    this.sampleListMap = sampleListMap.clone();

    // Adopt meta data from first segment
    setMetaData( sampleListMap.get( sampleListMap.firstKey() ).getMetaData() );
  }

  @Override
  public int getMarkerValue( int sampleIdx ) {
    int blockTimestamp = getBlockTimestamp( sampleIdx );
    if( blockTimestamp == NO_BLOCK ) {
      return 0;
    }
    IImmutableSampleList2D sampleList = sampleListMap.get( blockTimestamp );
    int sampleIdxInsideBlock = toSampleIdxInsideBlock( blockTimestamp, sampleIdx );
    return sampleList.getMarkerValue( sampleIdxInsideBlock );
  }

  @Override
  public byte getState( int sampleIdx, int signalIdx ) {
    int blockTimestamp = getBlockTimestamp( sampleIdx );
    if( blockTimestamp == NO_BLOCK ) {
      return (byte)ESampleState.SignalOff.getStateId();
    }
    IImmutableSampleList2D sampleList = sampleListMap.get( blockTimestamp );
    int sampleIdxInsideBlock = toSampleIdxInsideBlock( blockTimestamp, sampleIdx );
    return sampleList.getState( sampleIdxInsideBlock, signalIdx );
  }

  @Override
  public int getValue( int sampleIdx, int signalIdx ) {
    int blockTimestamp = getBlockTimestamp( sampleIdx );
    if( blockTimestamp == NO_BLOCK ) {
      return 0;
    }
    IImmutableSampleList2D sampleList = sampleListMap.get( blockTimestamp );
    int sampleIdxInsideBlock = toSampleIdxInsideBlock( blockTimestamp, sampleIdx );
    return sampleList.getValue( sampleIdxInsideBlock, signalIdx );
  }

  @Override
  public ISampleList getSampleList( ISignal signal ) {
    // @TODO Probably not OK - signals will not be contiguous, independent of source data - will corrupt algorithms,
    // that consider full value range - maybe we should use the value range clipping functionality to have correct
    // values
    return new SampleListView( this, signal );
  }

  @Override
  public int getSampleCount() {
    // Add the duration of the last segment to its timestamp
    int durationInMs =
        sampleListMap.lastKey() + getSampleCountInMillis( sampleListMap.get( sampleListMap.lastKey() ).getSampleCount() );
    // Must be converted to sample index.
    // To always get the same number of samples independent of sampling frequency, we convert solely from millis to
    // samples

    // DO NOT USE
    // getMetaData.getSamplingFrequency().getSamplesForMilliseconds()
    // it leads to different number of samples for e.g. 500Hz and 300Hz!
    return (int)(durationInMs * 1000000L / getMetaData().getSamplingFrequency().getSampleDuration().toNanos());
  }

  private int getBlockTimestamp( @Nonnegative int sampleIdx ) {
    // Use millis for cache and comparison
    int sampleTimestampInMs = getSampleCountInMillis( sampleIdx );
    // Cache hit for the last block used; sequential reads within one block skip the bounds check
    // and the key scan.
    if( lastUsedRange.isInRange( sampleTimestampInMs ) ) {
      return lastUsedRange.getStartTime();
    }
    if( sampleIdx < 0 || sampleIdx >= getSampleCount() ) {
      throw new ArrayIndexOutOfBoundsException(
          String.format( "sample index is out of bounds: %s (%s)", sampleIdx, getSampleCount() ) );
    }
    int blockTimestamp = 0;
    ISampleList2D sampleList = null;
    // Get the correct block for sample index
    AbstractIntMap.KeyIterator keyIterator = sampleListMap.keyIterator();
    // Keys are walked in order; the last key not after the sample time is the block that may
    // contain it.
    while( keyIterator.hasNext() ) {
      int timestamp = keyIterator.next();
      if( timestamp > sampleTimestampInMs ) {
        // we have found the first list behind the current sample or if all lists are before -> last list
        break;
      }
      // Also required if timestamp is the last one
      blockTimestamp = timestamp;
      sampleList = sampleListMap.get( timestamp );
    }
    // Null means the sample lies before the first block, which reads as a gap.
    if( sampleList == null ) {
      return NO_BLOCK;
    }
    // if we are behind the end of the found list - no block
    int durationInMs = getSampleCountInMillis( sampleList.getSampleCount() - 1 );
    if( sampleTimestampInMs > blockTimestamp + durationInMs ) {
      return NO_BLOCK;
    }
    // The cached range is half-open and excludes the block's last sample time, so that sample
    // always takes the slow path.
    lastUsedRange = new SampleRange( blockTimestamp, durationInMs );
    return blockTimestamp;
  }

  /**
   * Converts the global sample index to a sample index inside a segment, specified by a timestamp.
   * 
   * @param blockTimestamp Timestamp of the segment the sample index should be converted for(in milliseconds)
   * @param sampleIdx sample index for the whole data
   * @return The index that maps the global sample index into the segment specified by the timestamp.
   */
  private int toSampleIdxInsideBlock( @Nonnegative int blockTimestamp, @Nonnegative int sampleIdx ) {
    // The block start is converted with the sampling frequency, so the result is negative or too
    // large if the block timestamp does not contain sampleIdx.
    long blockStartSampleIdx = getMetaData().getSamplingFrequency().getSamplesForMilliseconds( blockTimestamp );
    return (int)(sampleIdx - blockStartSampleIdx);
  }

  private int getSampleCountInMillis( @Nonnegative int sampleCount ) {
    // The cast to int drops any fraction or upper bits of the millisecond value returned.
    return (int)this.getMetaData().getSamplingFrequency().getMillisecondsForSamples( sampleCount );
  }

  private static final class SampleRange {
    private final int startTime;
    private final int duration;

    SampleRange( int startTime, @Nonnegative int duration ) {
      this.startTime = startTime;
      this.duration = duration;
    }

    boolean isInRange( @Nonnegative int timestamp ) {
      // Half-open interval: startTime is included, startTime + duration is not.
      return timestamp >= startTime && timestamp < startTime + duration;
    }

    /**
     * @return The startTime
     */
    int getStartTime() {
      return startTime;
    }
  }
}
