/*
 * Cardiovascular history items, each with an integer code from 0 to 8 returned by getValue. The
 * codes follow declaration order, with Undefined as 0.
 */
package ch.schiller.ecg.pdms.model;

public enum ECardioVascularDisease {
    Undefined(0),
    Cardiac_insufficiency(1),
    Past_1_Infarction(2),
    Past_2_Infarction(3),
    Past_3_Infarction(4),
    Past_Aortocoranary_Bypass(5),
    Past_Aortocoronary_Stent(6),
    Pacemaker_internal(7),
    Pacemaker_external(8);

    private final int value;

    ECardioVascularDisease(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }
}
