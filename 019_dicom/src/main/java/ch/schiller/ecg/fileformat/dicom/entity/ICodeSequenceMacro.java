package ch.schiller.ecg.fileformat.dicom.entity;

/**
 * Attributes of the DICOM Code Sequence Macro.
 */
public interface ICodeSequenceMacro {
    /**
     * Interface fields are implicitly public static final, so the final modifier is redundant.
     * Units use version 1.4, and other codes pass null for an absent version.
     */
    final String CODING_SCHEME_VERSION_1_3 = "1.3";
    final String CODING_SCHEME_VERSION_1_4 = "1.4";

    /**
     * DICOM Mandatory Code Value
     */
    String getCodeValue();

    /**
     * DICOM Mandatory Coding Scheme Designator
     */
    EDicomCodingSchemeDesignator getCodingSchemeDesignator();

    /**
     * DICOM Optional Coding Scheme Version
     */
    String getCodingSchemeVersion();

    /**
     * DICOM Mandatory Code Meaning
     */
    String getCodeMeaning();

}
