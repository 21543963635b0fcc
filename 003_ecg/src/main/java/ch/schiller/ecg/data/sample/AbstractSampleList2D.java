/*
 * Supplies the shared behaviour of two-dimensional sample lists on top of the per-sample accessors
 * getValue, getState, getMarkerValue and getSampleCount, which are not implemented here. Meta data
 * and the cached signal count are set either in the constructor or later through setMetaData, and
 * the signal loops and checks here use that cached count. Bulk reads go through getInterleaved,
 * which compareData reuses one sample at a time, while sub-lists and clones are handed to
 * MutableSampleArray2D and ImmutableSampleList2D.
 */
package ch.schiller.ecg.data.sample;

import ch.schiller.ecg.data.ISignal;
import ch.schiller.ecg.data.sample.meta.SignalMetaData2D;

import java.util.Arrays;
import java.util.Objects;

import javax.annotation.Nonnegative;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Provides a basic implementation for sample source. This class does not implement any specific data storage, but
 * defines a number of convenience methods for interface {@link ISampleList2D}.
 */
@ParametersAreNonnullByDefault
public abstract class AbstractSampleList2D implements ISampleList2D {
  private SignalMetaData2D metaData;
  /**
   * Copy of metaData.getSignalCount(), refreshed wherever metaData is assigned; it stays 0 while
   * no meta data has been set.
   */
  protected int            signalCount;

  /**
   * Default constructor which does not set any meta data. Derived classes set the meta data later via
   * {@link #setMetaData(SignalMetaData2D)}.
   */
  protected AbstractSampleList2D() {
  }

  /**
   * Standard constructor.
   * 
   * @param metaData The meta data for this sample source.
   */
  protected AbstractSampleList2D( SignalMetaData2D metaData ) {
    this.metaData = metaData;
    signalCount = metaData.getSignalCount();
  }

  @Override
  public final SignalMetaData2D getMetaData() {
    return metaData;
  }

  /**
   * Sets the meta data. This method is only used for subclasses that do not know the meta data at creation time.
   * 
   * @param metaData Meta data for this signals
   */
  void setMetaData( SignalMetaData2D metaData ) {
    // Package-private, so only classes in this package can replace the meta data; signalCount is
    // refreshed with it so both stay in step.
    this.metaData = metaData;
    signalCount = metaData.getSignalCount();
  }

  @Override
  public final int getSignalCount() {
    return this.signalCount;
  }

  @Override
  public ISampleList getSampleList( ISignal signal ) {
    return new SampleListView( this, signal ).cloneMutable();
  }

  @Override
  public ISampleList2D getSubList( int sampleOffset, int sampleCount ) {
    // Only the end of the range is checked here: with 100 samples, offset 90 and count 20 give
    // 110, which exceeds 100 and throws.
    if( sampleOffset + sampleCount > getSampleCount() ) {
      throw new ArrayIndexOutOfBoundsException(
          "Invalid range: " + sampleOffset + ", count: " + sampleCount + " -> available: " + this.getSampleCount() );
    }
    return new MutableSampleArray2D( this, sampleOffset, sampleCount );
  }

  @Override
  public IMutableSampleList2D cloneMutable() {
    return new MutableSampleArray2D( this );
  }

  @Override
  public IImmutableSampleList2D cloneReadOnly() {
    return new ImmutableSampleList2D( this );
  }

  @Override
  public boolean isMarkerSet( int sampleIdx, EMarker bit ) {
    // Tests one bit of the marker word: a marker value of 0b0101 with P_OFFSET (mask 0b0100) gives
    // a nonzero AND, so true.
    return (getMarkerValue( sampleIdx ) & bit.getBitMask()) != 0;
  }

  @Override
  public String toString() {
    return formatAsTable();
  }

  @Override
  public void getInterleaved(
      int sampleIdx,
      int length,
      int[] values,
      byte[] state,
      int sampleStartOffset,
      int[] events,
      int eventStartOffset
  ) {
    if( sampleIdx < 0 || length < 0 || sampleIdx + length > getSampleCount() ) {
      throw new ArrayIndexOutOfBoundsException(
          String.format( "Invalid range for getInterleaved: %d,%d", sampleIdx, length ) );
    }
    // Values and states are packed signal by signal, sample after sample; events get one slot per
    // sample. With 3 signals, sampleIdx 5, length 2 and both offsets 0, sample 5 fills slots 0 to
    // 2, sample 6 slots 3 to 5, and events go to slots 0 and 1.
    int sampleOffset = sampleStartOffset;
    int eventOffset = eventStartOffset;
    for( int currentSampleIdx = sampleIdx; currentSampleIdx < sampleIdx + length; ++currentSampleIdx ) {
      for( int signalIdx = 0; signalIdx < signalCount; ++signalIdx, ++sampleOffset ) {
        // A null array skips its writes, but the offsets still advance, so the layout of the other
        // arrays is unchanged.
        if( values != null ) {
          values[ sampleOffset ] = getValue( currentSampleIdx, signalIdx );
        }
        if( state != null ) {
          state[ sampleOffset ] = getState( currentSampleIdx, signalIdx );
        }
      }
      if( events != null ) {
        events[ eventOffset ] = getMarkerValue( currentSampleIdx );
      }
      ++eventOffset;
    }
  }

  @Override
  public boolean compareData( ISampleList2D other ) {
    if( other == null ) {
      return false;
    }
    if( !Objects.equals( metaData, other.getMetaData() ) ) {
      return false;
    }

    if( getSampleCount() != other.getSampleCount() ) {
      return false;
    }
    // Scratch buffers for one sample; each getInterleaved call below fills them at offset 0 and
    // skips events.
    int[] valuesThis = new int[ signalCount ];
    byte[] statesThis = new byte[ signalCount ];

    int[] valuesOther = new int[ signalCount ];
    byte[] statesOther = new byte[ signalCount ];

    for( int sampleIdx = 0; sampleIdx < getSampleCount(); ++sampleIdx ) {
      getInterleaved( sampleIdx, 1, valuesThis, statesThis, 0, null, 0 );
      other.getInterleaved( sampleIdx, 1, valuesOther, statesOther, 0, null, 0 );
      // States are compared before values and markers last; the first mismatching sample ends the
      // scan with false.
      if( !Arrays.equals( statesThis, statesOther ) ) {
        return false;
      }
      if( !Arrays.equals( valuesThis, valuesOther ) ) {
        return false;
      }
      if( getMarkerValue( sampleIdx ) != other.getMarkerValue( sampleIdx ) ) {
        return false;
      }
    }
    return true;
  }

  /**
   * Subclasses in this package call it to reject a sample index outside 0 to getSampleCount()-1 or
   * a signal index outside 0 to signalCount-1.
   */
  final void checkSampleIndex( @Nonnegative int sampleIdx, @Nonnegative int signalIdx ) {
    if( !(0 <= sampleIdx && sampleIdx < getSampleCount() && 0 <= signalIdx && signalIdx < signalCount) ) {
      throw new ArrayIndexOutOfBoundsException(
          String.format(
              "Requested sample %d, signal %d - available %d,%d",
              sampleIdx,
              signalIdx,
              getSampleCount(),
              signalCount
          )
      );
    }
  }
}
