/*
 * ABO blood groups. fromName returns the constant whose exact name matches, or Undefined for
 * anything else, including null.
 */
package ch.schiller.ecg.pdms.model;

import java.util.Objects;

public enum EBloodtype {
    Undefined, A, B, AB, O;

    public static EBloodtype fromName(final String name) {
        for (final EBloodtype type : values()) {
            if (Objects.equals(type.name(), name)) {
                return type;
            }
        }
        return Undefined;
    }
}
