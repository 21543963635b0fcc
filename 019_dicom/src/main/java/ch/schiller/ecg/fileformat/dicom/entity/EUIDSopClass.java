/*
 * Names three SOP classes by their UID strings. fromName matches an exact, case-sensitive constant
 * name and falls back to WF12LeadECG for any other name, including null.
 */
package ch.schiller.ecg.fileformat.dicom.entity;

import java.util.Objects;

public enum EUIDSopClass {
    WFGeneralECG("1.2.840.10008.5.1.4.1.1.9.1.2"),
    WF12LeadECG("1.2.840.10008.5.1.4.1.1.9.1.1"),
    EncapsulatedPdf("1.2.840.10008.5.1.4.1.1.104.1")
    ;

    private final String uid;

    EUIDSopClass(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }

    public static EUIDSopClass fromName(String name) {
        for (EUIDSopClass sopClass : values()) {
            if (Objects.equals(sopClass.name(), name)) {
                return sopClass;
            }
        }
        return WF12LeadECG;
    }
}
