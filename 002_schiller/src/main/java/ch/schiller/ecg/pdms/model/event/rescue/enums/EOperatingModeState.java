/*
 * Maps numeric operating mode codes to constants and back; getId returns the short code and fromId
 * finds the constant with an equal code by scanning values() in order.
 */
package ch.schiller.ecg.pdms.model.event.rescue.enums;

import java.util.NoSuchElementException;

public enum EOperatingModeState {
    /**
     * Undefined holds -1, which fromId((short) -1) returns.
     */
    Undefined(-1),
    Manual(0),
    Manual_K7(1),
    DSA_1(2),
    DSA_2(3),
    DSA_3(4),
    DSA_4(5),
    DA(6),
    Silence(7),
    SPARE_08(8),
    SPARE_09(9),
    SPARE_10(10),
    SPARE_11(11),
    SPARE_12(12),
    SPARE_13(13),
    SPARE_14(14),
    SPARE_15(15),
    SPARE_16(16),
    SPARE_17(17),
    SPARE_18(18),
    SPARE_19(19),
    /**
     * Codes jump from the spare block 8 to 19 to the modes starting at 20; fromId covers -1 to 29
     * only.
     */
    AED(20),
    Full_AED(21),
    Manual_Defi(22),
    Pacemaker(23),
    _12Lead_ECG(24),
    Monitor(25),
    SPARE_26(26),
    SPARE_27(27),
    SPARE_28(28),
    SPARE_29(29);

    private final short id;

    EOperatingModeState(int id) {
        this.id = (short) id;
    }

    public short getId() {
        return id;
    }

    public static EOperatingModeState fromId(final short id) {
        for(final EOperatingModeState state : values()) {
            if(state.getId() == id) {
                return state;
            }
        }
        throw new NoSuchElementException("Undefined operatingmode state for ID " + id);
    }
}
