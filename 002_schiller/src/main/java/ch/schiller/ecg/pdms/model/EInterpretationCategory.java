/*
 * Interpretation categories. fromName returns the constant with the exact, case-sensitive name and
 * falls back to Undefined for null or unknown text, such as "otherwise normal".
 */
package ch.schiller.ecg.pdms.model;

import java.util.Objects;

public enum EInterpretationCategory {
    Undefined, Normal, OtherwiseNormal, Borderline, PossibleAbnormal, Abnormal, Restrictive, Obstructive, Combined;

    public static EInterpretationCategory fromName(final String name) {
        for (final EInterpretationCategory category : values()) {
            if (Objects.equals(category.name(), name)) {
                return category;
            }
        }
        return Undefined;
    }
}
