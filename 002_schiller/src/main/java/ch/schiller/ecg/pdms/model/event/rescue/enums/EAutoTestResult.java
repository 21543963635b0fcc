/*
 * Maps ids 0 to 7 to self-test outcomes: 0 is Ok, 1 Error, 2 Unknown, and the rest are spare.
 * fromId returns the constant whose id matches and throws NoSuchElementException otherwise, for
 * example for 8.
 */
package ch.schiller.ecg.pdms.model.event.rescue.enums;

import java.util.NoSuchElementException;

public enum EAutoTestResult {
    Ok(0),
    Error(1),
    Unknown(2),
    SPARE_03(3),
    SPARE_04(4),
    SPARE_05(5),
    SPARE_06(6),
    SPARE_07(7);

    private final short id;
    
    EAutoTestResult(int id) {
        this.id = (short) id;
    }
    
    public short getId() {
        return id;
    }

    public static EAutoTestResult fromId(short id) {
        for (EAutoTestResult level : EAutoTestResult.values()) {
            if (level.getId() == id) {
                return level;
            }
        }
        throw new NoSuchElementException("Undefined Battery level for ID " + id);
    }
}
