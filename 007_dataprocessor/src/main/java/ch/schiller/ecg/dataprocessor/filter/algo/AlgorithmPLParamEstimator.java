package ch.schiller.ecg.dataprocessor.filter.algo;

import java.security.InvalidParameterException;
import java.util.Arrays;

import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;

/**
 * Frequency and amplitude estimation of the power line interference in an ECG signal.
 */
@ParametersAreNonnullByDefault
@Immutable
public final class AlgorithmPLParamEstimator
{
	
	private static final int SPPED_MAX_FREQUENCY_DEVIATION = 2;
	private static final int SPPED_SAMPLING_PERIOD_MS = 50;
	private static final int SPPED_MAXINPUTRANGE_UV = 5000;
	private static final int SPPED_BW_PEAKING = 4;
	private static final int SPPED_LOG2BUFFSIZE = 3;
	/**
	 * The buffer size must stay a power of two: every ring index is wrapped with the mask 7, so
	 * index -1 becomes 7 and -6 becomes 2.
	 */
	private static final int SPPED_BUFFSIZE = 1 << SPPED_LOG2BUFFSIZE;
	private static final int SPPED_BUFFBM = SPPED_BUFFSIZE - 1;
	private static final int SPPED_FMMM_LENGTH = 4;
	
	private static final double SPPED_FC_HP = 5.0;
	private static final double SPPED_FREQUENCY_UPDATE_STEP = 0.01;
	public static final double SPPED_MINAMPL_AT_1UV_RESOLUTION = 12.5;
	
	/** Nominal frequency */
	private final double fNominal;
	
	/** If the estimated amplitude is below this value, it is assumed that the estimated ECG signal is
	 * zero, i.e. only noise (e.g. EMG, etc)  The input value is the resolution in uV */
	private final double minAmpl;
	private final double samplingInterval;
	/** Sampling rate frequency in Hz */
	private final double frequency;
	private final double fMax;
	private final double invertedFMax;
	private final double fMin;
	private final double invertedFMin;
	private final int amplHatSamplingInterval;
	private final int maxInputRange;
	private final double bPeakBase;
	/**
	 * Seven coefficients because the cubed second-order section has degree 6 (3 + 3 - 1 = 5 after
	 * one convolution, 5 + 3 - 1 = 7 after the second).
	 */
	private final double[] aPeak = new double[7];
	private final AlgorithmMinMaxMorph minMaxMorphAlgorithm;
	
	
	public AlgorithmPLParamEstimator(final double fNominal, final double fs, final double minAmpl)
	{
		final double bPeak; // coefficient of the peaking filter
		final double gb; // gain corresponding to dB -> linear conversion
		double[] c1 = new double[3];
		double[] c2 = new double[5];
		
		this.frequency = fs;
		this.fNominal = fNominal;
		this.minAmpl = minAmpl;
		
		this.samplingInterval = 1.0 / fs;
		this.fMax = fNominal + SPPED_MAX_FREQUENCY_DEVIATION;
		this.invertedFMax = 1.0 / fMax;
		this.fMin = fNominal - SPPED_MAX_FREQUENCY_DEVIATION;
		this.invertedFMin = 1.0 / fMin;
		// Number of samples between slow amplitude updates; at 500 Hz this is 0.05 * 500 = 25
		// samples.
		this.amplHatSamplingInterval = roundDouble2Int(0.001 * (double) SPPED_SAMPLING_PERIOD_MS * fs);
		this.maxInputRange = SPPED_MAXINPUTRANGE_UV;
		
		// peaking filter design (3rd order, centered at the nominal frequency)
		gb = Math.pow(10.0, -1.0 / 20.0);
		// Pole radius from the 4 Hz bandwidth at the -1 dB gain gb; a higher fs moves bPeak closer
		// to 1.
		bPeak = 1.0 / (1.0 + gb / Math.sqrt(1.0 - gb * gb) * Math.tan(Math.PI * SPPED_BW_PEAKING / fs));
		// Numerator gain of the three cascaded sections, (1 - bPeak) cubed.
		this.bPeakBase = Math.pow(1.0 - bPeak, 3.0);
		c1[0] =  1.0;
		c1[1] = -2.0 * bPeak * Math.cos(2.0 * Math.PI * fNominal / fs);
		c1[2] =  2.0 * bPeak - 1.0;
		// feedback coefficients: c1 convolved with itself three times
		calculateConvolution(c1, c1, c2);
		// aPeak must hold exactly 7 entries or calculateConvolution throws; aPeak[0] is 1 and is
		// skipped in processSample.
		calculateConvolution(c2, c1, this.aPeak);
		
		// instantiate math. morph filter class
		this.minMaxMorphAlgorithm = new AlgorithmMinMaxMorph();
	}
	
	//---------------------------------------------------------------------------------------------

    private int roundDouble2Int(double x)
    {
		// Rounds half away from zero, so 2.5 gives 3 and -2.5 gives -3; values beyond the int
		// range are clamped by the cast.
		return (int) (x > 0 ? x + 0.5 : x - 0.5);
    }
	//---------------------------------------------------------------------------------------------
	
