/*
 * Maps numeric impedance state codes to constants and back: getId yields a constant's short code,
 * and fromId walks values() in order and returns the first constant with an equal code.
 */
package ch.schiller.ecg.pdms.model.event.rescue.enums;

import java.util.NoSuchElementException;

public enum EImpedanceState {
    Ok(0),
    NotConnected(1),
    Bad(2),
    ShortCircuit(3),
    Ok_Limited(4),
    SPARE_05(5),
    SPARE_06(6),
    SPARE_07(7),
    SPARE_08(8),
    SPARE_09(9);

    private final short id;

    EImpedanceState(int id) {
        this.id = (short) id;
    }

    public short getId() {
        return id;
    }

    public static EImpedanceState fromId(final short id) {
        for(final EImpedanceState impedance : values()) {
            if(impedance.getId() == id) {
                return impedance;
            }
        }
        // Reached for any code outside 0 to 9.
        throw new NoSuchElementException("Undefined impedance state for ID " + id);
    }
}
