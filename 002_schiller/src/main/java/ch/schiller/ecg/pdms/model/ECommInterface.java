/*
 * Communication interfaces. fromName matches the exact upper-case constant name and returns
 * UNDEFINED for null or any other string, e.g. "hl7".
 */
package ch.schiller.ecg.pdms.model;

import java.util.Objects;

public enum ECommInterface {
    UNDEFINED,
    HL7,
    DICOM,
    GDT,
    SEMA2,
    SCS,
    SEMASERVER;

    public static ECommInterface fromName(final String name) {
        for (final ECommInterface type : values()) {
            if (Objects.equals(type.name(), name)) {
                return type;
            }
        }
        return UNDEFINED;
    }
}
