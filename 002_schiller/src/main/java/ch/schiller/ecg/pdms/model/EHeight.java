/*
 * Height units, each with a settings key, an integer conversion factor, an allowed range and a
 * number of fraction digits to show. getType finds a unit by its settings key and throws
 * NoSuchElementException for any other key, including null.
 */
package ch.schiller.ecg.pdms.model;

import java.util.EnumSet;
import java.util.NoSuchElementException;

public enum EHeight {
    /**
     * The factors keep one ratio, 10000 : 100 : 254, which matches 1 m : 1 cm : 1 in. Multiplying
     * a value by its unit's factor therefore gives the same number in every unit, e.g. 1 m × 10000
     * = 100 cm × 100 = 10000. The maxima line up the same way: 3 m, 300 cm and 118 in (118 × 254 =
     * 29972).
     */
    m("m", 10_000, 0, 3, 2),
    cm("cm", 100, 0, 300, 0),
    inch("in", 254, 0, 118, 1);

    private final String settingValue;
    private final int factor;
    private final int minimum;
    private final int maximum;
    private final int fractionDigits;

    EHeight(String settingValue, int factor, int minimum, int maximum, int fractionDigits) {
        this.settingValue = settingValue;
        this.factor = factor;
        this.minimum = minimum;
        this.maximum = maximum;
        this.fractionDigits = fractionDigits;
    }

    public String getSettingsValue() {
        return settingValue;
    }

    /**
     * The conversion factor for that unit to metric
     * Example 1 cm are 0.01 m
     *
     * @return the conversion factor
     */
    public int getFactor() {
        return factor;
    }

    public int getMinimum() {
        return minimum;
    }

    public int getMaximum() {
        return maximum;
    }

    public int getFractionDigits() {
        return fractionDigits;
    }

    /**
     * Matches the settings key and not the constant name, so "in" finds inch but "inch" throws.
     */
    public static EHeight getType(final String type) {
        for (final EHeight enumType : EnumSet.allOf(EHeight.class)) {
            if (enumType.getSettingsValue().equals(type)) {
                return enumType;
            }
        }
        throw new NoSuchElementException("No such element found in enum: " + type);
    }

}
