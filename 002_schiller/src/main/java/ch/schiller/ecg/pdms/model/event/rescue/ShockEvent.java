/*
 * An immutable event of type SHOCK that describes one shock through its energy, current, electrode
 * type, shock type, impedance and shock index, all stored as given. shiftBy copies the six values
 * to a new time. equals and hashCode extend Event's own with them in the same order as the
 * constructor.
 */
package ch.schiller.ecg.pdms.model.event.rescue;

import ch.schiller.ecg.data.event.EEventType;
import ch.schiller.ecg.data.event.Event;
import ch.schiller.ecg.pdms.model.event.rescue.enums.EElectrodeType;
import ch.schiller.ecg.pdms.model.event.rescue.enums.EShockType;

import java.util.Objects;

public class ShockEvent extends Event {

    private final short energy;
    private final short current;
    private final EElectrodeType electrodeType;
    private final EShockType shockType;
    private final short impedance;
    private final short shockIndex;

    /**
     * Four of the parameters are shorts: energy, current, impedance and shockIndex. Swapping any
     * two of them still compiles, so callers must keep this exact order.
     */
    public ShockEvent(final int timestamp, final short energy, final short current, final EElectrodeType electrodeType, final EShockType shockType, final short impedance, final short shockIndex) {
        super(EEventType.SHOCK, timestamp);
        this.energy = energy;
        this.current = current;
        this.electrodeType = electrodeType;
        this.shockType = shockType;
        this.impedance = impedance;
        this.shockIndex = shockIndex;
    }

    public short getEnergy() {
        return this.energy;
    }

    public short getCurrent() {
        return this.current;
    }

    public EElectrodeType getElectrodeType() {
        return this.electrodeType;
    }

    public EShockType getShockType() {
        return this.shockType;
    }

    public short getImpedance() {
        return this.impedance;
    }

    public short getShockIndex() {
        return this.shockIndex;
    }

    /**
     * Passes the six getters in constructor order. Reordering the short arguments here would
     * compile but silently exchange their values.
     */
    @Override
    public Event shiftBy(final int milliseconds) {
        return new ShockEvent(this.getTimestamp() + milliseconds, this.getEnergy(), this.getCurrent(), this.getElectrodeType(), this.getShockType(), this.getImpedance(), this.getShockIndex());
    }

    /**
     * Uses multiplier 59. For example, with a super hash of 1 and an energy of 200, the first step
     * gives 59 * 1 + 200 = 259, and each later field is folded in the same way.
     */
    @Override
    public int hashCode() {
        int hash = super.hashCode();
        hash = 59 * hash + this.energy;
        hash = 59 * hash + this.current;
        hash = 59 * hash + Objects.hashCode(this.electrodeType);
        hash = 59 * hash + Objects.hashCode(this.shockType);
        hash = 59 * hash + this.impedance;
        hash = 59 * hash + this.shockIndex;
        return hash;
    }

    /**
     * Returns false for null or for a different class. It checks the four shorts by value and the
     * two enums by identity, and calls Event's equals only when all six match.
     */
    @Override
    public boolean equals(final Object obj) {
        if (obj == null) {
            return false;
        }
        if (this.getClass() != obj.getClass()) {
            return false;
        }
        final ShockEvent other = (ShockEvent) obj;
        if (this.energy != other.energy) {
            return false;
        }
        if (this.current != other.current) {
            return false;
        }
        if (this.electrodeType != other.electrodeType) {
            return false;
        }
        if (this.shockType != other.shockType) {
            return false;
        }
        if (this.impedance != other.impedance) {
            return false;
        }
        if (this.shockIndex != other.shockIndex) {
            return false;
        }
        return super.equals(obj);
    }

    @Override
    public String toString() {
        return "ShockEvent{" + "eventType=" + this.getEventType() + ", timestamp=" + this.getTimestamp() + ", energy=" + this.energy + ", current=" + this.current + ", electrodeType=" + this.electrodeType + ", shockType=" + this.shockType + ", impedance=" + this.impedance + ", shockIndex=" + this.shockIndex + '}';
    }
    
}
