/*
 * An immutable event of type SHOCK_CANCELED that records a canceled-state value and an impedance
 * at a timestamp. shiftBy copies both values to a new time. equals and hashCode extend Event's own
 * with both values.
 */
package ch.schiller.ecg.pdms.model.event.rescue;

import ch.schiller.ecg.data.event.EEventType;
import ch.schiller.ecg.data.event.Event;
import ch.schiller.ecg.pdms.model.event.rescue.enums.EShockCanceledState;

import java.util.Objects;

public class ShockCanceledEvent extends Event {

    private final EShockCanceledState canceledState;
    private final short impedance;

    /**
     * No argument is checked. A null state is stored as given, and so is any short impedance.
     */
    public ShockCanceledEvent(final int timestamp, final EShockCanceledState canceledState, final short impedance) {
        super(EEventType.SHOCK_CANCELED, timestamp);
        this.canceledState = canceledState;
        this.impedance = impedance;
    }

    public EShockCanceledState getCanceledState() {
        return this.canceledState;
    }

    public short getImpedance() {
        return this.impedance;
    }

    /**
     * For example, an event at 900 shifted by 100 becomes a new event at 1000 with the same state
     * and impedance.
     */
    @Override
    public Event shiftBy(final int milliseconds) {
        return new ShockCanceledEvent(this.getTimestamp() + milliseconds, this.getCanceledState(), this.getImpedance());
    }

    /**
     * Uses multiplier 17. For example, with a super hash of 3 and a null state, the first step
     * gives 17 * 3 + 0 = 51.
     */
    @Override
    public int hashCode() {
        int hash = super.hashCode();
        hash = 17 * hash + Objects.hashCode(this.canceledState);
        hash = 17 * hash + this.impedance;
        return hash;
    }

    /**
     * Returns false for null or for any other class, including subclasses. State identity and the
     * impedance value must match before Event's equality decides.
     */
    @Override
    public boolean equals(final Object obj) {
        if (obj == null) {
            return false;
        }
        if (this.getClass() != obj.getClass()) {
            return false;
        }
        final ShockCanceledEvent other = (ShockCanceledEvent) obj;
        if (this.canceledState != other.canceledState) {
            return false;
        }
        if (this.impedance != other.impedance) {
            return false;
        }
        return super.equals(obj);
    }

    @Override
    public String toString() {
        return "ShockCanceledEvent{" + "eventType=" + this.getEventType() + ", timestamp=" + this.getTimestamp() + ", canceledState=" + this.canceledState + ", impedance=" + this.impedance + '}';
    }
    
}
