/*
 * Admission types. fromName maps an exact, case-sensitive constant name to its type and falls back
 * to Undefined for null or unknown names.
 */
package ch.schiller.ecg.pdms.model;

import java.util.Objects;

public enum EAdmissionType {
    Undefined, Routine, Accident, Emergency, LaborAndDelivery, Elective, Urgent, Newborn;

    public static EAdmissionType fromName(final String name) {
        for (final EAdmissionType type : values()) {
            if (Objects.equals(type.name(), name)) {
                return type;
            }
        }
        return Undefined;
    }
}
