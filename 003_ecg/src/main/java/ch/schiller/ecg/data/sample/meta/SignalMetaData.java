package ch.schiller.ecg.data.sample.meta;

import ch.schiller.commons.ICloneable;
import ch.schiller.ecg.data.ISignal;

import java.util.Collections;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * The meta data for a sampled signal. 
 */
@ParametersAreNonnullByDefault
public final class SignalMetaData implements ICloneable<SignalMetaData>
{
  /**
	 * The special object for unset/undefined samples.
	 */
	public static final SignalMetaData UNDEFINED_SIGNAL =
      new SignalMetaData(ISignal.UNDEFINED, SignalBandwidthFactory.UNDEFINED, EPowerlineFilter.OFF,
                         Resolution.UNDEFINED, SamplingFrequency.UNDEFINED);

	/**
	 * Every field is final and null-checked in the constructor, so an instance never changes after
	 * construction and the null branches in hashCode never apply.
	 */
	private final ISignal signal;
	private final ISignalBandwidth signalBandwidth;
	private final EPowerlineFilter powerlineFilter;
	private final Resolution resolution;
	private final SamplingFrequency samplingFrequency;
	private final Set<?> additionalInfo;
	/**
	 * Lazily filled by hashCode; 0 means not yet computed, so a hash that really is 0 is
	 * recomputed on every call.
	 */
	private int hashCode;

  /**
	 * Instantiates a meta object using the given parameters without additional info.
   * @param signalId the signal the meta data belongs to
   * @param signalBandwidth the bandwidth of the sample list instance (may be {@link SignalBandwidthFactory#UNDEFINED} if unknown)
   * @param powerlineFilter the powerline filter setting used for the recording
   * @param resolution the sample resolution
   * @param samplingFrequency the sampling frequency
	 */
	public SignalMetaData(ISignal signalId,
                          ISignalBandwidth signalBandwidth, EPowerlineFilter powerlineFilter,
                          Resolution resolution, SamplingFrequency samplingFrequency)
	{
		// Shares the immutable empty set so instances without extra info carry no set of their
		// own.
		this(signalId, signalBandwidth, powerlineFilter, resolution, samplingFrequency, Collections.emptySet());
	}

  /**
	 * Instantiates a meta object using the given parameters.
	 * @param signalId the signal the meta data belongs to
   * @param signalBandwidth the bandwidth of the sample list instance (may be {@link SignalBandwidthFactory#UNDEFINED} if unknown)
   * @param powerlineFilter the powerline filter setting used for the recording
   * @param resolution the sample resolution
   * @param samplingFrequency the sampling frequency
   * @param additionalInfo additional meta information (copied)
	 */
	public SignalMetaData(ISignal signalId,
                          ISignalBandwidth signalBandwidth, EPowerlineFilter powerlineFilter,
                          Resolution resolution, SamplingFrequency samplingFrequency, Set<?> additionalInfo)
	{
    this.signal = Objects.requireNonNull(signalId);
    this.signalBandwidth = Objects.requireNonNull(signalBandwidth);
		this.powerlineFilter = Objects.requireNonNull(powerlineFilter);
		this.resolution = Objects.requireNonNull(resolution);
		this.samplingFrequency = Objects.requireNonNull(samplingFrequency);
    // The caller's set is copied, so later changes to it do not leak in; an empty input maps to
    // the shared empty set. A null set throws here through isEmpty.
    this.additionalInfo = additionalInfo.isEmpty() ? Collections.emptySet()
                     : Collections.unmodifiableSet(new HashSet<>(additionalInfo));
	}
  
  /**
   * @return the meta info for the signal this sample list belongs to
   */
  @Nonnull
  public ISignal getSignal()
  {
    return signal;
  }

	/**
	 * @return the powerline filter information
	 */
	@Nonnull
	public EPowerlineFilter getPowerlineFilter()
	{
		return powerlineFilter;
	}

	/**
	 * @return the sample resolution information
	 */
  @Nonnull
	public Resolution getResolution()
	{
		return resolution;
	}

	/**
	 * @return the measurement bandwidth
	 */
	@Nonnull
	public ISignalBandwidth getSignalBandwidth()
	{
    return signalBandwidth;
	}
  
	/**
	 * @return the sampling frequency
	 */
	@Nonnull
	public SamplingFrequency getSamplingFrequency()
	{
		return samplingFrequency;
	}

  /**
   * Returns any additional info added to this object of the given type
   * @return a possibly empty set
   */
  @Nonnull
	public <T> Set<T> lookupAdditionalInfo(Class<T> type)
	{
		// A fresh mutable set is built on each call, so callers may modify the result without
		// affecting this object.
		Set<T> result = new HashSet<>();
    // Matches subclasses and implementors of the type as well, so passing Object.class returns
    // every entry.
    for (Object obj : additionalInfo)
      if (type.isAssignableFrom(obj.getClass()))
        result.add((T) obj);
		return result;
	}

