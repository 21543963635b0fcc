package ch.schiller.ecg.fileformat.dicom.entity;

/**
 * Coding schemes of the written codes, with the designator written to (0008,0102).
 */
public enum EDicomCodingSchemeDesignator {
    /** ISO/IEEE 11073 medical device communication nomenclature */
    MDC("MDC"),
    /** SNOMED DICOM microglossary */
    SRT("SRT"),
    /** SNOMED CT */
    SCT("SCT"),
    /** Unified Code for Units of Measure */
    UCUM("UCUM"),
    /** DICOM controlled terminology */
    DCM("DCM"),
    /** local codes for concepts that PS3.16 does not code; DICOM reserves designators beginning with "99" for them */
    LOCAL("99LOCAL");

    /**
     * The text written to (0008,0102). It differs from the constant name only for LOCAL, which
     * writes "99LOCAL".
     */
    private final String codingSchemeName;

    EDicomCodingSchemeDesignator(String codingSchemeName) {
        this.codingSchemeName = codingSchemeName;
    }

    public String getCodingSchemeName() {
        return codingSchemeName;
    }
}
