/*
 * Common contract of the filter enums: locale-dependent display text and a user-visibility flag.
 */
package ch.schiller.ecg.data.sample.meta;

import java.util.Locale;

public interface IFilterType {

    public String getDisplayText(Locale locale);

    public boolean isDisplayToUser();
}
