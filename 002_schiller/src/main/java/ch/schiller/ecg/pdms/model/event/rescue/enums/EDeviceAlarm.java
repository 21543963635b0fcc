/*
 * Maps numeric device alarm codes to constants and back; getId gives a constant's short code and
 * fromId resolves a code by a linear scan of values().
 */
package ch.schiller.ecg.pdms.model.event.rescue.enums;

import java.util.NoSuchElementException;

public enum EDeviceAlarm {
    Off(0),
    On(1),
    Nothing(2),
    SPARE_03(3),
    SPARE_04(4),
    SPARE_05(5),
    SPARE_06(6),
    SPARE_07(7);

    private final short id;

    EDeviceAlarm(int id) {
        this.id = (short) id;
    }

    public short getId() {
        return id;
    }

    public static EDeviceAlarm fromId(final short id) {
        for(final EDeviceAlarm level : values()) {
            if(level.getId() == id) {
                return level;
            }
        }
        // Codes outside 0 to 7 match no constant and end here.
        throw new NoSuchElementException("Undefined device alarm for ID " + id);
    }
}
