package ch.schiller.ecg.utils;

import java.util.Arrays;

import javax.annotation.Nonnegative;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Simple ring buffer which allows fast calculation of difference and averages
 * by keeping previous values.
 * <p>
 * This buffer implementation has (in relation to its memory footprint) a much faster lookup
 * than any linked list.
 * <p>
 * As this classes name suggests it only works with integers.
 * <p>
 * The buffer is always fully allocated on instantiation and never resize itself.
 * <p>
 */
@ParametersAreNonnullByDefault
public final class IntRingBuffer {

	private final int[] buffer;
	/**
	 * The slot the next add writes to, always within 0..length-1. Unlike DoubleRingBuffer, no
	 * method here is synchronized.
	 */
	private int writeIndex;

	/**
	 * Creates a ring buffer with {@code bufferSize} slots, containing default values 0.
	 * @param bufferSize the number of elements this buffer contains
	 */
	public IntRingBuffer(final @Nonnegative int bufferSize) {
		this(bufferSize, 0);
	}

	/**
	 * Creates a ring buffer with {@code bufferSize} slots.
	 * @param bufferSize the number of elements this buffer contains
	 * @param defaultValue the default value contained by those values which have not been set already
	 */
	public IntRingBuffer(final @Nonnegative int bufferSize, final int defaultValue) {
		if (bufferSize <= 0) {
			throw new IllegalArgumentException("BufferSize must be greater than 0");
		}
		this.buffer = new int[bufferSize];
		Arrays.fill(this.buffer, defaultValue);
		this.writeIndex = 0;
	}

	/**
	 * Adds a new value to the ring buffer
	 * @param value the value
	 */
	public void add(final int value) {
		this.buffer[this.writeIndex] = value;
		// Wraps around, so after length adds the oldest value is overwritten.
		this.writeIndex = (this.writeIndex + 1) % this.buffer.length;
	}

	/**
	 * Gets an item from the buffer older than the current value
	 * @param index 0 based index from current value (0 = current, 1 = previous value, ...)
	 * @return the element stored at this index
	 */
	public int previous(final @Nonnegative int index) {
		if (index < 0 || index >= this.buffer.length) {
			throw new IllegalArgumentException("index must be 0 <= index < " + this.buffer.length + " but was " + index);
		}
		// Example: length 3 after 4 adds gives writeIndex 1. previous(0) reads slot 0, and
		// previous(1) gives -1 and reads slot 2.
		final int readIndex = this.writeIndex - (index + 1);
		return readIndex < 0 ? this.buffer[this.buffer.length + readIndex] : this.buffer[readIndex];
	}

	/**
	 * Resets the write position to the start of the buffer; stored values are kept.
	 */
	public void clear() {
		// Values are kept, so right after clear previous(0) reads the old value in the last slot,
		// not the default.
		this.writeIndex = 0;
	}
}
