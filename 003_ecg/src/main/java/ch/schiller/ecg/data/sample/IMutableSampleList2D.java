package ch.schiller.ecg.data.sample;

import ch.schiller.ecg.data.sample.meta.SignalMetaData2D;

import javax.annotation.Nonnegative;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * This basic interface is implemented by all mutable sample sources. Data blocks basically consist of values and states
 * for a number of source signals. The interface provides the methods to access and modify the data.
 */
@ParametersAreNonnullByDefault
public interface IMutableSampleList2D extends ISampleList2D {

  /**
   * Defines the meta data for the signals of this source.
   *
   * @param metaData The meta data for the source.
   */
  void setMetaData( SignalMetaData2D metaData );

  /**
   * Adds the whole content of the given source at the end of this source.
   *
   * @param sampleList The sample source that will be added.
   */
  void add( ISampleList2D sampleList );

  /**
   * Adds a specified part of the given source at the end of this source.
   *
   * @param sampleList The sample source that will be added.
   * @param sampleOffset The offset of the first sample index to copy.
   * @param sampleCount Number of samples that will be copied.
   */
  void add( ISampleList2D sampleList, @Nonnegative int sampleOffset, @Nonnegative int sampleCount );

  /**
   * Copies a specified part of the given source into this source.
   *
   * @param sampleList The sample source that will be copied.
   * @param targetOffset The offset of the first sample index where data will be written.
   * @param sampleOffset The offset of the first sample index to copy.
   * @param sampleCount Number of samples that will be copied.
   */
  void set( ISampleList2D sampleList, @Nonnegative int targetOffset, @Nonnegative int sampleOffset, @Nonnegative int sampleCount );

  /**
   * Sets the value of a sample.
   *
   * @param sampleIdx Position of the sample.
   * @param signalIdx Index of the targeted source signal.
   * @param value The value of the affected sample.
   */
  void setValue( @Nonnegative int sampleIdx, @Nonnegative int signalIdx, int value );

  /**
   * Sets the state of a sample.
   *
   * @param sampleIdx Position of the sample.
   * @param signalIdx Index of the targeted source signal.
   * @param state The state of the affected sample.
   */
  void setState( @Nonnegative int sampleIdx, @Nonnegative int signalIdx, byte state );

  /**
   * Sets value and state of a sample.
   *
   * @param sampleIdx Position of the sample.
   * @param signalIdx Index of the targeted source signal.
   * @param value The value of the affected sample.
   * @param state The state of the affected sample.
   */
  void set( @Nonnegative int sampleIdx, @Nonnegative int signalIdx, int value, byte state );

  /**
   * Fills a part of the source with a defined value. This affects only values and not states of the source.
   *
   * @param sampleOffset Offset of the first affected sample.
   * @param sampleCount Number of affected samples.
   * @param value Constant value of the source.
   */
  void fillValues( @Nonnegative int sampleOffset, @Nonnegative int sampleCount, int value );

  /**
   * Sets the state of a span of values to a defined value.
   *
   * @param sampleOffset Offset of the first affected sample.
   * @param sampleCount Number of values to fill.
   * @param state Defined state of the source.
   */
  void fillStates(
      @Nonnegative int sampleOffset,
      @Nonnegative int sampleCount,
      byte state
  );

  /**
   * Removes all data from the source.
   */
  void clear();

  /**
   * Sets the events of a specific sample. Previous events are replaced.
   *
   * @param sampleIdx The sample whose event should be updated.
   * @param events The events of the sample.
   */
  void setMarkerValue( @Nonnegative int sampleIdx, int events );

  /**
   * Sets an event of a specific sample.
   *
   * @param sampleIdx The sample whose event should be updated.
   * @param event The event of the sample.
   */
  void setMarker( @Nonnegative int sampleIdx, EMarker event );

  /**
   * Clears an event of a specific sample. The sample remains unchanged if it does not contain the given event.
   *
   * @param sampleIdx The sample whose event should be updated.
   * @param event The event to clear.
   */
  void clearMarker( @Nonnegative int sampleIdx, EMarker event );

  /**
   * Clears all markers in a given range.
   * 
   * @param sampleOffset First sample index to clear.
   * @param sampleCount Number of samples to set to zero.
   */
  default void clearMarkerValues( @Nonnegative int sampleOffset, @Nonnegative int sampleCount ) {
    // No range check is done here; each index goes through setMarkerValue, which decides on
    // out-of-range indices. A count of 0 changes nothing.
    int max = sampleOffset + sampleCount;
    // The sum can overflow for large offset plus count, which turns max negative and skips the
    // loop.
    for( int idx = sampleOffset; idx < max; ++idx ) {
      // Setting 0 replaces all marker bits of the sample, not just those of one marker.
      this.setMarkerValue( idx, 0 );
    }
  }
}
