/*
 * Maps short ids 0 to 17 to parameter kinds: 0 to 11 are named and 12 to 17 are spare. fromId
 * checks each constant in turn, so fromId((short) 2) returns Capno, while an id outside 0 to 17
 * throws NoSuchElementException.
 */
package ch.schiller.ecg.pdms.model.event.rescue.enums;

import java.util.NoSuchElementException;

public enum EAdditionalParameterType {
    NonInvasivePressure(0),
    Oximetry(1),
    Capno(2),
    VentricularFibrillation(3),
    InvasivePressure1(4),
    InvasivePressure2(5),
    Temperature1(6),
    Temperature2(7),
    FiO2(8),
    Respiration(9),
    Stimulator(10),
    ECG(11),
    SPARE_12(12),
    SPARE_13(13),
    SPARE_14(14),
    SPARE_15(15),
    SPARE_16(16),
    SPARE_17(17);

    private final short id;
    
    EAdditionalParameterType(int id) {
        this.id = (short) id;
    }
    
    public short getId() {
        return id;
    }

    public static EAdditionalParameterType fromId(short id) {
        for (EAdditionalParameterType alarm : EAdditionalParameterType.values()) {
            if (alarm.getId() == id) {
                return alarm;
            }
        }
        throw new NoSuchElementException("Undefined additional parameter type for ID " + id);
    }
}
