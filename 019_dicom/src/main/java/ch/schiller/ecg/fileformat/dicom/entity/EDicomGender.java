package ch.schiller.ecg.fileformat.dicom.entity;

import ch.schiller.ecg.pdms.model.EGender;

/**
 * Patient's sex (0010,0040): the name is the DICOM value.
 */
public enum EDicomGender {
    M(EGender.Male),
    F(EGender.Female),
    O(EGender.Other);

    private final EGender gender;

    EDicomGender(EGender gender) {
        this.gender = gender;
    }

    /**
     * Returns null for Undefined or null, which DICOM writes as an empty value.
     */
    public static EDicomGender fromSemaId(EGender gender) {
        for (EDicomGender dicomGender : values()) {
            // No constant holds Undefined, and every constant's gender is non-null, so neither
            // Undefined nor null matches.
            if (dicomGender.gender == gender) {
                return dicomGender;
            }
        }
        return null;
    }
}
