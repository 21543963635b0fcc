/*
 * RNSF strength levels; each one is a filter type that is always shown to users.
 */
package ch.schiller.ecg.dataprocessor.filter.fidoli;

import ch.schiller.commons.EnumTranslator;
import ch.schiller.ecg.data.sample.meta.IFilterType;

import java.util.Locale;

public enum ERNSFStrength implements IFilterType {
    OFF,
    WEAK,
    MEDIUM,
    STRONG;

    /**
     * The locale argument is not passed to EnumTranslator.translate.
     */
    public String getDisplayText(final Locale locale) {
        return EnumTranslator.translate(this);
    }

    public boolean isDisplayToUser() {
        return true;
    }
}
