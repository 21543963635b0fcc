/*
 * Ethnicity categories with fixed integer codes from 0 to 10 returned by getValue. fromName
 * matches the exact constant name, so "Black African American" written with spaces gives
 * Undefined; only the underscored name matches.
 */
package ch.schiller.ecg.pdms.model;

import java.util.Objects;

public enum EEthnicity {
    Undefined(0),
    Caucasian(1),
    Asian(2),
    Black_African_American(3),
    American_Indian_Alaska_Native(4),
    Native_Hawaiian_Pacific_Islander(5),
    Other(6),
    Hispanic(7),
    Oriental(8),
    NorthEastAsian(9),
    SouthEastAsian(10);

    private final int value;

    EEthnicity(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }

    public static EEthnicity fromName(final String name) {
        for (EEthnicity c : values()) {
            if (Objects.equals(c.name(), name)) {
                return c;
            }
        }
        return Undefined;
    }
}
