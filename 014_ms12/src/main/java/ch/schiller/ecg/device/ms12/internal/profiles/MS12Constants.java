package ch.schiller.ecg.device.ms12.internal.profiles;

/**
 * Default calibration values and lead-off bit positions for the MS-12blue.
 */
final class MS12Constants
{
	/** The default gain. */
	public static final int DEFAULT_GAIN = 12500;
	/** The default baseline value. */
	public static final int DEFAULT_BASELINE_VALUE = 2016;
	/** The default resolution. */
	public static final int DEFAULT_RESOLUTION = 4096;
	/** The max. lead offset. */
	public static final int MAX_LEAD_OFFSET = 330;

	/** Bit mask for accessing leads. */
	public static final int LEAD_BITMASK = 0b111111111;
	/**
	 * Right Arm (RA).
	 * Electrode location: Right shoulder.
	 */
	public static final int LEAD_RA_BIT = 1 << 8;
	/**
	 * Left Arm (LA).
	 * Electrode location: Left shoulder.
	 */
	public static final int LEAD_LA_BIT = 1 << 3;
	/**
	 * Left Leg (LL).
	 * Electrode location: Left groin.
	 */
	public static final int LEAD_LL_BIT = 1 << 7;
	/**
	 * V1.
	 * Electrode location: 4th intercostal space (ICS) - right edge of sternum.
	 */
	public static final int LEAD_V1_BIT = 1 << 0;
	/**
	 * V2.
	 * Electrode location: 4th ICS - left edge of sternum.
	 */
	public static final int LEAD_V2_BIT = 1 << 4;
	/**
	 * V3.
	 * Electrode location: midway between V2 and V4.
	 */
	public static final int LEAD_V3_BIT = 1 << 2;
	/**
	 * V4 (V4r).
	 * Electrode location: 5th ICS - Midclavicular line (mid-pupillary line).
	 */
	public static final int LEAD_V4_BIT = 1 << 6;
	/**
	 * V5.
	 * Electrode location: 5th ICS - anterior axillary line.
	 */
	public static final int LEAD_V5_BIT = 1 << 1;
	/**
	 * V6.
	 * Electrode location: 5th ICS - mid-axillary line.
	 */
	public static final int LEAD_V6_BIT = 1 << 5;

	private MS12Constants()
	{
	}
}
