package ch.schiller.ecg.dataprocessor.filter.algo;

import ch.schiller.ecg.data.sample.IMutableSampleList;
import ch.schiller.ecg.data.sample.ISampleList;

import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;

/**
 * Adaptive power line interference filter.
 */
@ParametersAreNonnullByDefault
@Immutable
public final class AlgorithmTompkins
{
	/**
	 * Only a quarter of the estimation error is applied per sample before limiting.
	 */
	private static final double FPLTD_SCALING_FACTOR = 1.0 / 4.0;
	
	
	private final double a;
	private final double errorDelta;
	private final int offlineLearnPhase;
	
	public AlgorithmTompkins(final double a,
			final double errorDelta, final int offlineLearnPhase)
	{
		this.a = a;
		this.errorDelta = errorDelta;
		this.offlineLearnPhase = offlineLearnPhase;
	}
	//---------------------------------------------------------------------------------------------
	
	/**
	 * Calculates one output sample for one given input sample and the current filter state.
	 * The power line estimate is predicted from its two previous values and corrected by the
	 * limited estimation error; the estimate is subtracted from the input.
	 * 
	 * @param inputValue
	 *            a sample from an input sequence
	 * @param state
	 *            the filter state associated with this algorithm and the input sequence
	 * @return a sample from the result
	 */
	public int processOnline(final int inputValue, final FilterState state)
	{
		double outputValue;
		
		final double doubleIn = inputValue;
		
		// predict power line estimate and calculate the estimation error
		double plHat = this.a * state.getPl1() - state.getPl2();
		// Subtracting x1 - pl1 removes the previous power-line-free signal, so slow components are
		// not taken as interference.
		double e = doubleIn - plHat - state.getX1() + state.getPl1();
		e *= FPLTD_SCALING_FACTOR;
		
		// limit e
		if(e > this.errorDelta)
		{
			e = this.errorDelta;
		} // if
		else if(e < -this.errorDelta)
		{
			e = -this.errorDelta;
		} // else if
		
		// update power line estimate
		plHat += e;
		state.setX1(doubleIn);
		state.setPl2(state.getPl1());
		state.setPl1(plHat);
		
		// final output without power line
		outputValue = doubleIn - plHat;
		
		// round to nearest integer
		return (int) Math.round(outputValue);
	}
	
	//---------------------------------------------------------------------------------------------
	
	public void processOffline(final ISampleList inputData, final IMutableSampleList outputData)
	{
		final FilterState state = new FilterState();
		
		// pre-train filter, no output
		if(inputData.getSampleCount() >= this.offlineLearnPhase)
		{
			for(int idx = 0; idx < this.offlineLearnPhase; ++idx)
			{
				processOnline(inputData.getValue(idx), state);
			}
		} // if
		
		// process all samples from the beginning and save results to output
		for(int sampleIdx = 0; sampleIdx < inputData.getSampleCount(); ++sampleIdx)
		{
			outputData.setValue(sampleIdx, processOnline(inputData.getValue(sampleIdx), state));
			outputData.setState(sampleIdx, inputData.getState(sampleIdx));
		}
	}
	
	//---------------------------------------------------------------------------------------------
	
	/**
	 * State for one instance of the filter.
	 * 
	 * It stores the previous input sample and the two most recent power line estimates.
	 */
	public static final class FilterState
	{
		/** previous input sample */
		private double x1;
		/** previous power line estimate */
		private double pl1;
		/** one before previous power line estimate */
		private double pl2;
		
		//---------------------------------------------------------------------------------------------

		public double getX1()
		{
			return this.x1;
		}
		
		public void setX1(final double x1)
		{
			this.x1 = x1;
		}
		
		public double getPl1()
		{
			return this.pl1;
		}
		
		public void setPl1(final double pl1)
		{
			this.pl1 = pl1;
		}
		
		public double getPl2()
		{
			return this.pl2;
		}
		
		public void setPl2(final double pl2)
		{
			this.pl2 = pl2;
		}
		
		//.............................................................................................
		
		/**
		 * Initializes the filter state to process a series of samples from beginning.
		 */
		public void reset()
		{
			this.x1 = 0.0;
			this.pl1 = 0.0;
			this.pl2 = 0.0;
		}
		
	} // class FilterState
} // class AlgorithmTompkins
