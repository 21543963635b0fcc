/*
 * Lists the physical units signals can carry, each with a stable numeric id, and fetches
 * translated acronyms and names from EnumTranslator using a suffix key.
 */
package ch.schiller.ecg.data;

import ch.schiller.commons.EnumTranslator;

import java.util.Locale;

public enum EUnit {
    /**
     * Id 0, for signals without a physical unit.
     */
    None(0),
    Second(1),
    Meter(2),
    Kilogram(3),
    Pascal(4),
    MmOfMercury(5),
    BeatsPerMinute(6),
    Celcius(7),
    Liter(8),
    Volt(9),
    Hertz(10),
    Watt(11),
    KilometerPerHour(12),
    VoltPerSecond(13),
    Percent(14),
    Degree(15),
    Index(16),
    RPM(17),
    WattPerKilogram(18),
    BreathsPerMinute(19),
    LiterPerSecond(20),
    LiterPerMinute(21),
    MillimolPerLiter(22),
    KilogramPerLiter(23),
    MmOfMercuryPerMinute(24),
    Ohm(25),
    SquareLitrePerSecond(26),
    ;

    private final int id;

    EUnit(int id) {
        this.id = id;
    }

    /**
     * Returns the explicit constructor value, not ordinal(). The two coincide now, but inserting a
     * constant mid-list would separate them.
     */
    public int getId() {
        return id;
    }

    /**
     * Overloads without a Locale pass none to EnumTranslator, which then makes the choice.
     */
    public String getAcronym() {
        return EnumTranslator.translate(this, "Acronym");
    }

    public String getAcronym(Locale locale) {
        return EnumTranslator.translate(this, "Acronym", locale);
    }

    public String getName() {
        return EnumTranslator.translate(this, "Name");
    }

    public String getName(Locale locale) {
        return EnumTranslator.translate(this, "Name", locale);
    }

}