	public double getNominalFrequency()
	{
		return this.fNominal;
	}
	public double getFrequency()
	{
		return this.frequency;
	}
	
	//---------------------------------------------------------------------------------------------
	
	/**
	 * Calculates convolution output between a and b.
	 * The length of c must be at least a.length + b.length - 1.
	 * The result is written into parameter c.
	 * 
	 * @param a
	 * @param b
	 * @param c
	 */
	private void calculateConvolution(double[] a, double[] b, double[] c)
	{
		// For lengths 3 and 3 this gives 5.
		int nconv = a.length + b.length - 1;
		
		// Throws when c is too short or either input is empty; extra entries of c beyond nconv are
		// left untouched.
		if((nconv <= c.length) && (a.length > 0) && (b.length > 0))
		{
			for(int i = 0; i < nconv; i++)
			{
				int aIdx = i;
				double tmp = 0.0;
				
				/* At this point i = 0, ..., a.length+b.length-2
				 * Point wise array multiplication with a and b:
				 * n1=n2=3: y=[  a[0]*b[0]
				 *            a[1]*b[0] + a[0]*b[1]
				 *            a[2]*b[0] + a[1]*b[1] + a[0]*b[2]
				 *                        a[2]*b[1] + a[1]*b[2]
				 *                                    a[2]*b[2]  ]
				 */
				for(int j = 0; j < b.length; j++)
				{
					// only add, if 0 <= aIdx < a.length
					if((aIdx >= 0) && (aIdx < a.length))
					{
						tmp += a[aIdx] * b[j];
					} // if
					
					/* For the next step, move a_index one to the left
					 * Will be multiplied with b[j+1]
					 */
					aIdx--;
					// Written on each j pass, so after the loop c[i] holds the full sum.
					c[i] = tmp;
				} // for j
			} // for i
		} // if (convolution could not be performed, e.g. wrong input parameters)
		else
		{
			throw new InvalidParameterException();
		} // if
	}
	
	//---------------------------------------------------------------------------------------------
	
	public void processSample(final double x, final State state)
	{
		// apply DC-tracking filter (5Hz HP)
		state.fslpY += state.fslpA * (x - state.fslpY);
		double xValue = x - state.fslpY;
		
		// limit input signal to the maximal input range
		xValue = Math.max(-this.maxInputRange, Math.min(xValue, this.maxInputRange));
		
		// increase buff_idx and save current sample to buffer
		state.buffIdx = SPPED_BUFFBM & (state.buffIdx + 1);
		// The mask keeps buffIdx in 0..7, and reset sets it to 7 so the first sample lands at
		// index 0.
		state.x[state.buffIdx] = xValue;
		
		// filter sample (y is a ring buffer)
		int cur = state.buffIdx;
		int prev = SPPED_BUFFBM & (state.buffIdx - 1);
		int prev2 = SPPED_BUFFBM & (state.buffIdx - 2);
		// Numerator (1 - z^-2)^3 expands to 1 - 3z^-2 + 3z^-4 - z^-6, so the peak has zeros at DC
		// and at half the sampling rate.
		state.y[cur] = this.bPeakBase * (state.x[SPPED_BUFFBM & cur] -
				3.0 * (state.x[SPPED_BUFFBM & (cur - 2)] - state.x[SPPED_BUFFBM & (cur - 4)])
				- state.x[SPPED_BUFFBM & (cur - 6)]);
		
		// Reads y at cur - 1 .. cur - 6, so the 8-slot buffer must stay larger than the filter
		// order of 6.
		for(int k = 1; k < this.aPeak.length; k++)
		{
			state.y[cur] -= this.aPeak[k] * state.y[SPPED_BUFFBM & (cur - k)];
		}
		
		/* Check if current filter output sample is positive AND previous filter output sample is negative,
		 * then we assume to have a rising zero crossing.
		 */
		if((state.y[prev] < 0) && (state.y[cur] >= 0))
		{
			final boolean isMovingBackToFNominal;
			final double t2;
			
			// only update period estimate, if amplitude big enough
			if(state.amplHatFast < this.minAmpl)
			{
				// move back towards nominal frequency
				isMovingBackToFNominal = true;
				t2 = 0.0;
				
			} // if
			else
			{
				// exact time when y passes over the baseline
				final double t1 = this.samplingInterval * (-state.y[prev] / (state.y[cur] - state.y[prev]));
				
				// t2 is the part of the sampling interval belonging to the next period
				t2 = this.samplingInterval - t1;
				state.periodHat += t1;
				
				// only consider frequencies in a certain limit and don't update them otherwise
				if((state.periodHat < invertedFMax) || (state.periodHat > invertedFMin))
				{
					isMovingBackToFNominal = true;
					
				} // if (invalid value in periodHat) -> moving back to fNominal
				else
				{
					isMovingBackToFNominal = false;
				} // else (everything's fine)
			} // else (amplitude greater than minimal amplitude)
			
			// update frequency estimate and start the next period with the remainder t2
			updateFrequencyEstimate(state, isMovingBackToFNominal);
			// Carries the part of the interval after the crossing into the next period; when the
			// amplitude is too small, timing restarts at 0.
			state.periodHat = t2;
			
		} // if (zero crossing)
		else
		{
			// accumulate period length
			state.periodHat += this.samplingInterval;
		} // else (no zero crossing)
		
		// Detect if we arrived at a local extremum in y and take its magnitude as amplitude
		if(((state.y[prev] > state.y[prev2]) && (state.y[prev] > state.y[cur])) ||
				((state.y[prev] < state.y[prev2]) && (state.y[prev] < state.y[cur])))
		{
			state.amplHatFast = Math.abs(state.y[prev]);
		} // if
		
		++state.smplCnt;
		// The morphological min/max filter is fed only once every amplHatSamplingInterval samples,
		// not every sample.
		if(state.smplCnt >= this.amplHatSamplingInterval)
		{
			state.smplCnt = 0;
			state.amplHat = this.minMaxMorphAlgorithm.processOnline(state.amplHatFast, state.minMaxMorphState);
		} // if
	}
	
