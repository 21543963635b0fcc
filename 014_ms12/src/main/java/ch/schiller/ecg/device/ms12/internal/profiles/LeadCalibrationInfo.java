package ch.schiller.ecg.device.ms12.internal.profiles;

/**
 * Turns raw lead samples into 1 uV per bit: (value - offset) * gain / 2^resolution.
 */
final class LeadCalibrationInfo
{
	/**
	 * Gain of the lead.
	 */
	private long gain;
	/**
	 * Lead output value of the baseline.
	 */
	private int offset;
	/**
	 * Bit resolution used for receiving ECG data.
	 */
	private int resolution;

	/** Conversion factor derived from gain and resolution. */
	private double factor;

	LeadCalibrationInfo(long gain, int offset, int resolution)
	{
		this.gain = gain;
		this.offset = offset;
		this.resolution = resolution;
		// Run on every gain or resolution change so factor stays in step; offset does not enter
		// factor.
		recalcFactor();
	}

	public long getGain()
	{
		return gain;
	}

	public void setGain(long gain)
	{
		this.gain = gain;
		recalcFactor();
	}

	public int getOffset()
	{
		return offset;
	}

	public void setOffset(int offset)
	{
		this.offset = offset;
	}

	public int getResolution()
	{
		return resolution;
	}

	public void setResolution(int resolution)
	{
		this.resolution = resolution;
		recalcFactor();
	}

	private void recalcFactor()
	{
		// Resolution is a bit count used as a shift; negatives are clamped to 0. Example: gain
		// 12500, resolution 12 gives 12500 / 4096, about 3.05.
		this.factor = ((double) gain) / ((double) (1 << Math.max(0, this.resolution)));
	}

	public int convertTo1uVperBit(int leadValue)
	{
		// The cast truncates toward zero; e.g. with that factor, 2026 - 2016 = 10 gives 30.
		return (int) ((leadValue - offset) * factor);
	}

	@Override
	public String toString()
	{
		return "LeadCalibrationInfo{" +
				"gain=" + gain +
				", offset=" + offset +
				", resolution=" + resolution +
				'}';
	}
}
