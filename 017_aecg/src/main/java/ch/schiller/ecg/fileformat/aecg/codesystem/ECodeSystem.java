/*
 * Maps each of three code systems to its OID string, which is fixed at construction and read
 * through getOid.
 */
package ch.schiller.ecg.fileformat.aecg.codesystem;

public enum ECodeSystem {
    HL7_MDC_Vocabulary("2.16.840.1.113883.6.24"),
    HL7_ActCode_Vocabulary("2.16.840.1.113883.5.4"),
    SCHILLER_DATA_Vocabulary("2.16.756.5.25.2.30");

    private final String oid;

    ECodeSystem(String oid) {
        this.oid = oid;
    }

    public String getOid() {
        return oid;
    }
}
