package ch.schiller.ecg.data.sample;

import ch.schiller.ecg.data.ISignal;
import ch.schiller.ecg.data.sample.meta.SignalMetaData2D;

import java.util.function.IntPredicate;

import javax.annotation.Nonnegative;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * A sample list is a list of samples, which depend on two parameter (like sampleIdx and signalIdx).
 */
@ParametersAreNonnullByDefault
public interface ISampleList2D {
	/**
	 * @return signal meta data
	 */
	@Nonnull
	SignalMetaData2D getMetaData();

	/**
	 * Get sample value
	 * @param sampleIdx Sample index
	 * @param signalIdx Signal index
	 * @return sample value
	 * @throws ArrayIndexOutOfBoundsException if one of the index is invalid
	 */
	int getValue(@Nonnegative int sampleIdx, @Nonnegative int signalIdx);

	/**
	 * Get sample state
	 * @param sampleIdx Sample index
	 * @param signalIdx Signal index
	 * @return sample state
	 * @throws ArrayIndexOutOfBoundsException if one of the index is invalid
	 */
	byte getState(@Nonnegative int sampleIdx, @Nonnegative int signalIdx);
	
	/**
	 * A sample is invalid if any of the lower six state bits is set.
	 * @param sampleIdx
	 * @param signalIdx
	 * @return true if sample is valid, false otherwise
	 */
	default boolean isSampleValid(@Nonnegative int sampleIdx, @Nonnegative int signalIdx) {
		// The mask 0x3f keeps bits 0 to 5, so the two upper bits of the state byte never make a
		// sample invalid; a state of 0x40 or 0x80 still counts as valid.
		return (getState(sampleIdx, signalIdx) & 0x3f) == 0;
	}
	
	/**
	 * Get list of flags as int, which can store 32 marker types.
	 * @param sampleIdx
	 * @return list of markers
	 */
	int getMarkerValue(@Nonnegative int sampleIdx);
	
	/**
	 * check if a specific marker is set
	 * @param sampleIdx
	 * @param marker
	 * @return true if marker is set
	 */
	boolean isMarkerSet(@Nonnegative int sampleIdx, EMarker marker);
	
	/**
	 * @return Number of samples in this sample list.
	 */
	@Nonnegative	
	int getSampleCount();

	/**
	 * @return Number of signal in this sample list.
	 */
	@Nonnegative 
	int getSignalCount();

	/**
	 * @return A sample list, which provides only the samples of the given signal.
	 */
	@Nonnull
	ISampleList getSampleList(ISignal signal);

	/**
	 * Get sub range of this 2D sample list.
	 * It is possible, that the sub range does not contain samples.
	 * @param sampleIdx
	 * @param sampleCount
	 * @return Sub-list
	 */
	@Nonnull
	ISampleList2D getSubList(@Nonnegative int sampleIdx, @Nonnegative int sampleCount);

	/**
	 * Clones this sample array and returns a mutable sample array, which contains the same data as this.
	 * This method must always be called instead of trying to typecast IImmutableSampleList2D to IMutableSampleList2D.
	 * @return new SampleArray
	 */
	@Nonnull
	IMutableSampleList2D cloneMutable();

	/**
	 * @return An immutable SampleList2D with this content. 
	 */
	@Nonnull
	IImmutableSampleList2D cloneReadOnly();
	
	/**
	 * This method stores the content sample value, state and marker of this sample list (all signals) in the given arrays.
	 * The sample value will be interleaved.
	 * For this purpose parameter sampleOffset and eventOffset is used.
	 *  
	 * @param sampleIdx Sample index
	 * @param length number of samples (per signal)
	 * @param values Array to store sample value. The sample value will be interleaved into the array.
	 * @param state Array to store sample state
	 * @param sampleOffset An offset for the access to the value array
	 * @param markers Array to store markers
	 * @param eventOffset offset for access to the event array
	 */
	void getInterleaved(@Nonnegative int sampleIdx, @Nonnegative int length, @Nullable int[] values, @Nullable byte[] state, @Nonnegative int sampleOffset, @Nullable int[] markers, @Nonnegative int eventOffset);
	
	/**
	 * This method compares all samples of two sample list and returns true, if they have the same values.
	 * The state of the samples may be different.
	 * @param other ISampleList2D which should be compared with this
	 * @return true, if all sample values are equal, false otherwise
	 */
	boolean compareData(@Nullable ISampleList2D other);
	
	/**
	 * Check, that all samples of all signal has state OK (no errors or alarms)
	 * @return true, if all samples are valid
	 */
	default boolean areAllSamplesValid() {
		// The counts are read again on every pass, so for a lazily loaded list each call may go
		// through its loader or cache.
		for (int sampleIdx = 0; sampleIdx < getSampleCount(); sampleIdx++) {
			for (int signalIdx = 0; signalIdx < getSignalCount(); signalIdx++) {
				// Same mask as isSampleValid; keep both in step if the set of error bits changes.
				// An empty list, or one with no signals, returns true.
				if ((getState(sampleIdx, signalIdx) & 0x3f) != 0) {
					return false;
				}
			}
		}
		
		return true;
	}
	
	/**
	 * Find index of first marker after start index, which has the given type.
	 * @param marker One of the supported markers
	 * @param startIndex Start index
	 * @return marker index or -1
	 */
	default int findMarker(EMarker marker, @Nonnegative int startIndex) {
		// Wraps the single marker in a predicate so both overloads share one search loop and one
		// -1 result for "not found".
		return findMarker(EMarker.matchAnyOf(marker), startIndex);
	}
	
	/**
	 * Find first marker index after start index, which match specific criteria.
	 * @param markerValueMatcher An object, which should check the marker values and return true for valid markers.
	 * @param startIndex Start index
	 * @return marker index or -1
	 */
	default int findMarker(IntPredicate markerValueMatcher, @Nonnegative int startIndex) {
		// A negative start index is clamped to 0 rather than rejected; a start at or past the
		// sample count gives -1 without testing any marker.
		for (int sampleIdx = Math.max(0, startIndex); sampleIdx < getSampleCount(); sampleIdx++) {
			// The matcher sees the whole marker word of the sample, so it can test several marker
			// bits at once.
			if (markerValueMatcher.test(getMarkerValue(sampleIdx))) {
				return sampleIdx;
			}
		}
		return -1;
	}
	
	/**
	 * Format values as table.
	 * @return Table of values as string.
	 */
	@Nonnull
	default String formatAsTable() {
		// The whole table is built in memory, so for long recordings the string grows with sample
		// count times signal count.
		StringBuilder builder = new StringBuilder(this.getClass().getName());
		builder.append("{\n  info: ").append(getMetaData().toString()).append('\n');
				
		builder.append("SampleCount: ").append(getSampleCount()).append(", SignalCount: ").append(getSignalCount()).append('\n');
		
		// Columns follow the order of the meta data signal ids, not the storage index, so the
		// header and the value rows line up.
		for (ISignal signal : getMetaData().getSignalIds()) {
			builder.append(signal.toString()).append('\t');
		}
		
		builder.append("\n------------------------------------------------------------------------------\n");
		
		for (int sampleIdx = 0; sampleIdx < getSampleCount(); sampleIdx++) {
			for (ISignal signal : getMetaData().getSignalIds()) {
				// The storage index is looked up per signal, since the order of signal ids need
				// not match the signal index order.
				int signalIdx = getMetaData().getSignalIdx(signal);
				builder.append(getValue(sampleIdx, signalIdx)).append('\t');
			}
			builder.append('\n');
		}
		builder.append("}\n");
		
		return builder.toString();
	}
}
