package ch.schiller.ecg.utils;

import java.util.Arrays;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnegative;
import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * A simple and fast ArrayList implementation for integers, but should be used where performance
 * is important.
 * <p>
 * The ArrayList within the SDK does not use parametized items with type erasure etc. but rather uses a array object
 * to keep a references to the items.However retrieval from the array requires a cast to type E. 
 * <p/>
 * This list does not contain any parameters to avoid this.
 */
@ParametersAreNonnullByDefault
public final class IntegerList {

	private static final int DEFAULT_SIZE = 16;

	private static final float DEFAULT_INCREMENT = 1.2f;

	private int[] list;
	/**
	 * Rule: list[0..size) holds the elements. Slots beyond size are unused and may hold old
	 * values.
	 */
	private int size;

	/**
	 * Creates a new integer list with default size.
	 */
	public IntegerList() {
		this.list = new int[DEFAULT_SIZE];
	}

	/**
	 * Creates a empty integer list with the given {@code initialAlloc}
	 * @param initialAlloc the initially allocated number of items
	 */
	public IntegerList(final @Nonnegative int initialAlloc) {
		this.list = new int[initialAlloc];
	}

	/**
	 * Creates a new list containing the given data, elements are copied.
	 * @param data the data this list is initially filled with
	 */
	public IntegerList(final int[] data) {
		// Copied, so the caller's array is not shared with this list.
		this.list = Arrays.copyOf(data, data.length);
		this.size = data.length;
	}

	/**
	 * Returns a new list containing all the data from the given integer list
	 * @param integerList the list of integers to be copied
	 */
	public IntegerList(final IntegerList integerList) {
		// Copies only live elements, so capacity equals size and the next add reallocates.
		this.list = Arrays.copyOf(integerList.list, integerList.size);
		this.size = integerList.size;
	}

	/**
	 * @return if the list contains the given item
	 */
	public boolean contains(final int obj) {
		return this.indexOf(obj) != -1;
	}

