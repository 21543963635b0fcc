/*
 * Two curve kinds, Average and Rhythm, carrying no attached data.
 */
package ch.schiller.ecg.fileformat.aecg.entity;

public enum ECurveType {
    Average,
    Rhythm
}
