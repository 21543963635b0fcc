package ch.schiller.ecg.utils;

import ch.schiller.commons.ICloneable;

import java.util.Arrays;

import javax.annotation.Nonnegative;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Simple integer to integer map backed by arrays, the int valued twin of {@link IntMap}.
 * <p>
 * The keys are kept sorted. {@link Integer#MIN_VALUE} stands for "no value", so it should not be
 * stored as a value.
 */
@ParametersAreNonnullByDefault
public final class IntIntMap extends AbstractIntMap implements ICloneable<IntIntMap> {

	/**
	 * Returned by {@link #get(int)} and {@link #remove(int)} for a key that is not contained.
	 */
	public static final int NO_VALUE = Integer.MIN_VALUE;

	/**
	 * Parallel to keys: values[i] belongs to keys[i] for every i below size.
	 */
	private int[] values;

	/**
	 * Creates a new map with the given array sizes, the size (number of items) of this map is 0.
	 * @param initialSize the initial size of the backing arrays.
	 */
	public IntIntMap(final @Nonnegative int initialSize) {
		this.keys = new int[initialSize];
		this.values = new int[initialSize];
	}

	/**
	 * Puts a new value in this map for the given key, replacing an existing one.
	 * @param key the key to be used
	 * @param value the value to be put
	 */
	public void put(final int key, final int value) {
		// Only the used part is searched. A negative result encodes the insertion point p as -p -
		// 1, so -3 means index 2.
		int index = Arrays.binarySearch(this.keys, 0, this.size, key);
		if (index < 0) {
			index = -index - 1;
			this.ensureAllocatedSize(this.size + 1);
			// Shifts the tail one step right to keep the keys sorted, and appending at the end
			// needs no shift.
			if (index < this.size) {
				System.arraycopy(this.keys, index, this.keys, index + 1, this.size - index);
				System.arraycopy(this.values, index, this.values, index + 1, this.size - index);
			}
			this.size++;
		}
		this.keys[index] = key;
		this.values[index] = value;
		// Counts every put, replacements included.
		this.changeCounter++;
	}

	/**
	 * @param key the key to be searched for
	 * @return the value of the key or {@link #NO_VALUE} if the key is not contained
	 */
	public int get(final int key) {
		final int index = Arrays.binarySearch(this.keys, 0, this.size, key);
		// A stored NO_VALUE cannot be told apart from a missing key.
		return index >= 0 ? this.values[index] : NO_VALUE;
	}

	/**
	 * Removes a value from this map
	 * @param key the key to remove
	 * @return the value which was removed or {@link #NO_VALUE} if the key was not contained
	 */
	public int remove(final int key) {
		final int index = Arrays.binarySearch(this.keys, 0, this.size, key);
		if (index < 0) {
			return NO_VALUE;
		}
		final int value = this.values[index];
		// Closes the gap by moving the tail left. Slots beyond size keep stale data.
		System.arraycopy(this.keys, index + 1, this.keys, index, this.size - index - 1);
		System.arraycopy(this.values, index + 1, this.values, index, this.size - index - 1);
		this.size--;
		this.changeCounter++;
		return value;
	}

	private void ensureAllocatedSize(final @Nonnegative int minimumSize) {
		if (this.keys.length < minimumSize) {
			// increase by 20%
			final int newSize = Math.max(minimumSize, (int) (this.keys.length * 1.2));
			this.keys = Arrays.copyOf(this.keys, newSize);
			this.values = Arrays.copyOf(this.values, newSize);
		}
	}

	@Override
	public IntIntMap clone() {
		// The clone gets its own arrays; its change counter starts fresh.
		final IntIntMap clone = new IntIntMap(0);
		// Copies whole arrays, spare slots included, so the clone has the same capacity.
		clone.size = this.size;
		clone.keys = Arrays.copyOf(this.keys, this.keys.length);
		clone.values = Arrays.copyOf(this.values, this.values.length);
		return clone;
	}
}
