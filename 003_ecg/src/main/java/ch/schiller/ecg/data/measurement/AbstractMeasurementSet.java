/*
 * Implements content comparison and text rendering once for all measurement sets, using only the
 * size, iteration, containsMeasurementFor and get of the concrete set.
 */
package ch.schiller.ecg.data.measurement;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public abstract class AbstractMeasurementSet implements IMeasurementSet {

  @Override
  public boolean contentsEquals(final IMeasurementSet other) {
    // Checking size first is what makes the comparison symmetric, because iterating this set alone
    // would never visit extra signals held only by the other set.
    if (other.size() != size()) {
      return false;
    }
    for (final Measurement measurement : this) {
      if (!other.containsMeasurementFor(measurement.getSignal())) {
        return false;
      }
      // Measurement.equals also compares signal group and resolution, so equal values stored at
      // different resolutions make the sets differ.
      if (!measurement.equals(other.get(measurement.getSignal()))) {
        return false;
      }
    }
    return true;
  }

  @Override
  public String toString() {
    final StringBuilder builder = new StringBuilder(getClass().getSimpleName()).append('{');
    for (final Measurement measurement : this) {
      builder.append("\n  ").append(measurement);
    }
    builder.append('}');

    return builder.toString();
  }
}
