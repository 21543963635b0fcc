package ch.schiller.ecg.data.sample;

/**
 * Extends a normal {@link IMutableSampleList2D} with notification mechanism. Changes in the wave source can be observed
 * using a {@link ISampleList2DChangeListener}.
 */
public interface IObservableSampleList2D extends IMutableSampleList2D {

  /**
   * Adds a new listener to the mutable wave source.
   *
   * @param listener The listener.
   */
  void addListener( ISampleList2DChangeListener listener );

  /**
   * Removes a listener from the mutable wave source.
   *
   * @param listener The listener.
   */
  void removeListener( ISampleList2DChangeListener listener );
}
