/*
 * Gender values. fromName returns the constant with the exact, case-sensitive name, and Undefined
 * for null or for text such as "male".
 */
package ch.schiller.ecg.pdms.model;

import java.util.Objects;

public enum EGender {
    Undefined,
    Male,
    Female,
    Other;

    public static EGender fromName(final String name) {
        for (final EGender gender : values()) {
            if (Objects.equals(gender.name(), name)) {
                return gender;
            }
        }
        return Undefined;
    }
}
