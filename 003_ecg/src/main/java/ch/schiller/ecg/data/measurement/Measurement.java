/*
 * Holds one integer value together with its signal, its resolution and an optional signal group,
 * and never changes after construction. The three constructors differ only in how signal and group
 * are set: resolved from a lead measurement for a lead, given directly, or with no group. convert
 * and compareValue rescale the integer through EResolution. equals and hashCode use all four
 * fields, so the same quantity stored at two resolutions is unequal.
 */
package ch.schiller.ecg.data.measurement;

import ch.schiller.ecg.ELeadMeasurement;
import ch.schiller.ecg.data.EResolution;
import ch.schiller.ecg.data.ISignal;

import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * A class representing a value that is measured for a certain signal.
 * <p>
 * This class is immutable and thread-safe.
 *
 */
@ParametersAreNonnullByDefault
public final class Measurement {

  /**
   * Null when built without a group; isSignalGroupSpecific reports exactly this.
   */
  private final ISignal signalGroup;  
  private final ISignal signal;
  private final EResolution resolution;
  private final int value;
    
  public Measurement(final ELeadMeasurement measurement, final ISignal lead, final EResolution resolution, final int value) {
    this.signalGroup = lead;
    // The lead is kept as the group, while the stored signal is whatever the lead measurement maps
    // that lead to.
    this.signal = measurement.getSignalForLead(lead);    
    this.resolution = resolution;
    this.value = value;
  }
  
  public Measurement(final ISignal signal, final ISignal signalGroup, final EResolution resolution, final int value) {
    this.signalGroup = signalGroup;
    this.signal = signal;    
    this.resolution = resolution;
    this.value = value;
  }
  
  public Measurement(final ISignal signal, final EResolution resolution, final int value) {
    this.signalGroup = null;
    this.signal = signal;
    this.resolution = resolution;
    this.value = value;
  }

  public boolean isSignalGroupSpecific() {
    return signalGroup != null;
  }
  
  @Nullable
  public ISignal getSignalGroup() {
    return signalGroup;
  }

  @Nonnull
  public EResolution getFactor() {
    return resolution;
  }

  @Nonnull
  public ISignal getSignal() {
    return signal;
  }

  public int getValue() {
    return value;
  }
  
  @Nonnull
  public Measurement convert(final EResolution resultResolution) {
    // The source resolution does the rescaling of the stored integer into the requested
    // resolution.
    final int newValue = resolution.convertToResolution(resultResolution, value);
    // The converted measurement keeps the signal group of the original.
    return new Measurement(signal, signalGroup, resultResolution, newValue);
  }
  
    /**
     * Equal resolutions compare the raw integers directly, with no conversion.
     */
    public int compareValue(final Measurement measurement) {
    if (resolution == measurement.getFactor()) {
      return Integer.compare(value, measurement.getValue());      
    }    
    // Otherwise both values are converted to the resolution built from the smaller
    // orderOfMagnitude of the two. For magnitudes -3 and -1, both values go to the -3 resolution
    // before Integer.compare.
    final EResolution highestRes = EResolution.fromExponent((byte)Math.min(resolution.orderOfMagnitude(), measurement.getFactor().orderOfMagnitude()));
    return Integer.compare(resolution.convertToResolution(highestRes, value), measurement.getFactor().convertToResolution(highestRes, measurement.getValue()));
  }
  
  @Override
  public boolean equals(@Nullable Object obj) {
    if (obj == null) {
      return false;
    }
    if (getClass() != obj.getClass()) {
      return false;
    }
    final Measurement other = (Measurement) obj;
    // Objects.equals lets two group-less measurements (both null) match.
    if (!Objects.equals(this.signalGroup, other.signalGroup)) {
      return false;
    }
    if (!Objects.equals(this.signal, other.signal)) {
      return false;
    }
    if (this.resolution != other.resolution) {
      return false;
    }
    if (this.value != other.value) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    int hash = 3;
    // Objects.hashCode returns 0 for a null group, so measurements without a group can still be
    // hashed.
    hash = 97 * hash + Objects.hashCode(this.signalGroup);    
    hash = 97 * hash + Objects.hashCode(this.signal);
    hash = 97 * hash + Objects.hashCode(this.resolution);
    hash = 97 * hash + this.value;
    return hash;
  }

  @Override
  public String toString() {
    return "Measurement{" + "signalGroup=" + signalGroup + ", signal=" + signal + ", resolution=" + resolution + ", value=" + value + '}';
  }
}
