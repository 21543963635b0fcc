package ch.schiller.ecg.utils;

import ch.schiller.commons.ICloneable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnegative;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Simple integer map backed by arrays.
 * <p>
 * This map is not meant to be used generally, it serves a niche:
 * very large integer indices with objects, treated like a two dimensional array.
 * <p>
 * This map uses a equal resize factor: on each resize an additional size of 20% is added.
 * <p>
 *
 * <p>
 * Differences between this map and the general java collections is the order: the index list
 * is ordered (smaller indices are before larger ones). The more obvious difference is
 * that iterations are performed like in the original Map
 * (over entries) compared to this map which iterates over values and indices through different iterators..
 * <p>
 * The map accepts negative keys but the implementation logic is based on unsigned integer values with large spaces and as such
 * the full range of those functions might not be available.
 * <p>
 * @param <V> the value items stored in this map, {@code null} is accepted as value
 */
@ParametersAreNonnullByDefault
public final class IntMap<V> extends AbstractIntMap implements ICloneable<IntMap<V>> {

	/**
	 * Parallel to keys: values[i] belongs to keys[i] for every i below size.
	 */
	@SuppressWarnings("all")
	private Object[] values;

	/**
	 * Creates a new integer map with the given array sizes, the size (number of items) of this map
	 * is 0.
	 * @param initialSize the initial size of the backing arrays.
	 */
	public IntMap(final @Nonnegative int initialSize) {
		// A size of 0 is allowed; ensureAllocatedSize always grows to at least the needed size.
		this.keys = new int[initialSize];
		this.values = new Object[initialSize];
	}

	/**
	 * @return all values stored in this map, sorted by their index.
	 */
	public @Nonnull List<V> getValues() {
		// Returns a new list, so changing it does not affect the map.
		return new ArrayList<V>(Arrays.asList((V[])Arrays.copyOf(this.values, this.size)));
	}

	/**
	 * @param value the value to search for
	 * @return true if this map contains the given value, false otherwise
	 */
	public boolean containsValue(final V value) {
		for (int index = 0; index < this.size; index++) {
			final Object mapValue = this.values[index];
			// A null value matches a stored null.
			if (mapValue == value || (mapValue != null && mapValue.equals(value))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Puts a new value in this map for the given key.
	 * @param key the key to be used
	 * @param value the value to be put
	 */
	@SuppressWarnings("all")
	public void put(final int key, final V value) {
		int index = Arrays.binarySearch(this.keys, 0, this.size, key);
		// Not found: the tail from the insertion point is shifted right by one to keep keys
		// sorted. For an existing key, the value is overwritten in place and size is unchanged.
		if (index < 0) {
			index = -index - 1;
			// Must grow before the shift, because the shift writes into slot size.
			this.ensureAllocatedSize(this.size+1);
			if (index < this.size) {
				System.arraycopy(this.keys, index, this.keys, index + 1, this.size - index);
				System.arraycopy(this.values, index, this.values, index + 1, this.size - index);
			}
			this.size++;
		}

		this.keys[index] = key;
		this.values[index] = value;
		// Bumped on overwrite too, so any put invalidates open iterators.
		this.changeCounter++;
	}

	/**
	 * Gets an item from the map.
	 * @param key the key to be searched for
	 * @return the value of the key or null if the item is not contained (even though {@code null} is a valid value)
	 */
	@Nullable
	@SuppressWarnings("unchecked")
	public V get(final int key) {
		final int index = Arrays.binarySearch(this.keys, 0, this.size, key);
		// null means either absent or a stored null; use containsKey to tell them apart.
		return index >= 0 ? (V)this.values[index] : null;
	}

	/**
	 * Removes a value from this map
	 * @param key the key to remove
	 * @return the value which was removed
	 */
	@Nullable
	@SuppressWarnings("unchecked")
	public V remove(final int key) {
		final int index = Arrays.binarySearch(this.keys, 0, this.size, key);
		V value = null;
		if (index >= 0) {
			value = (V)this.values[index];
			if (index != this.size - 1) {
				System.arraycopy(this.keys, index + 1, this.keys, index, this.size - index - 1);
				System.arraycopy(this.values, index + 1, this.values, index, this.size - index - 1);
			}
			this.size--;
			this.changeCounter++;
		}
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

	// =====================================
	// SHALLOW CLONE, equals() & hashCode()
	// =====================================
	@Override
	public IntMap<V> clone() {
		// Shallow copy: value objects are shared. The clone's change counter starts fresh.
		final IntMap<V> clone = new IntMap<V>(this.keys.length);
		clone.size = this.size;
		clone.keys = Arrays.copyOf(this.keys, this.keys.length);
		clone.values = Arrays.copyOf(this.values, this.values.length);
		return clone;
	}

	@Override
	@SuppressWarnings("all")
	public boolean equals(@CheckForNull final Object obj) {
		if (obj == this) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (this.getClass() != obj.getClass()) {
			return false;
		}
		final IntMap other = (IntMap)obj;
		if (this.size != other.size) {
			return false;
		}
		// Only the live entries are compared, so maps with different array capacities can be
		// equal. hashCode likewise uses only live entries.
		for (int index = 0; index < this.size; index++) {
			if (this.keys[index] != other.keys[index]) {
				return false;
			}

			final Object e1 = this.values[index];
			final Object e2 = other.values[index];
			if (e1 == null ? e2 != null : !e1.equals(e2)) {
				return false;
			}
		}
		return true;
	}

	@Override
	public int hashCode() {
		int hash = 7;
		for (int index = 0; index < this.size; index++) {
			hash = 53 * hash + this.keys[index];
			hash = 53 * hash + (this.values[index] != null ? this.values[index].hashCode() : 0);
		}
		hash = 53 * hash + this.size;
		return hash;
	}

	// ===============
	// ITERATOR
	// ===============

	/**
	 * Creates an iterator over the values contained in this map in their index order.
	 * <p>
	 * The remove method of this iterator throws an UnsupportedOperationException.
	 * <p>
	 * This iterator throws an ConcurrentModificationException if the map was changed while iterating.
	 * @return an iterator across the values of this map in their index order
	 */
	public @Nonnull Iterator<V> valueIterator() {
		return new ValueIterator(this.changeCounter);
	}

	// ================
	// LOCAL CLASSES
	// =================
	public final class ValueIterator extends AbstractIntMap.FailFastIterator implements Iterator<V> {

		/**
		 * Creates the iterator over the whole array
		 */
		ValueIterator(final int changeCounter) {
			// The end is fixed at the size at creation; growth after that is caught by the change
			// check instead.
			super(IntMap.this, changeCounter, 0, IntMap.this.size);
		}

		/**
		 * @return the next value of this iterator
		 * @throws NoSuchElementException if there are no more values
		 */
		@SuppressWarnings("unchecked")
		@Override
		public V next() {
			this.checkIfModified();
			this.checkIfIndexIsValid();
			return (V)IntMap.this.values[this.currentIdx++];
		}

		@Override
		public void remove() {
			throw new UnsupportedOperationException();
		}
	}
}
