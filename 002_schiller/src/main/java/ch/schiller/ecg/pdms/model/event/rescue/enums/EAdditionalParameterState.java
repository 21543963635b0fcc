/*
 * Maps the short state ids 0 to 6 to constants, with Off as 0, On as 1 and the rest spare. fromId
 * scans values() in turn and throws NoSuchElementException for any other id, such as 7 or -1.
 */
package ch.schiller.ecg.pdms.model.event.rescue.enums;

import java.util.NoSuchElementException;

public enum EAdditionalParameterState {
    Off(0),
    On(1),
    SPARE_02(2),
    SPARE_03(3),
    SPARE_04(4),
    SPARE_05(5),
    SPARE_06(6);

    private final short id;
    
    EAdditionalParameterState(int id) {
        this.id = (short) id;
    }
    
    public short getId() {
        return id;
    }

    public static EAdditionalParameterState fromId(short id) {
        for (EAdditionalParameterState alarm : EAdditionalParameterState.values()) {
            if (alarm.getId() == id) {
                return alarm;
            }
        }
        throw new NoSuchElementException("Undefined additional parameter state for ID " + id);
    }    
}
