/*
 * Maps numeric shock type codes to constants and back: getId returns the short code and fromId
 * returns the constant with an equal code, scanning values() in declaration order.
 */
package ch.schiller.ecg.pdms.model.event.rescue.enums;

import java.util.NoSuchElementException;

public enum EShockType {
    Asynchronous(0),
    Synchronous(1),
    SPARE_02(2),
    SPARE_03(3),
    SPARE_04(4),
    SPARE_05(5),
    SPARE_06(6);

    private final short id;

    EShockType(int id) {
        this.id = (short) id;
    }

    public short getId() {
        return id;
    }

    public static EShockType fromId(final short id) {
        for(final EShockType shockType : values()) {
            if(shockType.getId() == id) {
                return shockType;
            }
        }
        // Codes outside 0 to 6 reach this throw.
        throw new NoSuchElementException("Undefined shock type for ID " + id);
    }
}