  /**
   * Check if the given info object has been added to this meta object
   * @param object the object to test
   * @return true if this object was added
   */
	public boolean containsAdditionalInfo(Object object)
	{
		return additionalInfo.contains(object);
	}

  @Override
	public boolean equals(@Nullable Object obj)
	{
		if (obj == null)
		{
			return false;
		}
		if (getClass() != obj.getClass())
		{
			return false;
		}
		final SignalMetaData other = (SignalMetaData) obj;
		if (this.powerlineFilter != other.powerlineFilter)
		{
			return false;
		}
		if (!Objects.equals(this.samplingFrequency, other.samplingFrequency))
		{
			return false;
		}
    if (!Objects.equals(this.signal, other.signal))
    {
      return false;
    }
		if (!Objects.equals(this.signalBandwidth, other.signalBandwidth))
		{
			return false;
		}
		if (!Objects.equals(this.resolution, other.resolution))
		{
			return false;
		}
		// Extra info takes part in equality, so two objects that differ only in an added info
		// object are not equal.
		if (!additionalInfo.equals(other.additionalInfo))
		{
			return false;
		}
		return true;
	}

  @Override
	public int hashCode()
	{
		// Racy single-check caching is acceptable because every field is final and each thread
		// computes the same value.
		if (hashCode == 0)
		{
			int hash = 7;
			hash = 47 * hash + (this.signal != null ? this.signal.hashCode() : 0);
			hash = 47 * hash + (this.signalBandwidth != null ? this.signalBandwidth.hashCode() : 0);
			hash = 47 * hash + (this.powerlineFilter != null ? this.powerlineFilter.hashCode() : 0);
			hash = 47 * hash + (this.resolution != null ? this.resolution.hashCode() : 0);
			hash = 47 * hash + (this.samplingFrequency != null ? this.samplingFrequency.hashCode() : 0);
			// Must use the same fields as equals; adding a field to one without the other breaks
			// hash-based collections.
			hash = 47 * hash + this.additionalInfo.hashCode();
			hashCode = hash;
		}
		return hashCode;
	}

  @Override
	public String toString()
	{
		return "SignalMetaData{" + "signal=" + signal + ", signalBandwidth=" + signalBandwidth + ", powerlineFilter="
      + powerlineFilter + ", resolution=" + resolution + ", samplingFrequency=" + samplingFrequency + ", addidtionalInfo="
      + additionalInfo + '}';
	}

  @Override
  public SignalMetaData clone()
  {
    // Goes through the public constructor, so the extra info set is copied again rather than
    // shared.
    return new SignalMetaData(signal, signalBandwidth, powerlineFilter, resolution, samplingFrequency, additionalInfo);
  }

  @Nonnull
  public SignalMetaData derive(ISignal newSignal)
  {
    // Each derive variant changes exactly one property and keeps the rest, including the extra
    // info; the constructor still rejects a null argument.
    return new SignalMetaData(newSignal, signalBandwidth, powerlineFilter, resolution, samplingFrequency, additionalInfo);
  }

  @Nonnull
  public SignalMetaData derive(ISignalBandwidth newSignalBandwidth)
  {
    return new SignalMetaData(signal, newSignalBandwidth, powerlineFilter, resolution, samplingFrequency, additionalInfo);
  }

  @Nonnull
  public SignalMetaData derive(EPowerlineFilter newPowerlineFilter)
  {
    return new SignalMetaData(signal, signalBandwidth, newPowerlineFilter, resolution, samplingFrequency, additionalInfo);
  }

  @Nonnull
  public SignalMetaData derive(Resolution newResolution)
  {
    return new SignalMetaData(signal, signalBandwidth, powerlineFilter, newResolution, samplingFrequency, additionalInfo);
  }

  @Nonnull
  public SignalMetaData derive(SamplingFrequency newSamplingFrequency)
  {
    return new SignalMetaData(signal, signalBandwidth, powerlineFilter, resolution, newSamplingFrequency, additionalInfo);
  }

  /**
   * Create a copy of this meta object with an additional info object added.
   * @param additionalInfoObject the additional info object to add
   * @return the new instance
   */
  @Nonnull
  public SignalMetaData deriveAdditionalInfo(Object additionalInfoObject)
  {
    // A copy is made because the stored set is unmodifiable; adding an object already present
    // leaves the set unchanged.
    Set<Object> newAdditionalInfo = new HashSet<>(additionalInfo);
    newAdditionalInfo.add(additionalInfoObject);
    return new SignalMetaData(signal, signalBandwidth, powerlineFilter, resolution, samplingFrequency, newAdditionalInfo);
  }
}