	/**
	 * Returns the index of the given object, if not found -1 is returned (as no non contained item can have index -1).
	 * @return the index of the integer or -1 if the items not contained
	 */
	public int indexOf(final int obj) {
		for (int i = 0; i < this.size; i++) {
			if (this.list[i] == obj) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * @return the size of this list,
	 */
	@Nonnegative
	public int size() {
		return this.size;
	}

	/**
	 * Adds the given integer to this list.
	 * @param value the value to be added
	 */
	public void add(final int value) {
		// Reallocates whenever fewer than two free slots remain. Example: length 16 and size 16
		// grows to 19. A list created with capacity 0 jumps to 16.
		if (this.list.length <= this.size + 1) {
			this.list = Arrays.copyOf(this.list, this.getNewArraySize(this.size + 1));
		}
		this.list[this.size] = value;
		this.size++;
	}

	/**
	 * Adds all values of the given integer list to this list.
	 * @param integerList the data to copy from the integer list
	 */
	public void addAll(final IntegerList integerList) {
		if (this.list.length <= this.size + integerList.size()) {
			this.list = Arrays.copyOf(this.list, this.getNewArraySize(this.size + integerList.size()));
		}
		System.arraycopy(integerList.list, 0, this.list, this.size, integerList.size());
		this.size += integerList.size();
	}

	/**
	 * Sets the value of an element at the given position.
	 * @param index the index of the element to be modified
	 * @param value the value of the element
	 */
	public void set(final @Nonnegative int index, final int value) {
		// Checked against size rather than relying on array bounds, because indices from size up
		// to list.length are inside the array.
		if (index >= 0 && index < this.size) {
			this.list[index] = value;
		}
		else {
			throw new ArrayIndexOutOfBoundsException(index);
		}
	}

	/**
	 * Returns the value of the integer a the given position.
	 * @param index the index of the item, must be non negative and smaller than #size()
	 */
	public int get(final @Nonnegative int index) {
		if (index >= 0 && index < this.size) {
			return this.list[index];
		}
		else {
			throw new ArrayIndexOutOfBoundsException(index);
		}
	}

	/**
	 * Gets the {@code length} number of elements beginning at {@code offset}
	 * @param offset the offset start index
	 * @param length the number of elements requested
	 * @return the array contains all values from offset up to length
	 */
	public IntegerList get(@Nonnegative final int offset, @Nonnegative final int length) {
		if (offset < 0 || length < 0 || offset + length > this.size) {
			throw new ArrayIndexOutOfBoundsException(String.format("Invalid get range %d, %d", offset, length));
		}
		final int[] intArray = new int[length];
		System.arraycopy(this.list, offset, intArray, 0, length);
		return new IntegerList(intArray);
	}

	/**
	 * Remove the value at the given position, all subsequent data will be shifted by 1 index.
	 * @param index the index of the item to be removed
	 * @return the item which was removed
	 */
	public int remove(final @Nonnegative int index) {
		if (index >= 0 && index < this.size) {
			// Removing may also shrink the array. Example: length 19 with size 10 needs 9 slots;
			// it steps down 19, 15, 12, 10 and stops, because one more step (8) would be below 9.
			final int arraySize = this.getNewArraySize(this.size - 1);
			final int value = this.list[index];

			if (arraySize != this.list.length) {
				final int[] newList = new int[arraySize];
				System.arraycopy(this.list, 0, newList, 0, index);
				System.arraycopy(this.list, index + 1, newList, index, this.size - index - 1);
				this.list = newList;
			}
			else {
				System.arraycopy(this.list, index + 1, this.list, index, this.size - index - 1);
			}
			this.size--;
			return value;
		}
		else {
			throw new ArrayIndexOutOfBoundsException(index);
		}
	}

	/**
	 * Removes the {@code length} elements beginning at {@code offset}
	 * @param offset the start index of the items to be removed (inclusive) and must be a non negative index in this list
	 * @param length the number of items to be removed
	 * @return a new integer list containing the items
	 */
	public IntegerList remove(@Nonnegative final int offset, @Nonnegative final int length) {
		if (offset < 0 || length < 0 || offset + length > this.size) {
			throw new ArrayIndexOutOfBoundsException(String.format("Invalid remove range %d, %d", offset, length));
		}

		final int arraySize = this.getNewArraySize(this.size - length);
		// Read before the shift, so the result holds the removed values.
		final IntegerList resultList = this.get(offset, length);

		if (arraySize != this.list.length) {
			final int[] newList = new int[arraySize];
			System.arraycopy(this.list, 0, newList, 0, offset);
			System.arraycopy(this.list, offset + length, newList, offset, this.size - offset - length);
			this.list = newList;
		}
		else {
			System.arraycopy(this.list, offset + length, this.list, offset, this.size - offset - length);
		}
		this.size -= length;
		return resultList;
	}

	/**
	 * Returns the sum this array, with each value represented as long
	 * @return the sum
	 */
	public long sum() {
		// A long accumulator avoids int overflow; two Integer.MAX_VALUE items sum to 4294967294.
		long sum = 0;
		for (int index = 0; index < this.size; index++) {
			final int item = this.list[index];
			sum += item;
		}
		return sum;
	}

	/**
	 * Returns the average of this array
	 * @return the average of the items stored within this list or 0 if the list is empty
	 */
	public double average() {
		// An empty list yields 0 rather than NaN.
		return this.size == 0 ? 0 : (double)this.sum() / (double)this.size;
	}

	// =======================
	// Helper
	// =======================

	/**
	 * Dynamically increase (or shrink) in an N by 1.2f scheme
	 * @param newMinSize new minimum size
	 * @return the new size to be used
	 */
	private @Nonnegative int getNewArraySize(final @Nonnegative int newMinSize) {
		int newArraySize = this.list.length;
		if (newMinSize > newArraySize) {
			do {
				// Sizes below 5 jump straight to 16, because multiplying by 1.2 and truncating
				// would not grow them (4 * 1.2 gives 4) and the loop would never end.
				newArraySize = (int)(newArraySize < 5 ? DEFAULT_SIZE : newArraySize * DEFAULT_INCREMENT);
			}
			while (newArraySize < newMinSize);
		}
		else {
			// Shrinks only while another step stays above newMinSize, so the result is never below
			// newMinSize.
			while ((int)(newArraySize / DEFAULT_INCREMENT) > newMinSize) {
				newArraySize = (int)(newArraySize / DEFAULT_INCREMENT);
			}
		}
		return newArraySize;
	}

	public void clear() {
		// Capacity is kept; only the count is reset.
		this.size = 0;
	}

	/**
	 * Returns an array containing all data inside this (potentially) empty list.
	 * @return the data size of the list, never larger than {@link #size()}
	 */
	@Nonnull
	public int[] toArray() {
		return Arrays.copyOf(this.list, this.size);
	}

	@Override
	public String toString() {
		final StringBuilder builder = new StringBuilder("IntegerList{size=");
		builder.append(this.size);
		builder.append(",list=[");
		for (int index = 0; index < this.size; index++) {
			if (index > 0) {
				builder.append(',');
			}
			builder.append(this.list[index]);
		}
		builder.append("]}");
		return builder.toString();
	}

	@Override
	public boolean equals(@CheckForNull final Object obj) {
		if (obj == null) {
			return false;
		}
		if (this.getClass() != obj.getClass()) {
			return false;
		}
		final IntegerList other = (IntegerList)obj;
		// Only live elements are compared, so lists with different capacities can be equal.
		// hashCode likewise uses only live elements.
		if (this.size != other.size) {
			return false;
		}
		for (int index = 0; index < this.size; index++) {
			if (this.list[index] != other.list[index]) {
				return false;
			}
		}
		return true;
	}

	@Override
	public int hashCode() {
		int hash = 5;
		hash = 97 * hash + this.size;
		for (int index = 0; index < this.size; index++) {
			hash = 97 * hash + this.list[index];
		}
		return hash;
	}
}
