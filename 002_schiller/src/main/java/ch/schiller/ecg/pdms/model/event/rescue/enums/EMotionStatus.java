/*
 * Maps numeric motion status codes, start and end of movement plus spare slots, to constants and
 * back, with fromId resolving a code by a linear scan of values().
 */
package ch.schiller.ecg.pdms.model.event.rescue.enums;

import java.util.NoSuchElementException;

public enum EMotionStatus {
    StartMovement(0),
    EndMovement(1),
    SPARE_02(2),
    SPARE_03(3),
    SPARE_04(4),
    SPARE_05(5),
    SPARE_06(6);

    private final short id;

    EMotionStatus(int id) {
        this.id = (short) id;
    }

    public short getId() {
        return id;
    }

    public static EMotionStatus fromId(final short id) {
        for(final EMotionStatus status : values()) {
            if(id == status.getId()) {
                return status;
            }
        }

        // Any code outside 0 to 6 throws.
        throw new NoSuchElementException("No motion status with id " + id + " found");
    }
}
