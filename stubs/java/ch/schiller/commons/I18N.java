/*
 * Stand-in for the maker's commons library (ch.schiller.commons), which no registry serves.
 */
package ch.schiller.commons;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Text for a key from the "Bundle" resource bundle in the owner class's package. A missing key
 * gives the key itself.
 */
public final class I18N {

    private I18N() {
    }

    public static String translate(Class<?> owner, String key) {
        return translate(owner, key, Locale.getDefault());
    }

    public static String translate(Class<?> owner, String key, Locale locale) {
        final String text = lookup(owner, key, locale);
        return text != null ? text : key;
    }

    static String lookup(Class<?> owner, String key, Locale locale) {
        final String baseName = owner.getPackage().getName().replace('.', '/') + "/Bundle";
        try {
            final ResourceBundle bundle = ResourceBundle.getBundle(baseName, locale, owner.getClassLoader());
            return bundle.containsKey(key) ? bundle.getString(key) : null;
        } catch (MissingResourceException e) {
            return null;
        }
    }
}
