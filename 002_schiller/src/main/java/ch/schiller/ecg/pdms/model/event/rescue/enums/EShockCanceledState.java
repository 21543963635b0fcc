/*
 * Maps numeric shock-canceled state codes 0 to 6 to constants and back; fromId scans values() for
 * an equal code and throws NoSuchElementException for any other code.
 */
package ch.schiller.ecg.pdms.model.event.rescue.enums;

import java.util.NoSuchElementException;

public enum EShockCanceledState {
    Rhythm_Changed(0),
    Security_Discharge(1),
    SPARE_02(2),
    SPARE_03(3),
    SPARE_04(4),
    SPARE_05(5),
    SPARE_06(6);

    private final short id;

    EShockCanceledState(int id) {
        this.id = (short) id;
    }

    public short getId() {
        return id;
    }

    public static EShockCanceledState fromId(final short id) {
        for(final EShockCanceledState level : values()) {
            // Codes are unique, so the first match is the only one.
            if(level.getId() == id) {
                return level;
            }
        }
        throw new NoSuchElementException("Undefined ShockCanceledState for ID " + id);
    }
}
