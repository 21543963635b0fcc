/*
 * File formats as plain constants, with UNDEFINED first and no lookup helper.
 */
package ch.schiller.ecg.pdms.model;

public enum EFileFormat {
    UNDEFINED,
    SEMA3,
    DICOM,
    PDF,
    RST,
    REF,
    AECG,
    CARDBIN,
    SCM_XML,
    H5
}
