/*
 * Interpretation modes Man and Auto, plus Undefined. fromName matches exact names and returns
 * Undefined for anything else, including null.
 */
package ch.schiller.ecg.pdms.model;

import java.util.Objects;

public enum EInterpretationMode {
    Undefined, Man, Auto;

    public static EInterpretationMode fromName(final String name) {
        for (final EInterpretationMode mode : values()) {
            if (Objects.equals(mode.name(), name)) {
                return mode;
            }
        }
        return Undefined;
    }
}
