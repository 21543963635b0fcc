package ch.schiller.ecg.data.measurement;

import ch.schiller.ecg.data.ISignal;

import java.util.Optional;
import java.util.Set;

import javax.annotation.Nonnegative;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Represents a set of {@link Measurement}s that can be cloned.
 *
 */
@ParametersAreNonnullByDefault
public interface IMeasurementSet extends Iterable<Measurement> {

  /**
   * Gets the number elements in this measurement set.
   *
   * @return the number of elements
   */
  @Nonnegative
  int size();

  /**
   * Returns {@code true} if this measurement set is empty.
   *
   * @return {@code true} for empty sets only
   */
  boolean isEmpty();

  /**
   * Returns {@code true} if this measurement set contains a value for the given signal.
   *
   * @param signal
   *          the signal to check for
   * @return {@code true} if this measurement set contains a value for the given signal
   */
  boolean containsMeasurementFor(ISignal signal);

  /**
   * Gets the measurement value for the given signal.
   * 
   * @param signal
   *          the signal to get the measured value from
   * @return the value or null if no such value exists
   */
  @Nullable
  Measurement get(ISignal signal);

  /**
   * Gets an optional measurement value for the given signal.
   *
   * @param signal
   *          the signal to get the measured value from
   * @return the value or {@link Optional#empty()} if no such value exists
   */
  @Nonnull
  default Optional<Measurement> getOptional(final ISignal signal) {
    // Wraps the nullable get result, so implementations only need to provide get.
    return Optional.ofNullable(get(signal));
  }

  /**
   * Gets all signals that are part of this measurement set.
   *
   * @return a set of all signals
   */
  @Nonnull
  Set<ISignal> getSignals();

  /**
   * Gets all key-value pairs in this measurement set.
   *
   * @return a set of measurement values
   */
  @Nonnull
  Set<Measurement> toSet();

  /**
   * Creates a new mutable clone of the measurement set.
   *
   * @return a mutable clone
   */
  @Nonnull
  IMutableMeasurementSet cloneWritable();

  /**
   * Creates an immutable clone of the measurement set.
   *
   * @return an immutable clone
   */
  @Nonnull
  IImmutableMeasurementSet cloneReadOnly();

  /**
   * Checks if each signal measurement of the two {@link IMeasurementSet} instances represents the exact same value.
   * 
   * @param otherSet
   *          the measurement set to compare to
   * @return {@code true} if both {@link IMeasurementSet} instances have the same signals with equal values.
   */
  boolean contentsEquals(IMeasurementSet otherSet);
}
