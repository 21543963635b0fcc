/*
 * Six plain constants naming value kinds: text, numeric, code, date, time and PNAME.
 */
package ch.schiller.ecg.fileformat.dicom.entity;

public enum EDicomValueType {
    TEXT,
    NUMERIC,
    CODE,
    DATE,
    TIME,
    PNAME
}
