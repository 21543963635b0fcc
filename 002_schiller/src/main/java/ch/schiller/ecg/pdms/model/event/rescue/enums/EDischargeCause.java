/*
 * Translates numeric discharge-cause codes into constants and back, with getId returning a
 * constant's code and fromId resolving a code by scanning values() in declaration order.
 */
package ch.schiller.ecg.pdms.model.event.rescue.enums;

import java.util.NoSuchElementException;

public enum EDischargeCause {
    NormalOperation(0),
    DefibrillationUnitRemoved(1),
    ImpedanceOutOfRange(2),
    LoadDuration20s(3),
    LoadDuration30s(4),
    LowerEnergySelected(5),
    FailureHighVoltage(6),
    ResetHighVoltage(7),
    MismatchEnergy(8),
    FailureHardware(9),
    IncorrectElectrodesSelected(10),
    LowBattery(11),
    ElectrodesRemoved(12),
    MalfunctionSerialInterface1(13),
    MalfunctionSerialInterface2(14),
    MalfunctionSerialInterface3(15),
    Timeout(16),
    SPARE_17(17),
    SPARE_18(18),
    SPARE_19(19),
    SPARE_20(20),
    SPARE_21(21),
    CancelledByUser(22),
    RhythmChanged(23),
    MotionDetected(24),
    SPARE_25(25),
    SPARE_26(26),
    SPARE_27(27),
    SPARE_28(28),
    /**
     * Unknown uses 255, leaving a gap after 28, so codes 29 to 254 have no constant and fromId
     * throws for them.
     */
    Unknown(255);

    private final short id;

    /**
     * The int code is cast to short; every code here, 255 included, fits in a short without
     * change.
     */
    EDischargeCause(int id) {
        this.id = (short) id;
    }

    public short getId() {
        return id;
    }

    public static EDischargeCause fromId(final short id) {
        for(final EDischargeCause dischargeCause : values()) {
            if(dischargeCause.getId() == id) {
                return dischargeCause;
            }
        }
        throw new NoSuchElementException("Undefined Discharge Cause for ID " + id);
    }
}
