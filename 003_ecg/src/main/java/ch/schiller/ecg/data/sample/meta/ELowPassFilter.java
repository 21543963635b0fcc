/*
 * Low-pass filter choices, each holding a cutoff in hertz; display text is translated per locale,
 * and every choice is shown to users.
 */
package ch.schiller.ecg.data.sample.meta;

import ch.schiller.commons.EnumTranslator;

import java.util.Locale;

public enum ELowPassFilter implements IFilterType {

    /**
     * OFF holds -1 rather than a cutoff, so callers of getFrequency must check for it before using
     * the value as hertz.
     */
    OFF(-1),
    _25HZ(25),
    _35HZ(35),
    _40HZ(40),
    _100HZ(100),
    _150HZ(150);

    private final int frequency;

    private ELowPassFilter(final int frequency) {
        this.frequency = frequency;
    }

    public int getFrequency() {
        return frequency;
    }

    @Override
    public String getDisplayText(final Locale locale) {
        return EnumTranslator.translate(this, locale);
    }

    @Override
    public boolean isDisplayToUser() {
        return true;
    }

}
