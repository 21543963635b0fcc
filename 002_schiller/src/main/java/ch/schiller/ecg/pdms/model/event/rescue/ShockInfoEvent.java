/*
 * Holds one defibrillator shock record as an immutable Event of type SHOCK_INFO, made of six short
 * readings and a shock type, all set once in the constructor. shiftBy returns a moved copy instead
 * of changing this one. equals, hashCode and toString cover every field together with the base
 * Event's own comparison and hash.
 */
package ch.schiller.ecg.pdms.model.event.rescue;

import ch.schiller.ecg.data.event.EEventType;
import ch.schiller.ecg.data.event.Event;
import ch.schiller.ecg.pdms.model.event.rescue.enums.EShockType;

import java.util.Objects;

/**
 * Event containing information about a performed shock.
 * 
 */
public class ShockInfoEvent extends Event {
    // Energy of performed or prepared (charged) defibrillator shock in J
    private final short energy;
    // Selected energy in Joule
    private final short selectedEnergy;
    // Max leak current in A
    private final short current;
    private final EShockType shockType;
    // Transthoracic impedance in Ohm
    private final short impedance;
    /**
     * Index value carried exactly as given; it takes part in equals and hashCode like the
     * readings.
     */
    private final short shockIndex;
    
    /**
     * The argument order differs from the field order: current comes before shockType, and
     * selectedEnergy comes last. The compiler cannot catch two swapped short arguments, so
     * positional callers must follow this signature.
     */
    public ShockInfoEvent(int timestamp, short energy, short current, EShockType shockType,
            short impedance, short shockIndex, short selectedEnergy) {
        super(EEventType.SHOCK_INFO, timestamp);
        this.energy = energy;
        this.current = current;
        this.shockType = shockType;
        this.impedance = impedance;
        this.shockIndex = shockIndex;
        this.selectedEnergy = selectedEnergy;
    }

    /**
     * Returns the energy of performed/prepared shock in Joule.
     * 
     * @return
     */
    public short getEnergy() {
        return energy;
    }

    /**
     * Returns the selected energy in Joule.
     * 
     * @return
     */
    public short getSelectedEnergy() {
        return selectedEnergy;
    }

    /**
     * Returns the max leak current.
     * 
     * @return
     */
    public short getCurrent() {
        return current;
    }

    /**
     * Returns the type of the shock
     * 
     * @return
     */
    public EShockType getShockType() {
        return shockType;
    }

    /**
     * Returns the transthoracic impedance in Ohms
     * 
     * @return
     */
    public short getImpedance() {
        return impedance;
    }

    public short getShockIndex() {
        return shockIndex;
    }
    
    @Override
    public Event shiftBy(int milliseconds) {
        // Only the timestamp changes, and every other value passes back in the constructor's
        // parameter order. The addition is plain int arithmetic, so a sum past Integer.MAX_VALUE
        // wraps around.
        return new ShockInfoEvent(getTimestamp() + milliseconds,
                getEnergy(), getCurrent(), getShockType(), 
                getImpedance(), getShockIndex(), getSelectedEnergy());
    }

    @Override
    public int hashCode() {
        // Starts from the base Event hash and folds each field in with multiplier 97, each short
        // widening to int. With a base hash of 1 and energy 150, the first step gives 97 + 150 =
        // 247.
        int hash = super.hashCode();
        hash = 97 * hash + this.energy;
        hash = 97 * hash + this.selectedEnergy;
        hash = 97 * hash + this.current;
        hash = 97 * hash + Objects.hashCode(this.shockType);
        hash = 97 * hash + this.impedance;
        hash = 97 * hash + this.shockIndex;
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final ShockInfoEvent other = (ShockInfoEvent) obj;
        if (this.energy != other.energy) {
            return false;
        }
        if (this.selectedEnergy != other.selectedEnergy) {
            return false;
        }
        if (this.current != other.current) {
            return false;
        }
        if (this.impedance != other.impedance) {
            return false;
        }
        if (this.shockIndex != other.shockIndex) {
            return false;
        }
        if (this.shockType != other.shockType) {
            return false;
        }
        // The field checks run first and the base comparison runs last, so two events must agree
        // in both to be equal.
        return super.equals(obj);
    }
    
    @Override
    public String toString() {
        return "ShockInfoEvent{"
                + "eventType=" + getEventType()
                + ", timestamp=" + getTimestamp()
                + ", energy=" + energy
                + ", selectedEnergy=" + selectedEnergy
                + ", current=" + current
                + ", shockType=" + shockType
                + ", impedance=" + impedance
                + ", shockIndex=" + shockIndex + '}';
    }
}
