package ch.schiller.ecg.data.measurement;

import ch.schiller.ecg.data.ISignal;

import java.util.Collection;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Measurement set that can change, keyed by signal: at most one measurement per signal.
 */
@ParametersAreNonnullByDefault
public interface IMutableMeasurementSet extends IMeasurementSet {

  /**
   * Saves the given measurement, overwriting an existing value for the same signal.
   * 
   * @param measurement
   *          the measurement to save
   */
  void put(Measurement measurement);

  /**
   * Puts all values from the given measurement set into this one.
   *
   * @param measurementSet
   *          the measurements to put
   */
  void putAll(IMeasurementSet measurementSet);

  /**
   * Removes the value for the given signal.
   * 
   * @param signal
   *          the signal whose value shall be removed.
   * @return the previous value or null if no value was stored for the given signal.
   */
  @Nullable
  Measurement remove(ISignal signal);

  /**
   * Removes all signals from this measurement set other than the given ones.
   * 
   * @param signals
   *          the signals to retain in this measurement set.
   */
  default void retainAll(final Collection<ISignal> signals) {
    // get all signals stored and check if each one is in the given list
    getSignals().stream().filter(meas -> !signals.contains(meas)).forEach(meas -> remove(meas));
  }
}
