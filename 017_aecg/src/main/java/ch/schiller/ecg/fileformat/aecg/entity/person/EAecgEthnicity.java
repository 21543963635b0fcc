/*
 * Pairs each race code string written to the file with an internal EEthnicity. It finds the code
 * for an internal value and renders the code through toString.
 */
package ch.schiller.ecg.fileformat.aecg.entity.person;

import ch.schiller.ecg.pdms.model.EEthnicity;

public enum EAecgEthnicity {
    RaceNativeAmerican("1002-5", EEthnicity.American_Indian_Alaska_Native),
    RaceAsian("2028-9", EEthnicity.Asian),
    RaceBlackOrAfricanAmerican("2054-5", EEthnicity.Black_African_American),
    RaceHawaiianOrPacificIsland("2076-8", EEthnicity.Native_Hawaiian_Pacific_Islander),
    RaceWhite("2106-3", EEthnicity.Caucasian),
    OtherRace("2131-1", EEthnicity.Other);

    private final String name;
    private final EEthnicity semaEthnicity;

    EAecgEthnicity(String name, EEthnicity semaEthnicity) {
        this.name = name;
        this.semaEthnicity = semaEthnicity;


    }

    /**
     * Compares by identity over all constants. An unpaired or null EEthnicity falls back to
     * OtherRace, so this never throws or returns null.
     */
    public static EAecgEthnicity getFromSemaEthnicity(EEthnicity semaEthnicity) {
        for (EAecgEthnicity aecgEthnicity : values()) {
            if (aecgEthnicity.semaEthnicity == semaEthnicity) {
                return aecgEthnicity;
            }
        }
        return OtherRace;
    }


    /**
     * Returning the code string means string concatenation and String.valueOf emit the file code,
     * not the constant name.
     */
    @Override
    public String toString() {
        return name;
    }
}
