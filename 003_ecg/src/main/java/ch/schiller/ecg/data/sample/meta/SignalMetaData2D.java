package ch.schiller.ecg.data.sample.meta;

import ch.schiller.commons.EnumTranslator;
import ch.schiller.ecg.data.EUnit;
import ch.schiller.ecg.data.ISignal;
import ch.schiller.ecg.utils.IntIntMap;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;

import javax.annotation.Nonnegative;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * The meta data for a 2D sample list.
 */
@ParametersAreNonnullByDefault
public final class SignalMetaData2D
{
	/**
	 * The global properties repeat those of the per-signal entries; the derive methods update both
	 * together so they stay in step.
	 */
	private final SamplingFrequency samplingFrequency;
	private final ISignalBandwidth signalBandwidth;
	private final EPowerlineFilter powerlineFilter;
	private final Resolution resolution;
	private final List<SignalMetaData> signalMetaDataList;
	private final Set<?> additionalInfo;
	/**
	 * Maps a signal id to its position in signalMetaDataList; it must be rebuilt whenever that
	 * list is replaced. With duplicate ids the later index wins.
	 */
	private final IntIntMap signalIndexLookup;
	/**
	 * Lazily computed hash; 0 means not yet computed.
	 */
	private int cachedHash;

	/**
	 * Creates a meta data object for the given 2D signal list data.
	 *
	 * @param signalBandwidth the bandwidth of the sample list instance (may be {@link SignalBandwidthFactory#UNDEFINED} if unknown)
	 * @param powerlineFilter the powerline filter setting used for the recording
	 * @param sampleFactor scaling factor to convert signal value to physical values
	 * @param samplingFrequency the sampling frequency used during the recording
	 * @param signals the list of signals recorded along with the meta data object
	 */
	public SignalMetaData2D(ISignalBandwidth signalBandwidth, EPowerlineFilter powerlineFilter,
													Resolution sampleFactor, SamplingFrequency samplingFrequency,
													List<? extends ISignal> signals)
	{
		this.powerlineFilter = Objects.requireNonNull(powerlineFilter);
		this.samplingFrequency = Objects.requireNonNull(samplingFrequency);
		this.signalBandwidth = Objects.requireNonNull(signalBandwidth);
		this.resolution = Objects.requireNonNull(sampleFactor);
		// Entries made by this constructor carry no extra info, matching the empty global set.
		additionalInfo = Collections.emptySet();
		signalMetaDataList = new ArrayList<>();
		for (ISignal signalId : signals)
			signalMetaDataList.add(new SignalMetaData(signalId, signalBandwidth, powerlineFilter, sampleFactor,
				samplingFrequency));
		signalIndexLookup = createSignalLookupMap(signalMetaDataList);
	}

	/**
	 * Creates a meta data object for the given 2D sample list data.
	 *
	 * @param signalBandwidth the bandwidth of the sample list instance (may be {@link SignalBandwidthFactory#UNDEFINED} if unknown)
	 * @param powerlineFilter the powerline filter setting used for the recording
	 * @param sampleFactor the scaling factor to convert the stored samples to physical values
	 * @param samplingFrequency the sampling frequency used during the recording
	 * @param ids the ids of all recorded sample lists
	 * @param additionalInfo additional meta information for the samples
	 */
	public SignalMetaData2D(ISignalBandwidth signalBandwidth, EPowerlineFilter powerlineFilter,
													Resolution sampleFactor, SamplingFrequency samplingFrequency,
													List<? extends ISignal> ids, Set<Object> additionalInfo)
	{
		this.powerlineFilter = Objects.requireNonNull(powerlineFilter);
		this.samplingFrequency = Objects.requireNonNull(samplingFrequency);
		this.signalBandwidth = Objects.requireNonNull(signalBandwidth);
		this.resolution = Objects.requireNonNull(sampleFactor);
		// This set stays mutable and is not wrapped, unlike the other constructors.
		this.additionalInfo = new HashSet<>(additionalInfo);
		signalMetaDataList = new ArrayList<>();
		for (ISignal signalId : ids)
			signalMetaDataList.add(new SignalMetaData(signalId, signalBandwidth, powerlineFilter, sampleFactor,
				samplingFrequency, additionalInfo));
		this.signalIndexLookup = createSignalLookupMap(signalMetaDataList);
	}

