/*
 * Off/On flag keyed by short id, with spare ids 2 to 6. fromId returns the matching constant and
 * throws NoSuchElementException for any id outside 0 to 6.
 */
package ch.schiller.ecg.pdms.model.event.rescue.enums;

import java.util.NoSuchElementException;

public enum EAlarmRejected {
    Off(0),
    On(1),
    SPARE_02(2),
    SPARE_03(3),
    SPARE_04(4),
    SPARE_05(5),
    SPARE_06(6);

    private final short id;
    
    EAlarmRejected(int id) {
        this.id = (short) id;
    }
    
    public short getId() {
        return id;
    }

    public static EAlarmRejected fromId(short id) {
        for (EAlarmRejected alarm : EAlarmRejected.values()) {
            if (alarm.getId() == id) {
                return alarm;
            }
        }
        throw new NoSuchElementException("Undefined alarm state for ID " + id);
    }
}