	//---------------------------------------------------------------------------------------------
	
	private void updateFrequencyEstimate(final State state, final boolean isMovingBackToFNominal)
	{
		// step the estimate either towards fNominal or towards the measured frequency
		if(isMovingBackToFNominal)
		{
			// fHat equal to fNominal steps down, so at nominal it alternates by ±0.01 on each
			// crossing.
			if(state.fHat < this.fNominal)
			{
				state.fHat += SPPED_FREQUENCY_UPDATE_STEP; // smooth step (acts like a LP)
				
			} // if (current fHat below nominal frequency)
			else
			{
				// fHat >= fNominal
				state.fHat -= SPPED_FREQUENCY_UPDATE_STEP; // smooth step (acts like a LP)
				
			} // else (fHat above nom. frequency)
		} // if (moving back to fNominal)
		else
		{
			// step towards the measured frequency
			if((1.0 / state.periodHat) > state.fHat)
			{
				state.fHat += SPPED_FREQUENCY_UPDATE_STEP;
				
			} // if
			else
			{
				state.fHat -= SPPED_FREQUENCY_UPDATE_STEP;
			} // else
		} // else (everything's fine)
		
		// limit frequency to max/min boundaries
		state.fHat = Math.min(Math.max(state.fHat, this.fMin), this.fMax);
	}
	
	//---------------------------------------------------------------------------------------------
	
	public void reset(final State state)
	{
		// Negative values select the defaults: zero amplitude and fHat equal to fNominal.
		state.reset(this.fNominal, this.frequency, -1.0, -1.0);
	}
	
	//---------------------------------------------------------------------------------------------
	
	/**
	 * State for one instance of {@link AlgorithmPLParamEstimator}. All fields are package-private because they
	 * are directly accessed by the estimator.
	 */
	public static final class State
	{
		double amplHatFast;
		double amplHat;
		double fHat;
		double periodHat;
		int buffIdx;
		// package-private field for use in the constructor or outer class
		double[] instAmpl = new double[SPPED_FMMM_LENGTH];
		/** Ring buffer storing a history of input samples */
		double[] x = new double[SPPED_BUFFSIZE];
		/** Ring buffer storing a history of output samples */
		double[] y = new double[SPPED_BUFFSIZE];
		int smplCnt;
		double fslpA;
		double fslpY;
		AlgorithmMinMaxMorph.FilterState minMaxMorphState = new AlgorithmMinMaxMorph.FilterState(SPPED_FMMM_LENGTH);
		
		//.............................................................................................
		
		public State(final double fNominal, final double frequency)
		{
			reset(fNominal, frequency, -1.0, -1.0);
		}
		
		//.............................................................................................
		
		void reset(final double fNominal, final double frequency,
				final double amplHat, final double fHat)
		{
			final double validatedAmplHat;
			
			// High-pass corner at 5 Hz normalized to Nyquist; the value is rounded to float
			// precision before being stored.
			this.fslpA = (float) (1.0 + AlgorithmFirstOrderIIR.calcA1(SPPED_FC_HP / (frequency / 2.0)));
			this.fslpY = 0.0;
			
			Arrays.fill(this.x, 0.0);
			Arrays.fill(this.y, 0.0);
			validatedAmplHat = (amplHat < 0.0) ? 0.0 : amplHat;
			for(int idx = 0; idx < this.instAmpl.length; ++idx)
			{
				this.instAmpl[idx] = validatedAmplHat;
			} // for idx
			new AlgorithmMinMaxMorph().dcInit(this.minMaxMorphState, validatedAmplHat);
			// Only a negative fHat is replaced; 0 is kept as given.
			this.fHat = (fHat < 0.0) ? fNominal: fHat;
			
			this.amplHatFast = validatedAmplHat;
			this.amplHat = validatedAmplHat;
			this.periodHat = 0.0;
			this.smplCnt = 0;
			// point to last index so we can increase it right away
			this.buffIdx = SPPED_BUFFBM;
		}
		
		//---------------------------------------------------------------------------------------------
	} // class State
	
} // class AlgorithmPLParamEstimator
