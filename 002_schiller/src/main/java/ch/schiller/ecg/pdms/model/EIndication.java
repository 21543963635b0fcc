/*
 * Indications, each with a fixed integer code from 0 to 13 in declaration order, returned by
 * getValue. There is no Undefined constant; Asymptomatic holds code 0.
 */
package ch.schiller.ecg.pdms.model;

public enum EIndication {
    Asymptomatic(0),
    Atypical_precordialgias(1),
    Suspect_precordialgias(2),
    Atypical_angina_pectoris(3),
    Dyspnea(4),
    Indisposition_syncope(5),
    Palpitation(6),
    Arrhythmia_cardiac_conduction_defect(7),
    Preoperative_examination(8),
    After_a_cardiac_infarction(9),
    After_a_PTCA_stent(10),
    After_a_heart_transplantation(11),
    After_a_pacemaker_implantation(12),
    Other(13);

    private final int value;

    EIndication(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }
}