	/**
	 * Creates a new meta data object by combining the info objects from the provided meta data.
	 * Properties that are not uniform over all entries are set to undefined.
	 *
	 * @param signalMetaDataList a list of 1D meta data to combine
	 */
	public SignalMetaData2D(List<SignalMetaData> signalMetaDataList)
	{
		// Evaluated first, so mixed sampling frequencies throw before any field is set; an empty
		// list yields the undefined frequency.
		SamplingFrequency universalFrequency = getUniversalSamplingFrequency(signalMetaDataList);
		ISignalBandwidth universalBandwidth = !signalMetaDataList.isEmpty() ? signalMetaDataList.get(0).getSignalBandwidth()
																					: SignalBandwidthFactory.UNDEFINED;
		Resolution universalResolution = !signalMetaDataList.isEmpty() ? signalMetaDataList.get(0).getResolution()
																				 : Resolution.UNDEFINED;
		EPowerlineFilter universalPowerlineFilter = !signalMetaDataList.isEmpty() ? signalMetaDataList.get(0).getPowerlineFilter()
																									: EPowerlineFilter.OFF;
		// lookupAdditionalInfo returns a fresh set, so adding to it does not alter the first
		// entry.
		Set<Object> allAdditionalInfo = !signalMetaDataList.isEmpty() ? signalMetaDataList.get(0).lookupAdditionalInfo(Object.class)
																		: new HashSet<>();
		// check uniform properties
		for (int index = 1; index < signalMetaDataList.size(); index++)
		{
			// Bandwidth and powerline filter are compared by reference while resolution uses
			// equals; any mismatch replaces the global value with the undefined or OFF value. For
			// example, three entries with filters ON, ON and OFF give OFF.
			if (universalBandwidth != signalMetaDataList.get(index).getSignalBandwidth())
				universalBandwidth = SignalBandwidthFactory.UNDEFINED;
			if (!Objects.equals(universalResolution, signalMetaDataList.get(index).getResolution()))
				universalResolution = Resolution.UNDEFINED;
			if (universalPowerlineFilter != signalMetaDataList.get(index).getPowerlineFilter())
				universalPowerlineFilter = EPowerlineFilter.OFF;
			// Extra info is the union over all entries, not the intersection.
			allAdditionalInfo.addAll(signalMetaDataList.get(index).lookupAdditionalInfo(Object.class));
		}
		powerlineFilter = Objects.requireNonNull(universalPowerlineFilter);
		samplingFrequency = Objects.requireNonNull(universalFrequency);
		signalBandwidth = Objects.requireNonNull(universalBandwidth);
		resolution = Objects.requireNonNull(universalResolution);
		this.signalMetaDataList = new ArrayList<>(signalMetaDataList);
		// Built from the argument rather than the copy; both hold the same order at this point.
		this.signalIndexLookup = createSignalLookupMap(signalMetaDataList);
		additionalInfo = Collections.unmodifiableSet(allAdditionalInfo);
	}
  
