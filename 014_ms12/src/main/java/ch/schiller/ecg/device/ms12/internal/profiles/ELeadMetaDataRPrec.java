/*
 * Maps the nine MS-12blue ECG channels to the leads of the twelve-lead-with-C4r configuration,
 * each lead carrying its index in that configuration's signals and the electrodes it is derived
 * from. The constants are built first, then the static block indexes them by channel so that
 * byChannel needs one EnumMap lookup.
 */
package ch.schiller.ecg.device.ms12.internal.profiles;

import ch.schiller.ecg.EElectrode;
import ch.schiller.ecg.ELeadConfiguration;
import ch.schiller.ecg.data.EECGSignal;
import ch.schiller.ecg.data.ISignal;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.Map;
import java.util.NoSuchElementException;

public enum ELeadMetaDataRPrec
{
	/** Lead I. */
	I(MS12Profile.EMS12EcgChannel.ECG1, EECGSignal.ECG_I, Arrays.asList(EElectrode.L, EElectrode.R, EElectrode.F)),
	/** Lead II. */
	II(MS12Profile.EMS12EcgChannel.ECG2, EECGSignal.ECG_II, Arrays.asList(EElectrode.L, EElectrode.R, EElectrode.F)),
	/** Lead III. */
	III(MS12Profile.EMS12EcgChannel.ECG3, EECGSignal.ECG_III, Arrays.asList(EElectrode.L, EElectrode.R, EElectrode.F)),
	/** Lead V1. */
	V1(MS12Profile.EMS12EcgChannel.ECG4, EECGSignal.ECG_V1, Arrays.asList(EElectrode.C1, EElectrode.R, EElectrode.L, EElectrode.F)),
	/** Lead V2. */
	V2(MS12Profile.EMS12EcgChannel.ECG5, EECGSignal.ECG_V2, Arrays.asList(EElectrode.C2, EElectrode.R, EElectrode.L, EElectrode.F)),
	/** Lead V3. */
	V3(MS12Profile.EMS12EcgChannel.ECG6, EECGSignal.ECG_V3, Arrays.asList(EElectrode.C3, EElectrode.R, EElectrode.L, EElectrode.F)),
	/** Lead C4r (V4r). */
	V4R(MS12Profile.EMS12EcgChannel.ECG7, EECGSignal.ECG_V4R, Arrays.asList(EElectrode.C4, EElectrode.R, EElectrode.L, EElectrode.F)),
	/** Lead V5. */
	V5(MS12Profile.EMS12EcgChannel.ECG8, EECGSignal.ECG_V5, Arrays.asList(EElectrode.C5, EElectrode.R, EElectrode.L, EElectrode.F)),
	/** Lead V6. */
	V6(MS12Profile.EMS12EcgChannel.ECG9, EECGSignal.ECG_V6, Arrays.asList(EElectrode.C6, EElectrode.R, EElectrode.L, EElectrode.F));

	private static final Map<MS12Profile.EMS12EcgChannel, ELeadMetaDataRPrec> CACHED_MAPPING = new EnumMap<>(MS12Profile.EMS12EcgChannel.class);
	private final MS12Profile.EMS12EcgChannel channel;
	private final int leadIdx;

	private final Collection<EElectrode> sourceElectrodes;

	/**
	 * Enum static initializers run after every constant is constructed, so values() is complete
	 * here; ECG1 to ECG9 each map to exactly one lead, and ECG7 carries V4R.
	 */
	static
	{
		for (ELeadMetaDataRPrec enumValue : values())
		{
			CACHED_MAPPING.put(enumValue.getChannel(), enumValue);
		}
	}

	ELeadMetaDataRPrec(MS12Profile.EMS12EcgChannel channel, ISignal signal, Collection<EElectrode> sourceElectrodes)
	{
		this.channel = channel;
		// The lead's position within the signals of Standard12_with_C4r, computed once per
		// constant when the class loads; V4R, for example, gets the slot of ECG_V4R in that
		// configuration.
		this.leadIdx = ELeadConfiguration.Standard12_with_C4r.getSignals().indexOf(signal);
		// Copying into a HashSet drops duplicate electrodes and the list order, and the
		// unmodifiable wrapper stops callers from changing the set every caller shares.
		this.sourceElectrodes = Collections.unmodifiableCollection(new HashSet<>(sourceElectrodes));
	}

	public MS12Profile.EMS12EcgChannel getChannel()
	{
		return channel;
	}

	public int getLeadIdx()
	{
		return leadIdx;
	}

	public Collection<EElectrode> getSourceElectrodes()
	{
		return sourceElectrodes;
	}

	public static ELeadMetaDataRPrec byChannel(MS12Profile.EMS12EcgChannel channel)
	{
		ELeadMetaDataRPrec result = CACHED_MAPPING.get(channel);
		// An unmapped channel, including null (EnumMap.get returns null for it), ends in
		// NoSuchElementException, never a null result.
		if (result == null)
		{
			throw new NoSuchElementException("Unknown MS-12blue channel: " + channel);
		}

		return result;
	}
}
