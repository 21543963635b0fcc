package ch.schiller.ecg.data.sample.meta;

import ch.schiller.ecg.data.EResolution;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

/**
 * The resolution for a sample.
 *
 * <p>
 * The final resolution is defined by: <code>10 ^ exponent * factor</code>.
 * </p>
 *
 */
public final class Resolution {

    /**
     * UNDEFINED is listed first in DEFAULT_RESOLUTIONS, so create(1, EResolution.UNDEFINED)
     * returns this shared instance.
     */
    public static final Resolution UNDEFINED = new Resolution(1, EResolution.UNDEFINED);
    public static final Resolution ONE = new Resolution(1, EResolution.NONE);
    public static final Resolution ONE_MILLI = new Resolution(1, EResolution.MILLI);
    public static final Resolution ONE_MICRO = new Resolution(1, EResolution.MICRO);
    public static final Resolution ONE_NANO = new Resolution(1, EResolution.NANO);

    /**
     * Fixed pool that create searches, so common resolutions come back as the shared constants.
     */
    private static final List<Resolution> DEFAULT_RESOLUTIONS = Arrays.asList(UNDEFINED, ONE, ONE_MILLI, ONE_MICRO, ONE_NANO);
    private final EResolution exponent;
    private final int factor;

    /**
     * Private constructor for <code>Resolution</code>
     *
     * @param factor
     * @param exponent
     */
    private Resolution(final int factor, final EResolution exponent) {
	// A factor below 1 would make the conversions divide by zero or flip the sign, so it is
	// rejected here.
	if (factor < 1) {
	    throw new IllegalArgumentException("Resolution factor must be >= 1");
	}
	this.exponent = exponent;
	this.factor = factor;
    }

    /**
     * Returns a <code>Resolution</code> based on the given exponent and the
     * given factor.
     *
     * @param factor
     * @param exponent
     * @return
     */
    public static Resolution create(final int factor, final EResolution exponent) {
	// The fallback passed to orElse is always constructed, even on a hit, so an invalid factor
	// throws even when a pooled match exists.
	return DEFAULT_RESOLUTIONS.stream()
		.filter(r -> r.getFactor() == factor && r.getExponent() == exponent)
		.findAny()
		.orElse(new Resolution(factor, exponent));

    }

    public EResolution getExponent() {
	return exponent;
    }

    public int getFactor() {
	return factor;
    }

    @Override
    public int hashCode() {
	int hash = 7;
	hash = 79 * hash + Objects.hashCode(this.exponent);
	hash = 79 * hash + this.factor;
	return hash;
    }

    @Override
    public boolean equals(final Object obj) {
	if (obj == this) {
	    return true;
	}
	if (obj == null) {
	    return false;
	}
	if (getClass() != obj.getClass()) {
	    return false;
	}
	final Resolution other = (Resolution) obj;
	if (this.exponent != other.exponent) {
	    return false;
	}
	if (this.factor != other.factor) {
	    return false;
	}
	return true;
    }

    @Override
    public String toString() {
	return "Resolution{" + "exponent=" + exponent + ", factor=" + factor + '}';
    }

    /**
     * Converts a resolution to another resolution.
     *
     * @param resolutionValue the value to convert in the current resolution.
     * @param targetResolution the destination resolution.
     * @return
     */
    public double convertDoubleToResolution(
	    final double resolutionValue,
	    final Resolution targetResolution
    ) {
	// Example: a milli value converted to micro gives an exponent difference of 3, so 5 becomes 5
	// * 1000 * 1 / 1 = 5000.
	final int exp = this.exponent.orderOfMagnitude() - targetResolution.exponent.orderOfMagnitude();
	return resolutionValue * Math.pow(10, exp) * this.factor / targetResolution.getFactor();
    }

    /**
     * Converts a resolution to another resolution.
     *
     * @param resolutionValue the value to convert in the current resolution.
     * @param targetResolution the destination resolution.
     * @return
     */
    public int convertIntToResolution(
	    final int resolutionValue,
	    final Resolution targetResolution
    ) {
	// The cast truncates toward zero, and results beyond the int range saturate at
	// Integer.MAX_VALUE or MIN_VALUE.
	final int exp = this.exponent.orderOfMagnitude() - targetResolution.exponent.orderOfMagnitude();
	return (int) (resolutionValue * Math.pow(10.0, exp) * this.factor / targetResolution.getFactor());
    }

    /**
     * Converts a resolution to another resolution.
     *
     * @param resolutionValue the value to convert in the current resolution.
     * @param targetResolution the destination resolution.
     * @return
     */
    public BigDecimal convertBigDecimalToResolution(
	    final BigDecimal resolutionValue,
	    final Resolution targetResolution
    ) {
	final int exp = this.exponent.orderOfMagnitude() - targetResolution.exponent.orderOfMagnitude();
	// A negative exp gives a rounded 10^exp through DECIMAL128 rather than an exact value.
	BigDecimal result = resolutionValue.multiply(BigDecimal.TEN.pow(exp, MathContext.DECIMAL128));
	result = result.multiply(new BigDecimal(this.factor));
	// Dividing through DECIMAL128 rounds a quotient that does not terminate, as with a
	// target factor of 3.
	return result.divide(new BigDecimal(targetResolution.getFactor()), MathContext.DECIMAL128);
    }
}
