package ch.schiller.ecg.fileformat.dicom.entity;

/**
 * Coding schemes of the written codes, with the designator written to (0008,0102).
 */
public enum EDicomCodingSchemeDesignator {
    /** ISO/IEEE 11073 medical device communication nomenclature */
    MDC("MDC"),
    /** SNOMED DICOM microglossary */
    SRT("SRT"),
    /** Unified Code for Units of Measure */
    UCUM("UCUM"),
    /** DICOM controlled terminology */
    DCM("DCM");

    private final String codingSchemeName;

    EDicomCodingSchemeDesignator(String codingSchemeName) {
        this.codingSchemeName = codingSchemeName;
    }

    public String getCodingSchemeName() {
        return codingSchemeName;
    }
}
