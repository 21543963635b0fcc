/*
 * Myogram filter choices that carry no numeric data; each constant's display text is translated
 * per locale by EnumTranslator, and all are shown to users.
 */
package ch.schiller.ecg.data.sample.meta;

import ch.schiller.commons.EnumTranslator;

import java.util.Locale;

public enum EMyogramFilter implements IFilterType {

    OFF, ALP, _25HZ, _25HZ_AECSF, _40HZ;

    @Override
    public String getDisplayText(Locale locale) {
        return EnumTranslator.translate(this, locale);
    }

    @Override
    public boolean isDisplayToUser() {
        return true;
    }
}
