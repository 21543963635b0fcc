/*
 * Pairs the short gender codes written to the file with display names and internal EGender values.
 * It finds the file gender for an internal value, and the reverse through getSemaGender.
 */
package ch.schiller.ecg.fileformat.aecg.entity.person;

import ch.schiller.ecg.pdms.model.EGender;

public enum EAecgGender {
    Male("M", "Male", EGender.Male),
    Female("F", "Female", EGender.Female),
    Undifferentiated("UN", "Undifferentiated", EGender.Other);

    private final String name;
    private final String displayName;
    private final EGender semaGender;

    EAecgGender(String name, String displayName, EGender semaGender) {
        this.name = name;
        this.displayName = displayName;
        this.semaGender = semaGender;
    }

    /**
     * Compares by identity. EGender.Other, any unpaired value and null all resolve to
     * Undifferentiated, so the lookup never throws or returns null.
     */
    public static EAecgGender getFromSemaGender(EGender semaGender) {
        for (EAecgGender aecgGender : values()) {
            if (aecgGender.semaGender == semaGender) {
                return aecgGender;
            }
        }
        return Undifferentiated;
    }


    public EGender getSemaGender() {
        return semaGender;
    }

    public String getName() {
        return name;
    }

    public String getDisplayName() {
        return displayName;
    }

    /**
     * Yields the short code (M, F or UN), not displayName, so textual output carries the file
     * code.
     */
    @Override
    public String toString() {
        return name;
    }
}
