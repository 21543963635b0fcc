/*
 * Converts numeric electrode type codes to constants and back; getId returns the stored short code
 * and fromId finds the constant whose code equals the given one by a linear scan.
 */
package ch.schiller.ecg.pdms.model.event.rescue.enums;

import java.util.NoSuchElementException;

public enum EElectrodeType {
    /**
     * Undefined holds -1, which the short cast keeps as -1, so fromId((short) -1) returns it.
     */
    Undefined(-1),
    MissingCable(0),
    Paddles(1),
    Interne(2),
    SPARE_03(3),
    Pads(4),
    SPARE_05(5),
    SPARE_06(6),
    SPARE_07(7),
    PadsAdult(8),
    PadsPaediatric(9),
    SPARE_10(10),
    SPARE_11(11),
    SPARE_12(12),
    SPARE_13(13),
    SPARE_14(14),
    MissingConnector(15),
    PaddlesAdult(16),
    PaddlesPaediatric(17),
    SpoonSmall(18),
    SpoonMedium(19),
    SpoonLarge(20),
    SPARE_21(21),
    SPARE_22(22),
    SPARE_23(23),
    SPARE_24(24);

    private final short id;

    EElectrodeType(int id) {
        this.id = (short) id;
    }

    public short getId() {
        return id;
    }

    public static EElectrodeType fromId(final short id) {
        for(final EElectrodeType electrodeType : values()) {
            if(electrodeType.getId() == id) {
                return electrodeType;
            }
        }
        // Codes above 24 or below -1 end here.
        throw new NoSuchElementException("Undefined Electrode type for ID " + id);
    }
}
