package ch.schiller.ecg.utils;

import java.util.Arrays;
import java.util.ConcurrentModificationException;
import java.util.NoSuchElementException;

import javax.annotation.Nonnegative;
import javax.annotation.Nonnull;

/**
 * Base class for the {@link IntMap}, mainly
 * contains the logic for managing the keys.
 * <p>
 * This class is not meant for use as any generic object, it does not override Object's methods.
 * <p>
 * The keys are kept sorted meaning that iterating over the elements always yields items
 * sorted by their key.
 */
public abstract class AbstractIntMap {

	private static final int[] EMPTY_ARRAY = new int[0];

	/**
	 * Rule: keys[0..size) is strictly ascending with no duplicates, and every binary search
	 * depends on it. Slots from size up to keys.length hold stale data and are never read.
	 */
	@SuppressWarnings("all")
	int[] keys;

	@SuppressWarnings("all")
	int size;

	/**
	 * Used to detect changes of the map, this is needed to enforce the fail fast
	 * condition for all iterators.
	 */
	int changeCounter;

	/**
	 * @return the size (number of indices) of this object
	 */
	public @Nonnegative int size() {
		return this.size;
	}

	/**
	 * @return true if the size is 0
	 */
	public boolean isEmpty() {
		return this.size == 0;
	}

	/**
	 * Clears the map
	 */
	public void clear() {
		// Only the size is reset; the arrays keep their capacity and old contents. The counter
		// bump makes open iterators throw.
		this.size = 0;
		this.changeCounter++;
	}

	/**
	 * Gets a copy of all integer keys used by this object.
	 * @return the keys, in ascending order.
	 */
	public @Nonnull int[] getKeys() {
		return Arrays.copyOf(this.keys, this.size);
	}

	/**
	 * Returns all keys within the given range (inclusive)
	 * @param lowerBounds the lower bounds of the keys (inclusive)
	 * @param higherBounds the higher bounds of the keys (inclusive)
	 * @return the keys within the range, in ascending order
	 */
	public int[] getKeys(final int lowerBounds, final int higherBounds) {
		if (lowerBounds > higherBounds) {
			throw new IllegalArgumentException("Lower bounds must be smaller or equal to higher bounds");
		}
		int fromIdx = Arrays.binarySearch(this.keys, 0, this.size, lowerBounds);
		if (fromIdx < 0) {
			fromIdx = -(fromIdx + 1);
		}
		int toIdx = Arrays.binarySearch(this.keys, 0, this.size, higherBounds);
		if (toIdx < 0) {
			// The insertion point minus one is the last key <= higherBounds. Example: keys {2,5,9}
			// with range 3..8 gives fromIdx 1 and toIdx 1, returning {5}; range 6..8 gives 2 and
			// 1, returning an empty array.
			toIdx = -(toIdx + 1) - 1;
		}
		if (toIdx < fromIdx) {
			return EMPTY_ARRAY;
		}
		return Arrays.copyOfRange(this.keys, fromIdx, toIdx + 1);
	}

	/**
	 * @return the first key used by this object
	 */
	public int firstKey() {
		if (this.isEmpty()) {
			// On an empty map this matches a real key Integer.MIN_VALUE, so check isEmpty() first.
			return Integer.MIN_VALUE;
		}
		return this.keys[0];
	}

	/**
	 * @return the last key used by this object
	 */
	public int lastKey() {
		if (this.isEmpty()) {
			// Same empty-map value as firstKey.
			return Integer.MIN_VALUE;
		}
		return this.keys[this.size - 1];
	}

	/**
	 * @return true if this map contains the given key, false otherwise
	 */
	public boolean containsKey(final int key) {
		return Arrays.binarySearch(this.keys, 0, this.size, key) >= 0;
	}

	/**
	 * Returns an iterator over all keys of this map.
	 * @return the iterator
	 */
	public @Nonnull KeyIterator keyIterator() {
		return this.keyIterator(Integer.MIN_VALUE, Integer.MAX_VALUE);
	}

