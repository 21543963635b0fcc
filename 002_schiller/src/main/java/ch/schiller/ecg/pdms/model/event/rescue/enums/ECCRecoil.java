/*
 * Maps recoil ids -1 to 6 to constants: -1 is Undefined, 0 Ok, 1 Poor, and 2 to 6 spare. fromId
 * returns the match, including Undefined for -1, and throws NoSuchElementException for ids outside
 * that range.
 */
package ch.schiller.ecg.pdms.model.event.rescue.enums;

import java.util.NoSuchElementException;

public enum ECCRecoil {
    Undefined(-1),
    Ok(0),
    Poor(1),
    SPARE_02(2),
    SPARE_03(3),
    SPARE_04(4),
    SPARE_05(5),
    SPARE_06(6);
    
    private final short id;
    
    ECCRecoil(int id) {
        this.id = (short) id;
    }
    
    public short getId() {
        return id;
    }

    public static ECCRecoil fromId(short id) {
        for (ECCRecoil level : ECCRecoil.values()) {
            if (level.getId() == id) {
                return level;
            }
        }
        throw new NoSuchElementException("Undefined CC Recoil for ID " + id);
    }
}
