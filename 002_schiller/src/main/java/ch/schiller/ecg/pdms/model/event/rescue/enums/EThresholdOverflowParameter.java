/*
 * Maps numeric codes of parameters whose threshold was exceeded to constants and back; getId
 * returns a constant's short code and fromId finds the constant with an equal code by a linear
 * scan.
 */
package ch.schiller.ecg.pdms.model.event.rescue.enums;

import java.util.NoSuchElementException;

public enum EThresholdOverflowParameter {
    FC(0),
    SpO2(1),
    SpO2Puls(2),
    SysP1(3),
    DiaP1(4),
    MapP1(5),
    PulsP1(6),
    SysP2(7),
    DiaP2(8),
    MapP2(9),
    PulsP2(10),
    SysPNI(11),
    DiaPNI(12),
    MapPNI(13),
    PulsPNI(14),
    FR(15),
    EtCO2(16),
    InsCO2(17),
    FiO2(18),
    T1(19),
    T2(20),
    DT(21),
    /**
     * The spare names end in the hexadecimal numbers 16 to 1A, which equal their codes 22 to 26.
     */
    SPARE_16(22),
    SPARE_17(23),
    SPARE_18(24),
    SPARE_19(25),
    SPARE_1A(26);

    private final short id;

    EThresholdOverflowParameter(int id) {
        this.id = (short) id;
    }

    public short getId() {
        return id;
    }

    public static EThresholdOverflowParameter fromId(final short id) {
        for(final EThresholdOverflowParameter param : values()) {
            if(param.getId() == id) {
                return param;
            }
        }

        throw new NoSuchElementException("Undefined parameter for ID " + id);
    }
}
