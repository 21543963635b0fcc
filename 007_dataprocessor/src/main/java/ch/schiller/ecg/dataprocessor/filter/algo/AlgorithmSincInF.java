package ch.schiller.ecg.dataprocessor.filter.algo;

import java.util.Arrays;

/**
 * Cascade of moving-average windows; with equal window sizes the result approximates a sinc^n
 * frequency response.
 */
public final class AlgorithmSincInF
{
	
	//---------------------------------------------------------------------------------------------

	/**
	 * Processes one single sample by passing it through all filter windows in sequence.
	 *
	 * @param inputValue a sample from an input sequence
	 * @param state the state associated with this algorithm and input sequence
	 * @return a sample from the result
	 */
	public int processOnline(final int inputValue, final FilterState state)
	{
		int result = inputValue;
		int aux;
		
		// Order matters only for rounding, because each stage rounds its output to an int before
		// feeding the next.
		for(final FilterWindow windowState : state.getFilterWindows())
		{
			aux = windowState.pushValue(result);
			result = aux;
		} // for (filter windows)
		
		return result;
	}
	
	//---------------------------------------------------------------------------------------------
	//---------------------------------------------------------------------------------------------
	//---------------------------------------------------------------------------------------------
	//---------------------------------------------------------------------------------------------
	
	/**
	 * State for a sequence of {@link FilterWindow}.
	 */
	public static final class FilterState
	{
		/** States for elementary filter components */
		private final FilterWindow[] windowStates;
		
		/*==========[constructor]=================================================================*/
		
		/**
		 * State for a sequence of {@link FilterWindow}.
		 * The windows will be processed in the order as provided by the parameter windowSizes.
		 *
		 * @param windowSizes
		 *            sizes of the sequence of windows
		 */
		public FilterState(final int... windowSizes)
		{
			this.windowStates = new FilterWindow[windowSizes.length];
			for(int index = 0; index < windowSizes.length; ++index)
			{
				this.windowStates[index] = new FilterWindow(windowSizes[index]);
			}
		}
		
		//.............................................................................................

		FilterWindow[] getFilterWindows()
		{
			return this.windowStates;
		}
		
		//---------------------------------------------------------------------------------------------
		
		/**
		 * Initializes the state with 0.
		 */
		public void reset()
		{
			this.reset(0);
		}
		
		//.............................................................................................
		
		/**
		 * Initializes the state.
		 *
		 * @param initValue the value for initializing the filter windows tracking the data.
		 */
		public void reset(final int initValue)
		{
			for(final FilterWindow state : this.windowStates)
			{
				state.reset(initValue);
			}
		}
		
	} // class FilterState
	
	//---------------------------------------------------------------------------------------------
	//---------------------------------------------------------------------------------------------
	//---------------------------------------------------------------------------------------------
	//---------------------------------------------------------------------------------------------
	
	/**
	 * State for one instance of a rectangular windows.
	 */
	static final class FilterWindow
	{
		/**
		 * max log 2 of window size
		 */
		private static final int FSIFI_MAXLOG2BUFFSIZE = 11;
		/**
		 * max window size is 2^11 samples
		 */
		private static final int FSIFI_MAXBUFFSIZE = (1 << FSIFI_MAXLOG2BUFFSIZE);
		/**
		 * max window length
		 */
		private static final int FSIFI_WINDOW_MAX_LENGTH = FSIFI_MAXBUFFSIZE;
		/**
		 * array of sizeRectangle ints (ring buffer)
		 */
		private final int[] rect;
		/** Coefficient for the windows mean value */
		private final double iwinLen;
		/**
		 * actual value (sum over the sizeRectangle)
		 */
		private long sum;
		/**
		 * pointer to the actual index
		 */
		private int idxpoint;
		
		//.............................................................................................
		
		/**
		 * State for a rectangular window.
		 *
		 * @param windowSize
		 *            rectangle size
		 */
		FilterWindow(final int windowSize)
		{
			if(windowSize > FSIFI_WINDOW_MAX_LENGTH)
			{
				throw new IllegalArgumentException(
					String.format("Window size too big: %d (max = %d)", windowSize, FSIFI_WINDOW_MAX_LENGTH));
			} // if
			
			// The ring holds windowSize - 1 past values, while the current value is added before
			// the oldest is removed, so the sum spans windowSize samples. A windowSize of 0 or
			// less throws here; 1 gives an empty ring, and pushValue then fails on index 0.
			this.rect = new int[windowSize - 1];
			this.iwinLen = 1.0 / windowSize;
		} // FilterWindow()
		
		//---------------------------------------------------------------------------------------------
		
		/**
		 * Pushes one sample into the window and returns the rounded mean over the window.
		 *
		 * @param value the value to push trough this windows filter
		 * @return the output value behind this filtering window
		 */
		public int pushValue(final int value)
		{
			int retVal;
			
			this.sum += value;
			// Mean over windowSize samples, rounded half away from zero; the sum is a long so 2048
			// full-range ints cannot overflow.
			retVal = roundD2Int(this.sum * this.iwinLen);
			this.sum -= this.rect[this.idxpoint];
			this.rect[this.idxpoint] = value;
			
			// increase pointer to buffer and check if we reached the end of buffer, then return to beginning
			++this.idxpoint;
			if(this.idxpoint >= this.rect.length)
			{
				this.idxpoint = 0;
			}
			
			return retVal;
		} // pushValue()
		
		//.............................................................................................
		
		/**
		 * Initializes the state.
		 *
		 * @param initValue the value for initializing the sliding window
		 */
		public void reset(final int initValue)
		{
			Arrays.fill(this.rect, initValue);
			// Matches the ring contents, so the first push returns the initial value when the
			// input equals it.
			this.sum = this.rect.length * (long) initValue;
			this.idxpoint = 0;
		} // reset()
		
		//---------------------------------------------------------------------------------------------
		
		private int roundD2Int(final double x)
		{
			return (int) (x > 0 ? x + 0.5 : x - 0.5);
		}
		
	} // class FilterWindow
	
} // class AlgorithmSincInF
