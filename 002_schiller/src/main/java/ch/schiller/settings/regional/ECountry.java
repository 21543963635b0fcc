/*
 * Maps each country constant to a short code string, two letters or empty, fixed at construction
 * and read back through getCountry. ELanguage groups these constants into the regions of each
 * language.
 */
package ch.schiller.settings.regional;

public enum ECountry {
    /**
     * Codes are not unique: OTHER and several other constants carry an empty code, and MACAU and
     * MOLDOVA both carry mo, so a code alone does not always name one constant.
     */
    OTHER(""),
    AUSTRALIA("au"),
    BELIZE("bz"),
    CARIBBEAN("cb"),
    GREAT_BRITAIN("gb"),
    INDIA("in"),
    IRELAND("ie"),
    JAMAICA("jm"),
    MALAYSIA("my"),
    NEW_ZEALAND("nz"),
    PHILLIPPINES("ph"),
    SOUTHERN_AFRICA("za"),
    TRINIDAD("tt"),
    USA("us"),
    ZIMBABWE(""),
    AUSTRIA("at"),
    GERMANY("de"),
    LIECHTENSTEIN("li"),
    CAMEROON(""),
    CONGO(""),
    COTE_D_IVOIRE(""),
    FRANCE("fr"),
    MALI(""),
    MONACO(""),
    MOROCCO(""),
    SENEGAL(""),
    WEST_INDIES(""),
    RUSSIA("ru"),
    CHINA("zh"),
    HONG_KONG("hk"),
    MACAU("mo"),
    SINGAPORE("sg"),
    TAIWAN("tw"),
    ITALY("it"),
    DENMARK("da"),
    NETHERLAND("nl"),
    SWEDEN("se"),
    FINLAND("fi"),
    ARGENTINA("ar"),
    BOLIVIA("bo"),
    CHILE("cl"),
    COLOMBIA("co"),
    COSTA_RICA("cr"),
    DOMINICAN_REPUBLIC("do"),
    ECUADOR("ec"),
    EL_SALVADOR("sv"),
    GUATEMALA("gt"),
    HONDURAS("hn"),
    MEXICO("mx"),
    NICARAGUA("ni"),
    PANAMA("pa"),
    PARAGUAY("py"),
    PERU("pe"),
    PUERTO_RICO("pr"),
    SPAIN("es"),
    URUGUAY("uy"),
    VENEZUELA("ve"),
    NORWAY("no"),
    SLOVAKIA("sk"),
    SERBIA("sp"),
    BRAZIL("br"),
    PORTUGAL("pt"),
    POLAND("pl"),
    HUNGARY("hu"),
    CZECH_REPUBLIC("cs"),
    CROATIA("hr"),
    ROMANIA("ro"),
    SLOVENIA("sl"),
    KOREA("kr"),
    BELGIUM("be"),
    CANADA("ca"),
    LUXEMBOURG("lu"),
    MOLDOVA("mo"),
    SWITZERLAND("ch"),
    TURKEY("tr");

    /**
     * Set once per constant; there is no setter.
     */
    private final String country;

    ECountry(String country) {
        this.country = country;
    }

    /**
     * Returns the stored code as is, which may be empty.
     */
    public String getCountry() {
        return country;
    }
}
