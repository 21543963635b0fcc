/*
 * Names the supported keyboard layouts and ties each to a Locale, built once when the enum loads
 * and read through getLocale. Most constants use a bare language tag; SWISS_GERMAN alone adds a
 * region.
 */
package ch.schiller.settings.regional;

import java.util.Locale;

public enum EKeyboardLayout {
    CHINESE(Locale.forLanguageTag("zh")),   // Chinese
    CROATIAN(Locale.forLanguageTag("hr")),  // Croatian
    CYRILLIC(Locale.forLanguageTag("ru")),  // Cyrillic
    CZECH(Locale.forLanguageTag("cs")),   // Czech
    DANISH(Locale.forLanguageTag("da")),    // Danish
    DUTCH(Locale.forLanguageTag("nl")),     // Dutch
    /**
     * Uses the JDK's predefined Locale constant rather than a tag; FRENCH and GERMAN do the same.
     */
    ENGLISH(Locale.ENGLISH),                                    // English
    FINNISH(Locale.forLanguageTag("fi")),   // Finnish
    FRENCH(Locale.FRENCH),                           
    GERMAN(Locale.GERMAN),                          
    HUNGARIAN(Locale.forLanguageTag("hu")), // Hungarian
    ITALIAN(Locale.forLanguageTag("it")),   // Italian
    NORWEGIAN(Locale.forLanguageTag("no")), // Norwegian
    POLISH(Locale.forLanguageTag("pl")),    // Polish
    PORTUGUESE(Locale.forLanguageTag("pt")),// Portuguese
    SERBIAN(Locale.forLanguageTag("sr")),   // Serbian
    SLOVAKIAN(Locale.forLanguageTag("sk")), // Slovakian
    SLOVENIAN(Locale.forLanguageTag("sl")), // Slovenian
    SPANISH(Locale.forLanguageTag("es")),   // Spanish
    SWEDISH(Locale.forLanguageTag("sv")),   // Swedish
    /**
     * Tag de-CH gives language de with region CH, so this locale differs from GERMAN, which has no
     * region.
     */
    SWISS_GERMAN(Locale.forLanguageTag("de-CH"));                       // Schweizerdeutsch

    private final Locale locale;

    EKeyboardLayout(Locale locale) {
        this.locale = locale;
    }

    public Locale getLocale() {
        return locale;
    }
}
