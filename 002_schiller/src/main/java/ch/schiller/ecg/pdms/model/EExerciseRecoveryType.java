/*
 * Recovery type with two plain constants and no codes or lookup.
 */
package ch.schiller.ecg.pdms.model;

public enum EExerciseRecoveryType {
    Direct,
    Initialize
    ;
}
