package ch.schiller.ecg.dataprocessor.filter.algo;

import java.util.Arrays;

/**
 * Simple ring buffer (circular buffer).
 */
public final class RingBuffer
{
	/** Ring Buffer */
	final int[] buffer;
	/** index to the next free slot in the buffer */
	private int next;
	
	//---------------------------------------------------------------------------------------------
	
	public RingBuffer(final int size)
	{
		this.buffer = new int[size];
	}
	
	//.............................................................................................
	
	/**
	 * Fills all elements of the ring buffer with the given value.
	 *
	 * @param val
	 *            reset value
	 */
	public void resetBuffer(final int val)
	{
		Arrays.fill(this.buffer, val);
		this.next = 0;
	}
	
	//.............................................................................................
	
	/**
	 * Add one data value to ring buffer
	 *
	 * @param data
	 *            value to add
	 */
	public void push(final int data)
	{
		this.buffer[this.next] = data;
		this.next++;
		if(this.next >= this.buffer.length)
		{
			this.next = 0;
		}
	}
	
	//.............................................................................................
	
	/**
	 * Get a data value from ring buffer from relative index.
	 * 0 is the latest added element, negative indexes refer to older elements.
	 *
	 * @param index Element index
	 * @return The stored value
	 */
	public int get(final int index)
	{
		// For index 0 this is the newest slot; index -1 is one older. Positive indexes wrap around
		// to the oldest elements.
		int idx = this.next - 1 + index; // -1 as index of latest element in buffer from next pointer
		
		// wrap negative values into the buffer range
		final int tmp = idx % this.buffer.length;
		idx = (tmp < 0) ? tmp + this.buffer.length : tmp;
		
		return this.buffer[idx];
	}
	
	//.............................................................................................
	
	/**
	 * Gets the oldest element saved in this ring buffer.
	 * 
	 * If the ring buffer was not initialized previously and fewer than {@code bufferLength} elements
	 * were pushed in the buffer, the value of all older elements is 0.
	 * 
	 * @return The value stored.
	 * @see #getLength()
	 */
	public int getOldest()
	{
		// Once the ring has wrapped, next points at the slot that will be overwritten next, which
		// is the oldest.
		return this.buffer[this.next];
	}

	//.............................................................................................
	
	public int getNewest()
	{
		// Gives the same result as get(0).
		if(this.next == 0)
		{
			return this.buffer[this.buffer.length - 1]; // -1 since next == 0 -> previous is the maximum array index
		}
		else
		{
			return this.buffer[this.next - 1]; // index of newest element is one smaller than next
		}
	}
	
	//.............................................................................................
	
	/**
	 * Gets the length of the RingBuffer.
	 * 
	 * The length represents the number of elements that can be stored in the ring buffer.
	 * 
	 * @return The length.
	 */
	public int getLength()
	{
		return this.buffer.length;
	}
} // class RingBuffer