  /**
   * Constructor used to create derived instances.
   * 
   * @param signalMetaData the new list of 1D meta data objects
   * @param signalBandwidth the universal filter info to set
   * @param powerlineFilter the universal powerline filter info to set
   * @param sampleFactor the universal resolution to set
   * @param samplingFrequency the universal sampling frequency to set
   * @param additionalInfo the universal additional info to set
   */
	private SignalMetaData2D(List<SignalMetaData> signalMetaData, ISignalBandwidth signalBandwidth,
                           EPowerlineFilter powerlineFilter,	Resolution sampleFactor, SamplingFrequency samplingFrequency, 
                           Set<?> additionalInfo)
	{
		this.powerlineFilter = Objects.requireNonNull(powerlineFilter);
		this.samplingFrequency = Objects.requireNonNull(samplingFrequency);
		this.signalBandwidth = Objects.requireNonNull(signalBandwidth);
		this.resolution = Objects.requireNonNull(sampleFactor);
		signalMetaDataList = new ArrayList<>(signalMetaData);
    // Same copy rule as SignalMetaData: an empty input maps to the shared empty set, otherwise an
    // unmodifiable copy is stored.
    this.additionalInfo = additionalInfo.isEmpty() ? Collections.emptySet()
                     : Collections.unmodifiableSet(new HashSet<>(additionalInfo));
    this.signalIndexLookup = createSignalLookupMap(signalMetaDataList);
	}

	private IntIntMap createSignalLookupMap(List<SignalMetaData> signalList)
	{
		// The map is sized by the number of signals so lookups need no regrowth.
		IntIntMap lookup = new IntIntMap(signalList.size());
		for (int index = 0; index < signalList.size(); index++)
		{
      lookup.put(signalList.get(index).getSignal().getId(), index);
		}
		return lookup;
	}

	/**
	 * Unlike the other properties, a frequency mismatch is rejected rather than set to undefined,
	 * because the signals would not share a time axis.
	 */
	private SamplingFrequency getUniversalSamplingFrequency(List<SignalMetaData> signalMetaDataList)
	{
		if (signalMetaDataList.isEmpty())
			return SamplingFrequency.UNDEFINED;
		SamplingFrequency universalFrequency = signalMetaDataList.get(0).getSamplingFrequency();
		for (int index = 1; index < signalMetaDataList.size(); index++)
			if (!Objects.equals(signalMetaDataList.get(index).getSamplingFrequency(), universalFrequency))
				throw new IllegalArgumentException("Cannot mix signals with different sampling frequencies in "
					+ "the same metadata object");
		return universalFrequency;
	}
  
  /**
	 * @return true if the given signal has been registered with this meta object
   */
  public boolean containsSignal(ISignal signal)
  {
    // Signals are matched by their id, not by object identity or equals.
    return getSignalIdx(signal) != -1;
  }
  
