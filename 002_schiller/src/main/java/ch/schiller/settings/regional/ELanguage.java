/*
 * Pairs each supported language with its two-letter code and the set of ECountry regions where it
 * is used. A country may sit under several languages, for example SWITZERLAND under German, French
 * and Italian, so the mapping runs from language to countries only. fromString finds a language by
 * code, and getLocale turns the code into a Locale.
 */
package ch.schiller.settings.regional;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public enum ELanguage {
    English("en", ECountry.AUSTRALIA, ECountry.BELIZE, ECountry.CANADA, ECountry.CARIBBEAN, ECountry.GREAT_BRITAIN, ECountry.INDIA, ECountry.IRELAND, ECountry.JAMAICA, ECountry.MALAYSIA, ECountry.NEW_ZEALAND, ECountry.PHILLIPPINES, ECountry.SINGAPORE, ECountry.SOUTHERN_AFRICA, ECountry.TRINIDAD, ECountry.USA, ECountry.ZIMBABWE),
    German("de", ECountry.AUSTRIA, ECountry.GERMANY, ECountry.LIECHTENSTEIN, ECountry.LUXEMBOURG, ECountry.SWITZERLAND),
    French("fr", ECountry.BELGIUM, ECountry.CAMEROON, ECountry.CANADA, ECountry.CONGO, ECountry.COTE_D_IVOIRE, ECountry.FRANCE, ECountry.LUXEMBOURG, ECountry.MALI, ECountry.MONACO, ECountry.MOROCCO, ECountry.SENEGAL, ECountry.SWITZERLAND, ECountry.WEST_INDIES),
    Russian("ru", ECountry.RUSSIA, ECountry.MOLDOVA),
    Chinese("zh", ECountry.CHINA, ECountry.HONG_KONG, ECountry.MACAU, ECountry.SINGAPORE, ECountry.TAIWAN),
    Italian("it", ECountry.ITALY, ECountry.SWITZERLAND),
    Danish("da", ECountry.DENMARK),
    Dutch("nl", ECountry.BELGIUM, ECountry.NETHERLAND),
    Swedish("sv", ECountry.SWEDEN, ECountry.FINLAND),
    Finnish("fi", ECountry.FINLAND),
    Spanish("es", ECountry.ARGENTINA, ECountry.BOLIVIA, ECountry.CHILE, ECountry.COLOMBIA, ECountry.COSTA_RICA, ECountry.DOMINICAN_REPUBLIC, ECountry.ECUADOR, ECountry.EL_SALVADOR, ECountry.GUATEMALA, ECountry.HONDURAS, ECountry.MEXICO, ECountry.NICARAGUA, ECountry.PANAMA, ECountry.PARAGUAY, ECountry.PERU, ECountry.PUERTO_RICO, ECountry.SPAIN, ECountry.URUGUAY, ECountry.VENEZUELA, ECountry.USA),
    Norwegian("no", ECountry.NORWAY),
    Slovakian("sk", ECountry.SLOVAKIA),
    Serbian("sr", ECountry.SERBIA),
    Portuguese("pt", ECountry.BRAZIL, ECountry.PORTUGAL),
    Polish("pl", ECountry.POLAND),
    Hungarian("hu", ECountry.HUNGARY),
    Czech("cs", ECountry.CZECH_REPUBLIC),
    Croatian("hr", ECountry.CROATIA),
    Romanian("ro", ECountry.MOLDOVA, ECountry.ROMANIA),
    Slovene("sl", ECountry.SLOVENIA),
    Korean("ko", ECountry.KOREA),
    Turkish("tr", ECountry.TURKEY);

    private final String language;
    /**
     * Built from the varargs in the constructor; a country passed twice is kept once.
     */
    private final Set<ECountry> regions;

    ELanguage(String language, ECountry... regions) {
        this.language = language;
        this.regions = new HashSet<>(Arrays.asList(regions));
    }

    public Locale getLocale() {
        // Builds a new language-only Locale on each call; no country from regions is added, so
        // English gives the same Locale whatever the region.
        return Locale.forLanguageTag(language);
    }

    public String getLanguage() {
        return language;
    }

    /**
     * Returns the enum's own HashSet, not a copy, so a change made by a caller is seen by every
     * later caller of this constant.
     */
    public Set<ECountry> getCountries() {
        return regions;
    }

    /**
     * Scans all constants and compares codes without regard to case, so DE and de both give
     * German; an unknown code or null gives null rather than an exception.
     */
    public static ELanguage fromString(String string) {
        for (ELanguage value : ELanguage.values()) {
            if (value.language.equalsIgnoreCase(string)) {
                return value;
            }
        }
        return null;
    }
}