	/**
	 * Returns an iterator over the given keys of this map.
	 * The iterator returns all those keys greater or equal to lowerBounds and less than upperBounds.
	 * @param lowerBounds the lower bounds of the keys returned
	 * @param upperBounds the upper bounds of the keys returned
	 * @return the iterator returning the keys specified by the parameters
	 */
	public @Nonnull KeyIterator keyIterator(final int lowerBounds, final int upperBounds) {
		// An existing key equal to upperBounds sits at upperIdx and is excluded. Because of this,
		// a key Integer.MAX_VALUE is never returned by keyIterator() or nonNegativeKeyIterator().
		final int lowerIdx = this.findNearestKeyIndex(lowerBounds);
		final int upperIdx = this.findNearestKeyIndex(upperBounds);
		// Equal indices share the EMPTY instance. If lowerBounds > upperBounds, lowerIdx exceeds
		// upperIdx and the iterator is simply empty.
		return lowerIdx == upperIdx ? KeyIterator.EMPTY : new KeyIterator(this, this.changeCounter, lowerIdx, upperIdx);
	}

	/**
	 * Returns an iterator over the negative keys of this map.
	 * @return the iterator
	 */
	public @Nonnull KeyIterator negativeKeyIterator() {
		return this.keyIterator(Integer.MIN_VALUE, 0);
	}

	/**
	 * Returns an iterator over the non negative keys of this map.
	 * @return the iterator
	 */
	public @Nonnull KeyIterator nonNegativeKeyIterator() {
		return this.keyIterator(0, Integer.MAX_VALUE);
	}

	private @Nonnegative int findNearestKeyIndex(final int value) {
		// Returns either the key's index or its insertion point, always within 0..size.
		int index = Arrays.binarySearch(this.keys, 0, this.size, value);
		if (index < 0) {
			index = -index - 1;
		}
		return index;
	}

	// ==============
	// INNER CLASSES
	// ==============
	/**
	 * Base class for all fail fast semantics iterators.
	 */
	abstract static class FailFastIterator {

		/**
		 * The end index and the change counter are fixed at creation. Any put, remove or clear
		 * after that makes hasNext and next throw.
		 */
		@SuppressWarnings("all")
		final AbstractIntMap map;

		@Nonnegative
		int currentIdx;

		private final @Nonnegative int endIdxNotIncluding;
		private final int changeCheckpoint;

		FailFastIterator(final AbstractIntMap map, final int changeCounter, final @Nonnegative int startIdx, final @Nonnegative int endIdxNotIncluding) {
			this.map = map;
			this.changeCheckpoint = changeCounter;
			this.currentIdx = startIdx;
			this.endIdxNotIncluding = endIdxNotIncluding;
		}

		public boolean hasNext() {
			this.checkIfModified();
			return this.currentIdx < this.endIdxNotIncluding;
		}

		void checkIfModified() {
			if (this.changeCheckpoint != this.map.changeCounter) {
				throw new ConcurrentModificationException("IntMap was changed whlie iterating");
			}
		}

		void checkIfIndexIsValid() {
			if (this.currentIdx >= this.endIdxNotIncluding) {
				throw new NoSuchElementException("Iterator does not contain any more elements");
			}
		}
	}

	/**
	 * Fail fast iterator iterating over all keys contained in the map.
	 */
	public static class KeyIterator extends FailFastIterator {

		/**
		 * Has no map, so both methods are overridden and never touch one. It is a single shared
		 * instance.
		 */
		public static final KeyIterator EMPTY = new KeyIterator(null, 0, 0, 0) {
			@Override
			@SuppressWarnings("all")
			public boolean hasNext() {
				return false;
			}

			@Override
			public int next() {
				throw new NoSuchElementException("Iterator does not contain any elements");
			}
		};

		KeyIterator(final AbstractIntMap map, final int changeCounter, final int lowerIdx, final int upperIdx) {
			super(map, changeCounter, lowerIdx, upperIdx);
		}

		/**
		 * @return the next key of the iterator
		 * @throws ConcurrentModificationException in case the underlying data structure was changed.
		 * @throws NoSuchElementException if no further keys can be found
		 */
		public int next() {
			this.checkIfModified();
			this.checkIfIndexIsValid();
			// The modification check runs before the index check, so a change is reported even at
			// the end of iteration.
			return this.map.keys[this.currentIdx++];
		}
	}
}
