package ch.schiller.ecg.fileformat.dicom.entity;

import ch.schiller.ecg.pdms.model.EEthnicity;

import java.util.EnumSet;

/**
 * Ethnic group (0010,2160), a short string of at most 16 characters: the name is the DICOM value.
 */
public enum EDicomEthnicity {
    /**
     * Undefined maps to UNKNOWN explicitly, the same result as a value in no set.
     */
    UNKNOWN(EnumSet.of(EEthnicity.Undefined)),
    CAUCASIAN(EnumSet.of(EEthnicity.Caucasian)),
    /**
     * Four source values map to ASIAN, so the mapping cannot be reversed.
     */
    ASIAN(EnumSet.of(EEthnicity.Asian, EEthnicity.Oriental, EEthnicity.NorthEastAsian, EEthnicity.SouthEastAsian)),
    BLACK(EnumSet.of(EEthnicity.Black_African_American)),
    AMERICAN_INDIAN(EnumSet.of(EEthnicity.American_Indian_Alaska_Native)),
    PACIFIC_ISLANDER(EnumSet.of(EEthnicity.Native_Hawaiian_Pacific_Islander)),
    HISPANIC(EnumSet.of(EEthnicity.Hispanic)),
    OTHER(EnumSet.of(EEthnicity.Other));

    private final EnumSet<EEthnicity> ethnicities;

    EDicomEthnicity(EnumSet<EEthnicity> ethnicities) {
        this.ethnicities = ethnicities;
    }

    /**
     * Never returns null: an unmapped or null ethnicity gives UNKNOWN.
     */
    public static EDicomEthnicity fromSemaId(EEthnicity ethnicity) {
        // The first matching constant wins; since no value is in two sets, declaration order does
        // not change the result.
        for (EDicomEthnicity dicomEthnicity : values()) {
            // EnumSet.contains(null) is false, so a null ethnicity falls through to UNKNOWN.
            if (dicomEthnicity.ethnicities.contains(ethnicity)) {
                return dicomEthnicity;
            }
        }
        return UNKNOWN;
    }
}
