/*
 * Keeps measurements in a hash map keyed by each measurement's signal, so the set holds at most
 * one measurement per signal and a later put for that signal replaces the earlier one. The copy
 * constructor and putAll read through the source's iterator. cloneWritable copies into a new
 * instance, and cloneReadOnly wraps a further copy in an ImmutableMeasurementSet. getSignals and
 * toSet return independent copies, while iterator walks the live map values.
 */
package ch.schiller.ecg.data.measurement;

import ch.schiller.ecg.data.ISignal;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public final class MutableMeasurementSet extends AbstractMeasurementSet implements IMutableMeasurementSet {

  /**
   * Each key equals its value's getSignal(). The signal group is not part of the key, so
   * measurements differing only in group overwrite each other.
   */
  private final Map<ISignal, Measurement> measurementMap;

  /**
   * Creates a new empty {@link MutableMeasurementSet}.
   */
  public MutableMeasurementSet() {
    measurementMap = new HashMap<>();
  }

  /**
   * Creates a new {@link MutableMeasurementSet} with the same measurements as the given one.
   * 
   * @param src
   *          the measurement set to get all values from
   */
  public MutableMeasurementSet(final IMeasurementSet src) {
    measurementMap = new HashMap<>();
    // If src yields two measurements with the same signal, the one iterated last is kept.
    putAll(src);
  }

  @Override
  public int size() {
    return measurementMap.size();
  }

  @Override
  public boolean isEmpty() {
    return measurementMap.isEmpty();
  }

  @Override
  public boolean containsMeasurementFor(final ISignal signal) {
    // Fails at once with NullPointerException rather than passing a null key to the HashMap.
    Objects.requireNonNull(signal);
    return measurementMap.containsKey(signal);
  }

  @Override
  public Measurement get(final ISignal signal) {
    Objects.requireNonNull(signal);
    return measurementMap.get(signal);
  }

  @Override
  public void put(final Measurement value) {
    Objects.requireNonNull(value);
    measurementMap.put(value.getSignal(), value);
  }

  @Override
  public void putAll(final IMeasurementSet src) {
    Objects.requireNonNull(src);
    // Writes into the map directly without the null check done by put, so a null element from src
    // fails only when getSignal is called on it.
    for (final Measurement value : src) {
      measurementMap.put(value.getSignal(), value);
    }
  }

  @Override
  public Measurement remove(final ISignal signal) {
    Objects.requireNonNull(signal);
    return measurementMap.remove(signal);
  }

  @Override
  public void retainAll(final Collection<ISignal> signals) {
    // Overrides the interface default, which streams over a copy of the signals. Here entries are
    // dropped in one pass through the entry iterator, the only removal HashMap allows during its
    // own iteration.
    final Iterator<Map.Entry<ISignal, Measurement>> iterator = measurementMap.entrySet().iterator();
    while (iterator.hasNext()) {
      final Map.Entry<ISignal, Measurement> entry = iterator.next();
      if (!signals.contains(entry.getKey())) {
        iterator.remove();
      }
    }
  }

  @Override
  public Set<ISignal> getSignals() {
    return new HashSet<>(measurementMap.keySet());
  }

  @Override
  public Set<Measurement> toSet() {
    return new HashSet<>(measurementMap.values());
  }

  @Override
  public Iterator<Measurement> iterator() {
    // This is a live view: its remove deletes from this set, and a put or remove made on the set
    // while iterating makes the iterator fail fast.
    return measurementMap.values().iterator();
  }

  @Override
  public IMutableMeasurementSet cloneWritable() {
    return new MutableMeasurementSet(this);
  }

  @Override
  public IImmutableMeasurementSet cloneReadOnly() {
    // The public ImmutableMeasurementSet constructor copies this set, so later changes here do not
    // show in the result.
    return new ImmutableMeasurementSet(this);
  }
}
