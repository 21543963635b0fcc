package ch.schiller.ecg.data.sample;

import ch.schiller.ecg.data.sample.meta.SignalMetaData;

import java.util.Objects;

import javax.annotation.Nonnegative;
import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * <p>
 * The basic interface for a immutable one-dimensional (single signal) list of samples. Values will be stored as
 * integer, the according state (valid/invalid) as byte. Derived classes must ensure that both values are valid for one
 * position and are stored in the same order as they were given.
 * </p>
 */
@ParametersAreNonnullByDefault
public interface ISampleList {

  /**
   * <p>
   * Gets the {@link SignalMetaData} of the single list.
   * </p>
   * 
   * @return The {@link SignalMetaData}.
   */
  @Nonnull
  SignalMetaData getSignalMetaData();

  /**
   * Gets the value of a sample.
   *
   * @param sampleIdx The sample index.
   * @return The value of the sample.
   */
  int getValue( @Nonnegative int sampleIdx );

  /**
   * Gets the state of a sample.
   *
   * @param sampleIdx The sample index.
   * @return The state of the sample.
   */
  byte getState( @Nonnegative int sampleIdx );

  /**
   * Gets the validity state of the sample at sampleIdx.
   *
   * @param sampleIdx The sample index.
   * @return True if and only if the lower six bits of the sample state are zero.
   */
  default boolean isSampleValid( @Nonnegative int sampleIdx ) {
    // Only the lower six bits decide validity, so the top two bits of the state byte may carry
    // other information without making a sample invalid.
    return (getState( sampleIdx ) & 0b0011_1111) == 0;
  }

  /**
   * Get the marker value for a sample.
   * 
   * @param sampleIdx The sample index.
   * @return The marker value of the sample.
   */
  int getMarkerValue( @Nonnegative int sampleIdx );

  /**
   * Get the marker of a sample.
   *
   * @param sampleIdx The sample index.
   * @param bit A sample marker.
   * @return True if and only if the marker is in sampleMarker.
   */
  boolean isMarkerSet( @Nonnegative int sampleIdx, EMarker bit );

  /**
   * Gets a part of this list as a {@link ISampleList}.
   *
   * @param sampleOffset Index of the first sample to use for the new {@link ISampleList}.
   * @param sampleCount Number of samples that will be in the new list.
   * @return The new {@link ISampleList}.
   */
  @Nonnull
  ISampleList get( @Nonnegative int sampleOffset, @Nonnegative int sampleCount );

  /**
   * Gets the number of values/states stored in the list.
   * 
   * @return The number of samples stored in the value/state list.
   */
  @Nonnegative
  int getSampleCount();

  /**
   * Creates a mutable copy of the {@link ISampleList}.
   * 
   * @return Cloned {@link ISampleList}
   */
  @Nonnull
  IMutableSampleList cloneMutable();

  /**
   * Tests whether the samples in this list are equal to the samples in the given list. For testing the signal
   * meta data is compared, too.
   *
   * @param other The other sample list to compare.
   * @return True if the samples are equal.
   */
  default boolean compareData( ISampleList other ) {
    // Differing meta data makes the lists unequal even when all samples match.
    if( !Objects.equals( getSignalMetaData(), other.getSignalMetaData() ) ) {
      return false;
    }

    if( getSampleCount() != other.getSampleCount() ) {
      return false;
    }
    // Value, state and marker are checked per sample; the first mismatch ends the comparison.
    for( int index = 0; index < getSampleCount(); ++index ) {
      if( this.getValue( index ) != other.getValue( index ) ) {
        return false;
      }
      if( this.getState( index ) != other.getState( index ) ) {
        return false;
      }
      if( this.getMarkerValue( index ) != other.getMarkerValue( index ) ) {
        return false;
      }
    }
    return true;
  }

  /**
   * Prints this list into a string with one line per sample.
   * 
   * @return String description of this {@link ISampleList}
   */
  @Nonnull
  default String formatAsList() {
    // Starts with the runtime class name, so subclasses print under their own name; markers are
    // not included.
    StringBuilder builder = new StringBuilder( getClass().getName() );
    builder.append( "{\n" );
    for( int idx = 0; idx < getSampleCount(); ++idx ) {
      builder.append( idx ).append( ": " );
      builder.append( getValue( idx ) ).append( ", " );
      builder.append( getState( idx ) ).append( '\n' );
    }
    builder.append( "}\n" );
    return builder.toString();
  }
}
