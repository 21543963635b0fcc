package ch.schiller.ecg.data;

import ch.schiller.commons.EnumTranslator;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Values for the Y axis.
 */
@ParametersAreNonnullByDefault
public enum EScaleUnit {

	/**
	 * The boolean controls whether the Y axis is shown and the resolution is the data resolution
	 * this scale expects; only the millivolt scale uses MILLI.
	 */
	Mm_Per_PeripheralPulse(false, EResolution.NONE),
	Mm_Per_CO2(true, EResolution.NONE),
	Mm_Per_InvasiveBP(true, EResolution.NONE),
	Mm_Per_Respiration(false, EResolution.NONE),
	Mm_Per_Millivolt(true, EResolution.MILLI),
	Mm_Per_Ohm(true, EResolution.NONE),
	Mm_Per_Celsius(true, EResolution.NONE);

	/**
	 * These suffixes are passed to EnumTranslator together with the constant, so each constant
	 * needs a translation for every suffix it is asked for.
	 */
	private static final String APPENDIX_UNIT = "Unit";
	private static final String APPENDIX_SCALE = "Scale";
	private static final String APPENDIX_FULL = "FullDescription";

	private final boolean displayYAxis;
	private final EResolution resolution;

	/**
	 * Enum constructor.
	 */
	private EScaleUnit(boolean displayYAxis, EResolution resolution) {
		this.displayYAxis = displayYAxis;
		this.resolution = resolution;
	}

	/**
	 * Should the Y-Axis of the scale be displayed?
	 */
	public boolean displayYAxis() {
		return displayYAxis;
	}

	/**
	 * Get the unit as a string.
	 */
	@Nonnull
	public String getUnit() {
		return EnumTranslator.translate(this, APPENDIX_UNIT);
	}

	/**
	 * Get the scale value as a string.
	 */
	@Nonnull
	public String getScale() {
		return EnumTranslator.translate(this, APPENDIX_SCALE);
	}

	/**
	 * Get the full information as string representation.
	 */
	@Nonnull
	public String getFullDescription() {
		return EnumTranslator.translate(this, APPENDIX_FULL);
	}

	/**
	 * Get the data resolution.
	 */
	@Nonnull
	public EResolution getResolution() {
		return resolution;
	}

}
