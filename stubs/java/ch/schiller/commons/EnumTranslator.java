/*
 * Stand-in for the maker's commons library (ch.schiller.commons), which no registry serves.
 */
package ch.schiller.commons;

import java.util.Locale;

/**
 * Display text of an enum constant, read from the "Bundle" resource bundle in the enum's package
 * under the key "&lt;EnumSimpleName&gt;.&lt;CONSTANT&gt;[.&lt;suffix&gt;]". Falls back to the
 * constant's name when the bundle or the key is missing.
 */
public final class EnumTranslator {

    private EnumTranslator() {
    }

    public static String translate(Enum<?> e) {
        return translate(e, null, Locale.getDefault());
    }

    public static String translate(Enum<?> e, Locale locale) {
        return translate(e, null, locale);
    }

    public static String translate(Enum<?> e, String keySuffix) {
        return translate(e, keySuffix, Locale.getDefault());
    }

    public static String translate(Enum<?> e, String keySuffix, Locale locale) {
        final Class<?> type = e.getDeclaringClass();
        final String key = type.getSimpleName() + '.' + e.name() + (keySuffix == null ? "" : '.' + keySuffix);
        final String text = I18N.lookup(type, key, locale);
        return text != null ? text : e.name();
    }
}
