package ch.schiller.ecg.utils;

import java.util.Arrays;

import javax.annotation.Nonnegative;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Simple ring buffer for double values.
 * @see IntRingBuffer
 */
@ParametersAreNonnullByDefault
public final class DoubleRingBuffer {

	private final double[] buffer;
	/**
	 * The slot the next add writes to, always within 0..length-1. The newest value sits one slot
	 * before it.
	 */
	private int writeIndex;

	/**
	 * Creates a ring buffer with {@code bufferSize} slots.
	 * @param bufferSize the number of elements this buffer contains
	 */
	public DoubleRingBuffer(final @Nonnegative int bufferSize) {
		this(bufferSize, 0);
	}

	/**
	 * Creates a ring buffer with {@code bufferSize} slots.
	 * @param bufferSize the number of elements this buffer contains
	 * @param defaultValue the default value contained by those values which have not been set already
	 */
	public DoubleRingBuffer(final @Nonnegative int bufferSize, final double defaultValue) {
		if (bufferSize <= 0) {
			throw new IllegalArgumentException("BufferSize must be greater than 0");
		}
		this.buffer = new double[bufferSize];
		Arrays.fill(this.buffer, defaultValue);
		this.writeIndex = 0;
	}

	/**
	 * Adds a new value to the ring buffer
	 * @param value the value
	 */
	public synchronized void add(final double value) {
		this.buffer[this.writeIndex] = value;
		this.writeIndex = (this.writeIndex + 1) % this.buffer.length;
	}

	/**
	 * Gets an item from the buffer older than the current value
	 * @param index 0 based index from current value (0 = current, 1 = previous value, ...)
	 * @return the element stored at this index
	 */
	public synchronized double previous(final @Nonnegative int index) {
		if (index < 0 || index >= this.buffer.length) {
			throw new IllegalArgumentException("index must be 0 <= index < " + this.buffer.length + " but was " + index);
		}
		// Example: length 4 after 5 adds gives writeIndex 1. previous(0) reads slot 0; previous(2)
		// gives -2 and reads slot 2. Slots not yet written return defaultValue.
		final int readIndex = this.writeIndex - (index + 1);
		return readIndex < 0 ? this.buffer[this.buffer.length + readIndex] : this.buffer[readIndex];
	}
}