  /**
   * Looks up the meta data stored for the signal at the given index.
   * @param signalIdx the (0 based) index of the signal to lookup
   * @return the meta data (never {@code null})
   */
  @Nonnull
  public SignalMetaData getSignalMetaData(int signalIdx)
  {
    return signalMetaDataList.get(signalIdx);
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
	 * @return the powerline filter setting
	 */
	@Nonnull
	public EPowerlineFilter getPowerlineFilter()
	{
		return powerlineFilter;
	}

	/**
	 * @return the signal bandwidth information
	 */
	@Nonnull
	public ISignalBandwidth getSignalBandwidth()
	{
		return signalBandwidth;
	}

	/**
	 * @return the sampling frequency info
	 */
	@Nonnull
	public SamplingFrequency getSamplingFrequency()
	{
		return samplingFrequency;
	}

	/**
	 * @return the number of signals this object contains (may be zero)
	 */
	@Nonnegative
	public int getSignalCount()
	{
		return signalMetaDataList.size();
	}
	
	/**
	 * Returns the index i.e. the (0-based) offset of the given signal.
	 *
	 * @param signal the signal to search for
	 * @return the 0-based index or -1 if not found
	 */
	public int getSignalIdx(ISignal signal)
	{
		int signalIdx = signalIndexLookup.get(signal.getId());
		// The map reports a missing key as Integer.MIN_VALUE; this is translated into the
		// documented -1.
		return signalIdx != Integer.MIN_VALUE ? signalIdx : -1;
	}
	
	/**
	 * Returns the signal for the queried index.
	 *
	 * @param signalIdx the 0-based index of the signal to query for
	 * @return the signal instance (never {@code null})
	 */
	@Nonnull
	public ISignal getSignal(int signalIdx)
	{
		return signalMetaDataList.get(signalIdx).getSignal();
	}
	
	/**
	 * @return the list of signals represented by this meta data object
	 */
	@Nonnull
	public List<ISignal> getSignalIds()
	{
		// Returns a new list each time, so callers may modify it freely.
		List<ISignal> signalIds = new ArrayList<>(getSignalCount());
		for (SignalMetaData signalMetaData : signalMetaDataList)
		{
			signalIds.add(signalMetaData.getSignal());
		}
		return signalIds;
	}

  /**
   * Returns any additional info added to this object of the given type
   * @return a possibly empty set
   */
	@Nonnull
	public <T> Set<T> lookupAdditionalInfo(Class<T> type)
	{
		Set<T> result = new HashSet<>();
    for (Object obj : additionalInfo)
      if (type.isAssignableFrom(obj.getClass()))
        result.add((T) obj);
		return result;
	}

  /**
   * Check if the given info object has been added to this meta object
   * @param object the object to test
   * @return {@code true} if this object was added
   */
	public boolean containsAdditionalInfo(Object object)
	{
		return additionalInfo.contains(object);
	}

  /**
   * Creates a copy of this meta data object with a changed sampling frequency.
	 *
   * @param newSamplingFrequency the new sampling frequency
   * @return the new instance
   */
  @Nonnull
  public SignalMetaData2D derive(SamplingFrequency newSamplingFrequency)
  {
		// Each entry is rebuilt so the per-signal and global values agree; only the global extra
		// info is carried over unchanged.
		List<SignalMetaData> newSignalMetaDataList = new ArrayList<>();
		for (SignalMetaData metaObject : signalMetaDataList)
			newSignalMetaDataList.add(metaObject.derive(newSamplingFrequency));
    return new SignalMetaData2D(newSignalMetaDataList, signalBandwidth, powerlineFilter, resolution,
                              newSamplingFrequency, additionalInfo);
  }

  /**
   * Creates a copy of this meta data object with a changed signal bandwidth.
	 *
   * @param newSignalBandwidth the new signal bandwidth filter info
   * @return the new instance
   */
  @Nonnull
  public SignalMetaData2D derive(ISignalBandwidth newSignalBandwidth)
  {
		List<SignalMetaData> newSignalMetaDataList = new ArrayList<>();
		for (SignalMetaData metaObject : signalMetaDataList)
			newSignalMetaDataList.add(metaObject.derive(newSignalBandwidth));
    return new SignalMetaData2D(newSignalMetaDataList, newSignalBandwidth, powerlineFilter, resolution,
                              samplingFrequency, additionalInfo);
  }

  /**
   * Creates a copy of this meta data object with a changed resolution.
	 *
   * @param newResolution the new resolution
   * @return the new instance
   */
  @Nonnull
  public SignalMetaData2D derive(Resolution newResolution)
  {
		List<SignalMetaData> newSignalMetaDataList = new ArrayList<>();
		for (SignalMetaData metaObject : signalMetaDataList)
			newSignalMetaDataList.add(metaObject.derive(newResolution));
    return new SignalMetaData2D(newSignalMetaDataList, signalBandwidth, powerlineFilter, newResolution,
                              samplingFrequency, additionalInfo);
  }

  /**
   * Creates a copy of this meta data object with a changed powerline filter setting.
	 *
   * @param newPowerlineFilter the powerline filter setting
   * @return the new instance
   */
  @Nonnull
  public SignalMetaData2D derive(EPowerlineFilter newPowerlineFilter)
  {
		List<SignalMetaData> newSignalMetaDataList = new ArrayList<>();
		for (SignalMetaData metaObject : signalMetaDataList)
			newSignalMetaDataList.add(metaObject.derive(newPowerlineFilter));
    return new SignalMetaData2D(newSignalMetaDataList, signalBandwidth, newPowerlineFilter, resolution,
                              samplingFrequency, additionalInfo);
  }

  /**
   * Create a copy of this meta object with an additional info object added.
	 *
   * @param additionalInfoObject the additional info object to add
   * @return the new instance
   */
  @Nonnull
  public SignalMetaData2D deriveAdditionalInfo(Object additionalInfoObject)
  {
    // The object is added both globally and to every entry, so lookups at either level find it.
    Set<Object> newAdditionalInfo = new HashSet<>(additionalInfo);
    newAdditionalInfo.add(additionalInfoObject);
		List<SignalMetaData> newSignalMetaDataList = new ArrayList<>();
		for (SignalMetaData metaObject : signalMetaDataList)
			newSignalMetaDataList.add(metaObject.deriveAdditionalInfo(additionalInfoObject));
    return new SignalMetaData2D(newSignalMetaDataList, signalBandwidth, powerlineFilter, resolution,
                              samplingFrequency, newAdditionalInfo);
  }

	/**
	 * Returns a filter description suited for displaying to users (using default locale and displaying bandwidth).
	 *
	 * @return the bandwidth, filter and powerline filter text
	 * @see #getFilterAsDisplayText(boolean, Locale)
	 */
	public String getFilterAsDisplayText()
	{
		return getFilterAsDisplayText(true);
	}

	/**
	 * Returns a filter description suited for displaying to users (using default locale).
	 *
   * @param displayBandwidth true if the bandwidth information should be displayed (false otherwise)
	 * @return the bandwidth, filter and powerline filter text
	 * @see #getFilterAsDisplayText(boolean, Locale)
	 */
  public String getFilterAsDisplayText(boolean displayBandwidth)
	{
    return getFilterAsDisplayText(displayBandwidth, Locale.getDefault());
  }

  /**
	 * Returns a filter description suited for displaying to users (using the given locale language).
	 *
   * @param displayBandwidth true if the bandwidth information should be displayed (false otherwise)
   * @param locale the locale to use for user readable strings
	 * @return the bandwidth, filter and powerline filter text
	 */
	public String getFilterAsDisplayText(boolean displayBandwidth, Locale locale)
	{
		StringBuilder text = new StringBuilder();
    if (displayBandwidth)
    {
      String bandwidthString = getBandwidthAsString(locale);
      if (bandwidthString != null)
      {
        text.append(bandwidthString);
        text.append(", ");
      }
    }
		String filterText = getFilterInfoText(locale);
		// An empty string means filter objects exist but none are shown to the user, so no
		// separator is added.
		if (filterText != null && filterText.length() > 0)
		{
			text.append(filterText);
      text.append(", ");
		}
		String powerlineText = getPowerlineInfoText(locale);
		if (powerlineText != null)
		{
			text.append(powerlineText);
		}
		return text.toString();
	}

  private String getBandwidthAsString(Locale locale)
  {
    // -1 on either edge means the bandwidth is unknown, and the range is omitted. The null check
    // never applies because the constructors reject null.
    if (signalBandwidth == null || signalBandwidth.getFilterHighFrequency() == -1 || signalBandwidth.getFilterLowFrequency() == -1)
      return null;
    
    // The stored frequencies are in thousandths of a hertz. For example, low 50 and high 150000
    // give "0.05-150 Hz"; low 1000 gives "1-150 Hz".
    BigDecimal lowFrequency = new BigDecimal(signalBandwidth.getFilterLowFrequency()).divide(new BigDecimal(1000));
    BigDecimal highFrequency = new BigDecimal(signalBandwidth.getFilterHighFrequency()).divide(new BigDecimal(1000));
    StringBuilder bandwidthBuilder = new StringBuilder();
    // Only the low edge keeps decimals, at most two places; the high edge is always rounded to a
    // whole number.
    int scale = hasDecimals(lowFrequency) ? 2 : 0;
    bandwidthBuilder.append(lowFrequency.setScale(scale, RoundingMode.HALF_UP).toPlainString());
    bandwidthBuilder.append('-');
    bandwidthBuilder.append(highFrequency.setScale(0, RoundingMode.HALF_UP).toPlainString());
    bandwidthBuilder.append(' ').append(EUnit.Hertz.getAcronym(locale));
    return bandwidthBuilder.toString();
  }
  
  private boolean hasDecimals(BigDecimal bigDecimal)
  {
    // stripTrailingZeros is needed because the division may leave a scale above zero for a whole
    // value.
    return bigDecimal.stripTrailingZeros().scale() > 0;
  }

	private String getFilterInfoText(Locale locale)
	{
		Set<IFilterType> filterInfoObjects = lookupAdditionalInfo(IFilterType.class);
    if (filterInfoObjects.isEmpty())
      return null;
		StringBuilder filterInfoText = new StringBuilder();
    IFilterType[] sortedFilters = new IFilterType[filterInfoObjects.size()];
    // Sorted by display text so the output order does not depend on HashSet iteration.
    Arrays.sort(filterInfoObjects.toArray(sortedFilters), (filter1, filter2) -> filter1.getDisplayText(locale).compareTo(filter2.getDisplayText(locale)));
		for (IFilterType filterInfoObject : sortedFilters)
		{
      if (filterInfoObject.isDisplayToUser())
      {
        if (filterInfoText.length() > 0)
        {
          filterInfoText.append(',');
        }
        filterInfoText.append(filterInfoObject.getDisplayText(locale));
      }
		}
		return filterInfoText.toString();
	}

	private String getPowerlineInfoText(Locale locale)
	{
		if (powerlineFilter == null)
		{
			return null;
		}
		return EnumTranslator.translate(powerlineFilter, locale);
	}

  @Override
	public boolean equals(@Nullable Object obj)
	{
		if (obj == this)
		{
			return true;
		}
		if (obj == null)
		{
			return false;
		}
		if (getClass() != obj.getClass())
		{
			return false;
		}
		final SignalMetaData2D other = (SignalMetaData2D) obj;
		// Extra info is not compared here, so two objects whose global extra info differs can
		// still be equal; the entry list compares each entry's own info.
		if (!Objects.equals(this.samplingFrequency, other.samplingFrequency))
		{
			return false;
		}
		if (this.powerlineFilter != other.powerlineFilter)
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
		// List equality depends on order, so the same signals in a different order are not equal.
		if (!Objects.equals(this.signalMetaDataList, other.signalMetaDataList))
		{
			return false;
		}
		return true;
	}

	@Override
	public int hashCode()
	{
		int hash = cachedHash;
		// Reads the cache into a local once so that a concurrent write cannot cause a different
		// value to be returned.
		if (hash == 0)
		{
			hash = 7;
			hash = 89 * hash + (this.samplingFrequency != null ? this.samplingFrequency.hashCode() : 0);
			hash = 89 * hash + (this.signalBandwidth != null ? this.signalBandwidth.hashCode() : 0);
			hash = 89 * hash + (this.powerlineFilter != null ? this.powerlineFilter.hashCode() : 0);
			hash = 89 * hash + (this.resolution != null ? this.resolution.hashCode() : 0);
			hash = 89 * hash + (this.signalMetaDataList != null ? this.signalMetaDataList.hashCode() : 0);
			this.cachedHash = hash;
		}
		return hash;
	}

	@Override
	public String toString()
	{
		return "SampleList2DMetaData{" + "samplingFrequency=" + samplingFrequency + ", signalBandwidth=" + signalBandwidth + ", powerlineFilter="
			+ powerlineFilter + ", resolution=" + resolution + ", signalInfo=" + signalMetaDataList + '}';
	}
}
