/*
 * Maps numeric motion source codes to constants and back; fromId compares the given short with
 * each constant's code in declaration order.
 */
package ch.schiller.ecg.pdms.model.event.rescue.enums;

import java.util.NoSuchElementException;

public enum EMotionSource {
    RESP(0),
    CPR(1),
    SPARE_02(2),
    SPARE_03(3),
    SPARE_04(4),
    SPARE_05(5),
    SPARE_06(6);

    private final short id;

    EMotionSource(int id) {
        this.id = (short) id;
    }

    public short getId() {
        return id;
    }

    public static EMotionSource fromId(final short id) {
        for(final EMotionSource source : values()) {
            if(id == source.getId()) {
                return source;
            }
        }

        // Codes outside 0 to 6 end here with NoSuchElementException.
        throw new NoSuchElementException("No motion source with id " + id + " found");
    }
}
