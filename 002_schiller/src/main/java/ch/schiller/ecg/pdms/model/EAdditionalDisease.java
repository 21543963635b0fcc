/*
 * Additional diseases a patient may have, each with a fixed integer code from 0 to 11 that
 * getValue returns. Undefined holds code 0.
 */
package ch.schiller.ecg.pdms.model;

public enum EAdditionalDisease {
    Undefined(0),
    Gastric_ulcer(1),
    Esophageal_reflux(2),
    Pneumonia(3),
    Diabetes(4),
    Renal_insufficiency_without_Dialysis(5),
    Renal_insufficiency_with_Dialysis(6),
    Gall_stones(7),
    Hepatitis(8),
    Pancreatic_diseases(9),
    Asthma(10),
    COPD(11);

    private final int value;

    EAdditionalDisease(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }
}
