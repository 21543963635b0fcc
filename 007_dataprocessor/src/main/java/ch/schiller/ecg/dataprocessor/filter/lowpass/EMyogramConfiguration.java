/*
 * Pairs each myogram filter type with a cut-off value and a list of window sizes, and finds a
 * configuration by its filter type.
 */
package ch.schiller.ecg.dataprocessor.filter.lowpass;

import java.util.Arrays;
import java.util.NoSuchElementException;

/**
 * Configuration for myogram filter.
 */
public enum EMyogramConfiguration {
    STDiagnostic(ch.schiller.ecg.data.sample.meta.EMyogramFilter._25HZ, 25000, 4, 12, 13),
    Monitoring(ch.schiller.ecg.data.sample.meta.EMyogramFilter._40HZ, 42250, 2, 7, 8);

    private final ch.schiller.ecg.data.sample.meta.EMyogramFilter myogramFilter;
    private final int cutoffFrequency;
    private final int[] windowSizes;

    /**
     * The varargs array is stored as given: STDiagnostic gets 4, 12, 13 and Monitoring gets 2, 7,
     * 8.
     */
    EMyogramConfiguration(final ch.schiller.ecg.data.sample.meta.EMyogramFilter myogramFilter, final int cutoffFrequency, final int... windowSizes) {
        this.myogramFilter = myogramFilter;
        this.cutoffFrequency = cutoffFrequency;
        this.windowSizes = windowSizes;
    }

    public ch.schiller.ecg.data.sample.meta.EMyogramFilter getMyogramFilterType() {
        return myogramFilter;
    }

    public int getCutoffFrequency() {
        return cutoffFrequency;
    }

    /**
     * Returns a copy so that callers cannot change the window sizes shared by every user of the
     * constant.
     */
    public int[] getWindowSizes() {
        return Arrays.copyOf(windowSizes, windowSizes.length);
    }

    /**
     * Returns the constant whose filter type is the same reference. A type with no match,
     * including null, raises NoSuchElementException.
     */
    public static EMyogramConfiguration fromMyogramFilterType(final ch.schiller.ecg.data.sample.meta.EMyogramFilter filterType) {
        for (final EMyogramConfiguration config : values()) {
            if (config.getMyogramFilterType() == filterType) {
                return config;
            }
        }
        throw new NoSuchElementException(String.format("No myogram configuration for type %s", filterType));
    }
}
