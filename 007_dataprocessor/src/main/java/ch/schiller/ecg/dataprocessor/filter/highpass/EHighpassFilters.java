/*
 * Table of fixed second-order IIR coefficient sets, keyed by sampling frequency and integer
 * highpass cutoff. forValues scans every constant for an exact match on both keys and throws
 * DataProcessorException if none matches. Every entry here is for 500 Hz, so any other sampling
 * frequency fails the lookup. In each row b2 equals b0 and b1 is -2·b0; for example, 2 ×
 * 0.998668022988041 = 1.997336045976082.
 */
package ch.schiller.ecg.dataprocessor.filter.highpass;

import ch.schiller.ecg.data.sample.meta.SamplingFrequency;
import ch.schiller.ecg.dataprocessor.spi.DataProcessorException;

import java.util.Objects;

/**
 * An enumeration which holds the coefficients for different high-pass filters
 */
enum EHighpassFilters {
    /**
     * Coefficients a1, a2, b0, b1, b2,
     */
    HighPass015on500Hz(SamplingFrequency._500HZ, 150, -1.997334271812535, 0.997337820139629, 0.998668022988041, -1.997336045976082, 0.998668022988041),
    /**
     * Cutoffs are matched by exact int equality, so a request for 250 finds no entry rather than
     * the nearest one.
     */
    HighPass03on500Hz(SamplingFrequency._500HZ, 300, -1.994668553052494, 0.994682727480893, 0.997337820133347, -1.994675640266693, 0.997337820133347),
    HighPass06on500Hz(SamplingFrequency._500HZ, 600, -1.989337181173716, 0.989393728349627, 0.994682727380836, -1.989365454761672, 0.994682727380836);

    private final double a1;
    private final double a2;
    private final double b0;
    private final double b1;
    private final double b2;
    private final int highPassFrequency;
    private final SamplingFrequency samplingFrequency;

    EHighpassFilters(SamplingFrequency samplingFrequency, int highPassFrequency, double a1, double a2, double b0, double b1, double b2) {
        this.a1 = a1;
        this.a2 = a2;
        this.b0 = b0;
        this.b1 = b1;
        this.b2 = b2;
        this.highPassFrequency = highPassFrequency;
        this.samplingFrequency = samplingFrequency;
    }

    public SamplingFrequency getSamplingFrequency() {
        return samplingFrequency;
    }

    public int getHighPassFrequency() {
        return highPassFrequency;
    }

    public double getA1() {
        return a1;
    }

    public double getA2() {
        return a2;
    }

    public double getB0() {
        return b0;
    }

    public double getB1() {
        return b1;
    }

    public double getB2() {
        return b2;
    }

    public static EHighpassFilters forValues(SamplingFrequency samplingFrequency, int highPassFrequency) {
        for (EHighpassFilters filter : EHighpassFilters.values()) {
            // Objects.equals also accepts a null sampling frequency; it matches no constant and so
            // ends in the exception.
            if (filter.getHighPassFrequency() == highPassFrequency &&
                    Objects.equals(filter.getSamplingFrequency(), samplingFrequency)) {
                return filter;
            }
        }
        // The message reports both requested values so a caller can see which combination is
        // missing from the table.
        throw new DataProcessorException(String.format(
                "No HighPass filter specified for cut off frequency %d and sampling frequency %s",
                highPassFrequency, samplingFrequency));
    }
}
