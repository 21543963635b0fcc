/*
 * Interpretation algorithm choices as four plain constants without codes or lookup.
 */
package ch.schiller.ecg.pdms.model;

public enum EInterpretationAlgorithm {
    Normal,
    Athlete,
    Athlete2017,
    CCAA
}
