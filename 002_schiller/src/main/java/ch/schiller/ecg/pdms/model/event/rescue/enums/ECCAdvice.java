/*
 * Maps advice ids -1 to 8 to constants, with -1 as Undefined and 0 as Ok. Because Undefined has a
 * real id, fromId((short) -1) returns it, and only ids outside -1 to 8 throw
 * NoSuchElementException.
 */
package ch.schiller.ecg.pdms.model.event.rescue.enums;

import java.util.NoSuchElementException;

public enum ECCAdvice {
    Undefined(-1),
    Ok(0),
    Faster(1),
    Slower(2),
    Harder(3),
    Softer(4),
    Recoil(5),
    SPARE_6(6),
    SPARE_7(7),
    SPARE_8(8)
    ;

    private final short id;
    
    ECCAdvice(int id) {
        this.id = (short) id;
    }
    
    public short getId() {
        return id;
    }

    public static ECCAdvice fromId(short id) {
        for (ECCAdvice level : ECCAdvice.values()) {
            if (level.getId() == id) {
                return level;
            }
        }
        throw new NoSuchElementException("Undefined CC Advice for ID " + id);
    }
    
}
