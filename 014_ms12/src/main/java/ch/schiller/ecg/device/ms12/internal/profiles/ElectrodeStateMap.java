/*
 * Holds, for each electrode, a lead-off flag, a signal quality percentage and a lead offset. An
 * entry is created with default values the first time any getter or setter touches that electrode.
 */
package ch.schiller.ecg.device.ms12.internal.profiles;

import ch.schiller.ecg.EElectrode;

import java.util.EnumMap;
import java.util.Map;

import javax.annotation.Nonnull;

final class ElectrodeStateMap
{
	private final Map<EElectrode, ElectrodeState> electrodeStates = new EnumMap<>(EElectrode.class);

	/**
	 * Creates the entry on first access, so even read calls insert one; a null electrode ends in
	 * NullPointerException from the EnumMap put.
	 */
	@Nonnull
	private ElectrodeState getState(EElectrode electrode)
	{
		ElectrodeState state = electrodeStates.get(electrode);
		if (state == null)
		{
			state = new ElectrodeState();
			electrodeStates.put(electrode, state);
		}

		return state;
	}

	void setLeadOff(EElectrode electrode, boolean leadOff)
	{
		getState(electrode).setLeadOff(leadOff);
	}

	boolean isLeadOff(EElectrode electrode)
	{
		return getState(electrode).isLeadOff();
	}

	void setSignalQuality(EElectrode electrode, int qualityInPercent)
	{
		getState(electrode).setSignalQuality(qualityInPercent);
	}

	int getSignalQuality(EElectrode electrode)
	{
		return getState(electrode).getSignalQuality();
	}

	/**
	 * Quality at or below zero counts as weak, negative values included; an untouched electrode
	 * reports 100 and is not weak.
	 */
	boolean isSignalWeak(EElectrode electrode)
	{
		return getState(electrode).getSignalQuality() <= 0;
	}

	void setLeadOffset(EElectrode electrode, int leadOffset)
	{
		getState(electrode).setLeadOffset(leadOffset);
	}

	int getLeadOffset(EElectrode electrode)
	{
		return getState(electrode).getLeadOffset();
	}

	private static final class ElectrodeState
	{
		private boolean leadOff;
		/**
		 * Starts at 100, so an electrode that has never been reported on reads as full quality,
		 * not weak.
		 */
		private int signalQuality = 100;
		private int leadOffset;

		boolean isLeadOff()
		{
			return leadOff;
		}

		void setLeadOff(boolean leadOff)
		{
			this.leadOff = leadOff;
		}

		int getSignalQuality()
		{
			return signalQuality;
		}

		void setSignalQuality(int signalQuality)
		{
			this.signalQuality = signalQuality;
		}

		int getLeadOffset()
		{
			return leadOffset;
		}

		void setLeadOffset(int leadOffset)
		{
			this.leadOffset = leadOffset;
		}

	}
}
