/*
 * Maps ids 0 to 2 to three battery bands (below 25 percent, 25 to 75 percent, and above 75
 * percent), with 3 to 7 spare. fromId returns the matching constant and throws
 * NoSuchElementException for any unmatched id.
 */
package ch.schiller.ecg.pdms.model.event.rescue.enums;

import java.util.NoSuchElementException;

public enum EBatteryLevel {
    BATTERY_LESS_25_PERCENT(0),
    BATTERY_25_TO_75_PERCENT(1),
    BATTERY_MORE_75_PERCENT(2),
    SPARE_03(3),
    SPARE_04(4),
    SPARE_05(5),
    SPARE_06(6),
    SPARE_07(7);

    private final short id;
    
    EBatteryLevel(int id) {
        this.id = (short) id;
    }
    
    public short getId() {
        return id;
    }

    public static EBatteryLevel fromId(short id) {
        for (EBatteryLevel level : EBatteryLevel.values()) {
            if (level.getId() == id) {
                return level;
            }
        }
        throw new NoSuchElementException("Undefined Battery level for ID " + id);
    }
}
