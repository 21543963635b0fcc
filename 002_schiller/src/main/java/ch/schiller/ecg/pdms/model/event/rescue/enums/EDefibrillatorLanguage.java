/*
 * Maps language ids 0 to 60 to constants, with 56 to 60 spare. Unlike the other lookups here,
 * fromId never throws: it scans values() and falls back to UNKNOWN, which also owns id 0. As a
 * result, an unmatched id such as 99 and id 0 both yield UNKNOWN.
 */
package ch.schiller.ecg.pdms.model.event.rescue.enums;

public enum EDefibrillatorLanguage {
    UNKNOWN(0),
    ENGLISH(1),
    FRENCH(2),
    GERMAN(3),
    SPANISH(4),
    ITALIAN(5),
    DUTCH(6),
    SWEDISH(7),
    PORTUGUESE(8),
    NORWEGIAN(9),
    FINNISH(10),
    RUSSIAN(11),
    CHINESE(12),
    KOREAN(13),
    ROMANIAN(14),
    USA(15),
    AUSTRIAN(16),
    DANISH(17),
    GREEK(18),
    TURKISH(19),
    JAPANESE(20),
    HEBREW(21),
    BULGARIAN(22),
    ARABIC(23),
    CZECHOSLOVAKIAN(24),
    QUEBEC_FRENCH(25),
    HUNGARIAN(26),
    FLEMISH(27),
    WALLOON(28),
    LATVIAN(29),
    TAHITIAN(30),
    BRAZILIAN(31),
    SLOVAK(32),
    POLISH(33),
    SERBIAN(34),
    FRENCH_HOSPITAL(35),
    MACEDONIAN(36),
    SLOVENIAN(37),
    KROATISH(38),
    FRENCH_FIREMAN(39),
    ICELANDIC(40),
    ESPANOL_AMERICA(41),
    ENGLISH_GENERIC(42),
    GERMAN_GENERIC(43),
    FRENCH_GENERIC(44),
    CATALAN(45),
    TAIWAN(46),
    LITHUANIAN(47),
    THAI(48),
    INDONESIAN(49),
    CANTONESE(50),
    VIETNAMESE(51),
    MALAY(52),
    MALTESE(53),
    ESTONIAN(54),
    UKRAINIAN(55),
    SPARE_56(56),
    SPARE_57(57),
    SPARE_58(58),
    SPARE_59(59),
    SPARE_60(60);

    private final short id;
    
    private EDefibrillatorLanguage(int id) {
        this.id = (short) id;
    }
    
    public short getId() {
        return id;
    }

    public static EDefibrillatorLanguage fromId(short id) {
        for (EDefibrillatorLanguage language : EDefibrillatorLanguage.values()) {
            if (language.getId() == id) {
                return language;
            }
        }
        // Fallback for any id without a constant; a caller cannot tell this result apart from a
        // genuine id 0.
        return UNKNOWN;
    }
}
