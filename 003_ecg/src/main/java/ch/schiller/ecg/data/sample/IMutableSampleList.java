package ch.schiller.ecg.data.sample;

import javax.annotation.Nonnegative;
import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * The basic interface for a mutable one-dimensional (single signal) list of samples. Values will be stored as integer,
 * the according state (valid/invalid) as byte. Derived classes must ensure that both values are valid for one position
 * and are stored in the same order as they were given.
 */
@ParametersAreNonnullByDefault
public interface IMutableSampleList extends ISampleList {
  /**
   * Sets the digital value/state pair for a sample.
   *
   * @param sampleIdx Index of the sample with the requested data pair.
   * @param value The value.
   * @param state The state.
   */
  void set( @Nonnegative int sampleIdx, int value, byte state );

  /**
   * Updates the digital value for a sample.
   *
   * @param sampleIdx Index of the sample whose value should be updated.
   * @param value The new value.
   */
  void setValue( @Nonnegative int sampleIdx, int value );

  /**
   * Updates the state for a sample.
   *
   * @param sampleIdx Index of the sample whose state should be updated.
   * @param state The new state.
   */
  void setState( @Nonnegative int sampleIdx, byte state );

  /**
   * Adds a single value/state pair to the {@link IMutableSampleList}. Value and state have to be added to the different
   * array, but have to stay in sync.
   *
   * @param sampleValue The value.
   * @param sampleState The state.
   */
  void add( int sampleValue, byte sampleState );

  /**
   * Adds a value + state + marker triple to the {@link IMutableSampleList}. Value, state, and marker have to be added
   * to the different array, but have to stay in sync.
   *
   * @param sampleValue The value.
   * @param sampleState The state.
   * @param sampleMarker The marker.
   */
  void add( int sampleValue, byte sampleState, int sampleMarker );

  /**
   * Adds the content of another {@link ISampleList} to the source. The sampling rate of the added signal must match.
   *
   * @param source Source that should be added.
   */
  void addAll( ISampleList source );

  /**
   * Removes one position from the {@link IMutableSampleList}.
   *
   * @param sampleIdx The sample index that should be removed.
   */
  void remove( @Nonnegative int sampleIdx );

  /**
   * Removes a range of samples.
   *
   * @param sampleOffset The first sample to remove.
   * @param sampleCount The number of samples to remove.
   * @return The removed range as a {@link ISampleList}
   */
  @Nonnull
  ISampleList remove( @Nonnegative int sampleOffset, @Nonnegative int sampleCount );

  /**
   * Removes all positions from the {@link ISampleList}.
   */
  void clear();

  /**
   * Set the marker for one sample,
   *
   * @param sampleIdx Index of the sample whose marker should be updated.
   * @param markerValue Marker value.
   */
  void setMarkerValue( @Nonnegative int sampleIdx, int markerValue );

  /**
   * Sets the marker of one sample.
   *
   * @param sampleIdx Index of the sample whose marker should be updated.
   * @param marker The new marker.
   */
  void setMarker( @Nonnegative int sampleIdx, EMarker marker );

  /**
   * Clear the marker of one sample.
   *
   * @param sampleIdx Index of the sample whose marker should be updated.
   * @param marker The marker to clear.
   */
  void clearMarker( @Nonnegative int sampleIdx, EMarker marker );
}
