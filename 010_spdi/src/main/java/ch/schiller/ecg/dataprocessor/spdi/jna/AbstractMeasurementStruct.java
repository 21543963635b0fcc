/*
 * Base for JNA structures holding spirometry measurement values, converting between their raw int
 * fields and measurement sets. Subclasses map fields to signals both ways: loadMeasurementSet
 * copies a set into the fields, while the fill methods add fields to a set, skipping values equal
 * to a per-field marker.
 */
package ch.schiller.ecg.dataprocessor.spdi.jna;

import ch.schiller.ecg.data.EResolution;
import ch.schiller.ecg.data.ISignal;
import ch.schiller.ecg.data.measurement.IImmutableMeasurementSet;
import ch.schiller.ecg.data.measurement.IMutableMeasurementSet;
import ch.schiller.ecg.data.measurement.ImmutableMeasurementSet;
import ch.schiller.ecg.data.measurement.Measurement;
import ch.schiller.ecg.data.measurement.MutableMeasurementSet;

import com.sun.jna.Structure;

import java.util.Optional;

public abstract class AbstractMeasurementStruct extends Structure {
  public abstract void loadMeasurementSet(IImmutableMeasurementSet measurements);
  /**
   * Builds a fresh set, lets the subclass fill it and wraps it; the mutable set stays local, so no
   * other code can change it.
   */
  public final IImmutableMeasurementSet createMeasurementSet() {
    MutableMeasurementSet set = new MutableMeasurementSet();
    fillMeasurementSet(set);
    return ImmutableMeasurementSet.createWithoutClone(set);
  }
  public abstract void fillMeasurementSet(IMutableMeasurementSet set);
  public final IImmutableMeasurementSet createZScoreSet() {
    MutableMeasurementSet set = new MutableMeasurementSet();
    fillZScoreSet(set);
    return ImmutableMeasurementSet.createWithoutClone(set);
  }
  public abstract void fillZScoreSet(IMutableMeasurementSet set);

  protected final void addMeasurementIfSet(IMutableMeasurementSet set, ISignal signal, EResolution resolution,
                                     int value, int invalidMarker) {
    if (value != invalidMarker) {
      set.put(new Measurement(signal, resolution, value));
    }
  }

  /**
   * An absent signal reads as 0; a present one is converted from its stored factor to the
   * requested resolution and cast to int.
   */
  protected final int loadMeasurementIfSet(IImmutableMeasurementSet set, ISignal signal, EResolution resolution) {
    Optional<Measurement> opt = set.getOptional(signal);
    return opt.isPresent() ?
      (int)opt.get().getFactor().convertToResolution(resolution, opt.get().getValue()) :
      0;
  }
  protected final int loadMeasurementIfSet(IImmutableMeasurementSet set, ISignal signal, ISignal fallbackSignal, EResolution resolution) {
    int result = loadMeasurementIfSet(set, signal, resolution);
    // A present value that converts to 0 also falls through to fallbackSignal, because 0 cannot be
    // told apart from absence here.
    if (result == 0) {
      result = loadMeasurementIfSet(set, fallbackSignal, resolution);
    }
    return result;
  }
}
