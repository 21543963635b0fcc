/*
 * Single-constant smoothing filter type; its display text is translated per locale through
 * EnumTranslator, and it is always shown to users.
 */
package ch.schiller.ecg.data.sample.meta;

import ch.schiller.commons.EnumTranslator;

import java.util.Locale;

public enum ESmoothingFilter implements IFilterType {

    SMOOTHING_FILTER;

    @Override
    public String getDisplayText(Locale locale) {
        return EnumTranslator.translate(this, locale);
    }

    @Override
    public boolean isDisplayToUser() {
        return true;
    }

}
