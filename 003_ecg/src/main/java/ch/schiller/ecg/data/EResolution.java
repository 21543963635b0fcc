package ch.schiller.ecg.data;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.NoSuchElementException;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public enum EResolution {

	/**
	 * Placed apart from the real exponents, so fromExponent((byte) -128) returns this constant and
	 * lower() treats it as below every real exponent.
	 */
	UNDEFINED((byte) -128),
	YOTTA((byte) 24), // [Y] 10^24 - 1 000 000 000 000 000 000 000 000
	ZETTA((byte) 21), // [Z] 10^21 - 1 000 000 000 000 000 000 000
	EXA((byte) 18), // [E] 10^18 - 1 000 000 000 000 000 000
	PETA((byte) 15), // [P] 10^15 - 1 000 000 000 000 000
	TERA((byte) 12), // [T] 10^12 - 1 000 000 000 000
	GIGA((byte) 9), // [G] 10^9 - 1 000 000 000
	MEGA((byte) 6), // [M] 10^6 - 1 000 000
	KILO((byte) 3), // [k] 10^3 - 1 000
	HECTO((byte) 2), // [h] 10^2 - 100
	DECA((byte) 1), // [da] 10^1 - 10
	NONE((byte) 0), // base unit
	DECI((byte) -1), // [d] 10^(-1) - 0.1
	CENTI((byte) -2),// [c] 10^(-2) - 0.01
	MILLI((byte) -3),// [m] 10^(-3) - 0.001
	HUNDRED_MICRO((byte) -4), // [hu] 10^(-4) - 0.0001
	TEN_MICRO((byte) -5), // [dau] 10^(-5) - 0.00001
	MICRO((byte) -6), // [u] 10^(-6) - 0.000001
	HUNDRED_NANO((byte) -7), // [hn] 10^(-7) - 0.0000001
	TEN_NANO((byte) -8), // [dan] 10^(-8) - 0.00000001
	NANO((byte) -9), // [n] 10^(-9) - 0.000000001
	PICO((byte) -12),// [p] 10^(-12) - 0.000000000001
	FEMTO((byte) -15),// [f] 10^(-15) - 0.000000000000001
	ATTO((byte) -18),// [a] 10^(-18) - 0.000000000000000001
	ZEPTO((byte) -21), // [z] 10^(-21) - 0.000000000000000000001
	YOCTO((byte) -24); // [y] 10^(-24) - 0.000000000000000000000001

	private final byte exponent;

	private EResolution(byte exponent) {
		this.exponent = exponent;
	}

	/**
	 * The most negative exponent means the finest step per unit value, which is why the highest
	 * resolution is the smallest prefix.
	 */
	@Nonnull
	public static EResolution highest() {
		return YOCTO;
	}

	@Nonnull
	public static EResolution lowest() {
		return YOTTA;
	}

	public byte orderOfMagnitude() {
		return exponent;
	}

	public int orderOfMagnitudeAsInt() {
		return exponent;
	}

	/**
	 * Get the lower resolution of this resolution.
	 * 
	 * @return EResolution enum
	 */
	@Nonnull
	public EResolution lower() {
		// Scans every constant rather than relying on declaration order, so the result is the
		// nearest larger exponent whatever the order; for MILLI (-3) it is DECI (-1).
		EResolution lower = null;
		for (EResolution unit : values()) {
			if (unit.orderOfMagnitude() <= exponent) {
				continue;
			}
			// keep the nearest lower resolution
			if (lower == null || unit.orderOfMagnitude() < lower.orderOfMagnitude()) {
				lower = unit;
			}
		}
		// Only YOTTA has no larger exponent, so calling lower() on it throws.
		if (lower == null) {
			throw new NoSuchElementException("No lower resolution available than " + name());
		}
		return lower;
	}

	/**
	 * Get the lowest resolution for a number without losing data.
	 */
	@Nonnull
	public EResolution getLowestResolutionWithoutLoss(long originalValue) {
		EResolution possible = this;
		while (possible != lowest()) {
			EResolution nextLower = possible.lower();
			BigDecimal converted = convertToResolution(nextLower, BigDecimal.valueOf(originalValue));
			// Truncation drops any digits the coarser resolution cannot hold, so the round trip
			// below detects the loss.
			converted = converted.setScale(0, RoundingMode.DOWN);
			// Converts back to this resolution, not to possible, so the check always compares
			// against the original value.
			long roundTripValue = nextLower.convertToResolution(this, converted).longValue();
			if (originalValue == roundTripValue) {
				possible = nextLower;
			} else {
				break;
			}
		}
		return possible;
	}

	/**
	 * <strong>Attention</strong>: This function possibly converts to a lower
	 * resolution, and thus looses accuracy!<br/>
	 * <strong>Note</strong>: This function converts from current unit to the
	 * unit specified as parameter.<br/>
	 * 
	 * @param resultResolution
	 * @param value2Convert
	 * @return calculated result value
	 * @see #orderOfMagnitude()
	 */
	public int convertToResolution(EResolution resultResolution, int value2Convert) {
		// no conversion required, the source resolution is the resolution
		// expected in the result
		if (resultResolution == this) {
			return value2Convert;
		}

		// A positive difference means the target is finer, so the value grows; for example, 5 from
		// NONE to MILLI gives 5000.
		int calcExponent = (int) (orderOfMagnitude() - resultResolution.orderOfMagnitude());
		if (calcExponent > 0) {
			return (int) (value2Convert * Math.pow(10, calcExponent));
		} else {
			return (int) (value2Convert / Math.pow(10, -calcExponent));
		}
	}

	/**
	 * <strong>Attention</strong>: This function possibly looses accuracy,
	 * because datatype's resolution is limited.<br/>
	 * <strong>Note</strong>: This function converts from current unit to the
	 * unit specified as parameter.<br/>
	 * 
	 * @param resultResolution
	 * @param value2Convert
	 * @return calculated result value
	 * @see #orderOfMagnitude()
	 */
	public double convertToResolution(EResolution resultResolution, double value2Convert) {
		// no conversion required, the source resolution is the resolution
		// expected in the result
		if (resultResolution == this) {
			return value2Convert;
		}

		int calcExponent = (int) (orderOfMagnitude() - resultResolution.orderOfMagnitude());
		if (calcExponent > 0) {
			return (double) (value2Convert * Math.pow(10, calcExponent));
		} else {
			return (double) (value2Convert / Math.pow(10, -calcExponent));
		}
	}

	/**
	 * <strong>Note</strong>: This function converts from current unit to the
	 * unit specified as parameter.<br/>
	 * 
	 * @param resultResolution
	 * @param value2Convert
	 * @return calculated result value
	 * @see #orderOfMagnitude()
	 */
	public BigDecimal convertToResolution(EResolution resultResolution, BigDecimal value2Convert) {
		// no conversion required, the source resolution is the resolution
		// expected in the result
		if (resultResolution == this) {
			return value2Convert;
		}

		int calcExponent = (int) (orderOfMagnitude() - resultResolution.orderOfMagnitude());
		// Exact apart from precision limits; only the scale changes, so no rounding occurs here.
		return value2Convert.scaleByPowerOfTen(calcExponent);
	}

	/**
	 * Instantiate an EResolution based on an exponent value.
	 * 
	 * @param exponent
	 *            value, e.g. -2 for hundredths
	 * @return EResolution
	 * @throws NoSuchElementException
	 *             if no EResolution is available
	 */
	@Nonnull
	public static EResolution fromExponent(byte exponent) {
		for (EResolution unit : values()) {
			if (unit.orderOfMagnitude() == exponent) {
				return unit;
			}
		}
		throw new NoSuchElementException("No factor defintion for exponent " + exponent);
	}

}
