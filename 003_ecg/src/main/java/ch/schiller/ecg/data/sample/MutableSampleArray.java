/*
 * Holds one signal's samples as three parallel arrays for value, state and marker bits, where
 * `size` counts the leading entries in use and the rest is spare capacity. Adding goes through
 * ensureAllocatedSize, which grows all three arrays together. Removing shifts the tail left in
 * each array, and get returns a trimmed copy. The value and state accessors check indexes against
 * `size`, not against the array length.
 */
package ch.schiller.ecg.data.sample;

import ch.schiller.ecg.data.sample.meta.SignalMetaData;

import java.util.Arrays;

import javax.annotation.Nonnegative;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * Sample list that supports adding samples.
 * The sample values will be stored in not interleaved arrays (Struct of Arrays).
 * Whenever the arrays are too small for a new sample, they will be enlarged by at least 20%.
 * 
 * Keeping samples in separate arrays is faster for algorithms, which operates the samples independent
 * from each other (beat search, draw single signal) and it also increases the locality and cache hit in the CPU.
 */
@ParametersAreNonnullByDefault
@NotThreadSafe
public final class MutableSampleArray implements IMutableSampleList {
	private final SignalMetaData metadata;
	private int[] value;
	private byte[] state;
	private int[] markers;
	/**
	 * Invariant: 0 <= size <= value.length, and value, state and markers always have the same
	 * length.
	 */
	private int size;
	
	public MutableSampleArray(ISampleList sampleList) {
		this(sampleList, 0, sampleList.getSampleCount());
	}
	
	/**
	 * Copies `length` samples so that entry n holds source sample offset + n; capacity equals
	 * size, so the first add reallocates.
	 */
	public MutableSampleArray(ISampleList sampleList, int offset, int length) {
		this.metadata = sampleList.getSignalMetaData();
		this.size = length;
		
		value = new int[length];
		state = new byte[length];
		markers = new int[length];
		
		for (int index = 0; index < length; index++) {
			value[index] = sampleList.getValue(index + offset);
			state[index] = sampleList.getState(index + offset);
			markers[index] = sampleList.getMarkerValue(index + offset);
		}
	}

	/**
	 * Reserves capacity only; size stays 0, so nothing is readable until samples are added.
	 */
	public MutableSampleArray(SignalMetaData metadata, @Nonnegative int initialSize) {
		this.metadata = metadata;
		value = new int[initialSize];
		state = new byte[initialSize];
		markers = new int[initialSize];
	}

	/**
	 * Java zero-fills new arrays, so every sample starts with value 0, state 0 and no markers.
	 */
	public static MutableSampleArray createFilledSampleArray(SignalMetaData metadata, @Nonnegative int size) {
		MutableSampleArray sampleArray = new MutableSampleArray(metadata, size);
		sampleArray.size = size;
		return sampleArray;
	}
	
	@Override
	public SignalMetaData getSignalMetaData() {
		return metadata;
	}
	
	@Override
	public ISampleList get(int sampleIdx, int numberOfSamples) {
		if (sampleIdx < 0 || sampleIdx >= size) {
			throw  new ArrayIndexOutOfBoundsException("Sample index " + sampleIdx + " out of range");
		}
		// Clamps the request to what exists, e.g. size 10, sampleIdx 8, numberOfSamples 5 gives 2
		// samples.
		int maxAvailable = Math.min(size - sampleIdx, numberOfSamples);
		
		MutableSampleArray sampleArray = new MutableSampleArray(metadata, maxAvailable);
		System.arraycopy(value, sampleIdx, sampleArray.value, 0, maxAvailable);
		System.arraycopy(state, sampleIdx, sampleArray.state, 0, maxAvailable);
		System.arraycopy(markers, sampleIdx, sampleArray.markers, 0, maxAvailable);
		sampleArray.size = maxAvailable;
		return sampleArray;
	}
	
	@Override
	public void set(int sampleIdx, int value, byte state) {
		// Only the upper bound is checked here; a negative index reaches the array access, which
		// throws the same exception type.
		if (sampleIdx >= size) {
			throw new ArrayIndexOutOfBoundsException("Invalid sampleIdx " + sampleIdx);
		}
		this.value[sampleIdx] = value;
		this.state[sampleIdx] = state;
	}

	@Override
	public void setValue(int sampleIdx, int value) {
		if (sampleIdx >= size) {
			throw new ArrayIndexOutOfBoundsException("Invalid sampleIdx " + sampleIdx);
		}
		this.value[sampleIdx] = value;
	}
	
	@Override
	public void setState(int sampleIdx, byte state) {
		if (sampleIdx >= size) {
			throw new ArrayIndexOutOfBoundsException("Invalid sampleIdx " + sampleIdx);
		}
		this.state[sampleIdx] = state;
	}

	@Override
	public void add(int sampleValue, byte state) {
		add(sampleValue, state, 0);
	}
	
