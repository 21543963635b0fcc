/*
 * Maps numeric error type codes 0 to 6 to constants and back; fromId scans values() for an equal
 * code and throws NoSuchElementException when none matches.
 */
package ch.schiller.ecg.pdms.model.event.rescue.enums;

import java.util.NoSuchElementException;

public enum EErrorType {
    ERROR_AUTOTEST(0),
    ERROR_DEFIBRILLATEUR(1),
    SPARE_02(2),
    SPARE_03(3),
    SPARE_04(4),
    SPARE_05(5),
    SPARE_06(6);

    private final short id;

    /**
     * The int code is narrowed to short; codes 0 to 6 keep their value.
     */
    EErrorType(int id) {
        this.id = (short) id;
    }

    public short getId() {
        return id;
    }

    public static EErrorType fromId(final short id) {
        for(final EErrorType errorCode : values()) {
            if(errorCode.getId() == id) {
                return errorCode;
            }
        }
        throw new NoSuchElementException("Undefined Error Type for ID " + id);
    }
}