	@Override
	public void add(int sampleValue, byte state, int markerValue) {
		// Capacity is ensured before writing at index size, and size is incremented last.
		ensureAllocatedSize(size + 1);
		value[size] = sampleValue;
		this.state[size] = state;
		markers[size] = markerValue;
		size++;
	}

	@Override
	public void addAll(ISampleList sampleList) {
		// Reserves room for the whole source once, so a large append causes at most one
		// reallocation.
		ensureAllocatedSize(size + sampleList.getSampleCount());
		for (int sampleIdx = 0; sampleIdx < sampleList.getSampleCount(); sampleIdx++) {
			value[size + sampleIdx] = sampleList.getValue(sampleIdx);
			state[size + sampleIdx] = sampleList.getState(sampleIdx);
			markers[size + sampleIdx] = sampleList.getMarkerValue(sampleIdx);
		}
		size += sampleList.getSampleCount();
	}

	@Override
	public void remove(int sampleIdx) {
		removeInternal(sampleIdx, 1);
	}
	
	@Override
	public ISampleList remove(int sampleIdx, int numberOfSamples) {
		// get validates the index and clamps the count, e.g. size 10, remove(8, 5) removes and
		// returns only 2 samples.
		ISampleList deletedSamples = get(sampleIdx, numberOfSamples);
		// only remove the samples that were actually available
		removeInternal(sampleIdx, deletedSamples.getSampleCount());
		return deletedSamples;
	}
	
	private void removeInternal(@Nonnegative int sampleIdx, @Nonnegative int numberOfSamples) {
		if (sampleIdx < 0 || sampleIdx >= size) {
			throw new ArrayIndexOutOfBoundsException("Invalid sample index: " + sampleIdx);
		}
		
		// When the last sample is removed there is no tail to shift; decrementing size is enough.
		if (sampleIdx != size - 1) {
			// Moves the tail over the gap, e.g. size 10, sampleIdx 3, count 2 moves 5 entries from
			// index 5 to index 3.
			System.arraycopy(value, sampleIdx + numberOfSamples, value, sampleIdx, size - sampleIdx - numberOfSamples);
			System.arraycopy(state, sampleIdx + numberOfSamples, state, sampleIdx, size - sampleIdx - numberOfSamples);
			System.arraycopy(markers, sampleIdx + numberOfSamples, markers, sampleIdx, size - sampleIdx - numberOfSamples);
		}
		size -= numberOfSamples;
	}

	@Override
	public int getSampleCount() {
		return size;
	}

	@Override
	public void clear() {
		// The arrays keep their capacity and old contents, which later adds overwrite.
		size = 0;
	}
	
	private void ensureAllocatedSize(@Nonnegative int minimumSize) {
		if (value.length < minimumSize) {
			// Grows by 20% or to the needed size, whichever is larger, e.g. length 10 needing 11
			// becomes 12, and length 0 needing 1 becomes 1.
			int newSize = Math.max(minimumSize, (int) (value.length * 1.2));
			value = Arrays.copyOf(value, newSize);
			state = Arrays.copyOf(state, newSize);
			markers = Arrays.copyOf(markers, newSize);
		}
	}

	@Override
	public int getValue(int sampleIdx) {
		if (sampleIdx >= size) {
			throw new ArrayIndexOutOfBoundsException("Invalid sample index: " + sampleIdx);
		}
		return value[sampleIdx];
	}

	@Override
	public byte getState(int sampleIdx) {
		if (sampleIdx >= size) {
			throw new ArrayIndexOutOfBoundsException("Invalid sample index: " + sampleIdx);
		}
		return state[sampleIdx];
	}
	
	@Override
	public IMutableSampleList cloneMutable() {
		MutableSampleArray sampleArray = new MutableSampleArray(metadata, size);
		sampleArray.size = size;
		// The whole backing arrays are copied, so the clone keeps the same spare capacity,
		// replacing the arrays the constructor allocated.
		sampleArray.value = Arrays.copyOf(value, value.length);
		sampleArray.state = Arrays.copyOf(state, state.length);
		sampleArray.markers = Arrays.copyOf(markers, markers.length);
		return sampleArray;
	}
	
	@Override
	public int getMarkerValue(int sampleIdx) {
		return markers[sampleIdx];
	}
	
	@Override
	public void setMarkerValue(int sampleIdx, int markerValue) {
		markers[sampleIdx] = markerValue;
	}
	
	@Override
	public boolean isMarkerSet(int sampleIdx, EMarker marker) {
		// Bitwise test against the marker's mask; set and clear below change only that bit.
		return (markers[sampleIdx] & marker.getBitMask()) != 0;
	}
	
	@Override
	public void setMarker(int sampleIdx, EMarker marker) {
		markers[sampleIdx] = markers[sampleIdx] | marker.getBitMask();
	}
	
	@Override
	public void clearMarker(int sampleIdx, EMarker marker) {
		markers[sampleIdx] = markers[sampleIdx] & ~marker.getBitMask();
	}
}
