/*
 * An immutable event of type IMPEDANCE that pairs an impedance state with a short impedance value
 * at a timestamp. shiftBy copies both values to a new time. equals and hashCode add both values to
 * Event's own.
 */
package ch.schiller.ecg.pdms.model.event.rescue;

import ch.schiller.ecg.data.event.EEventType;
import ch.schiller.ecg.data.event.Event;
import ch.schiller.ecg.pdms.model.event.rescue.enums.EImpedanceState;

import java.util.Objects;

public class ImpedanceEvent extends Event {

    private final EImpedanceState impedanceState;
    private final short impedance;

    /**
     * The argument order is state, then value. The value is stored without any range check.
     */
    public ImpedanceEvent(final int timestamp, final EImpedanceState impedanceState, final short impedance) {
        super(EEventType.IMPEDANCE, timestamp);
        this.impedanceState = impedanceState;
        this.impedance = impedance;
    }

    public short getImpedance() {
        return this.impedance;
    }

    public EImpedanceState getImpedanceState() {
        return this.impedanceState;
    }

    /**
     * For example, an event at 0 shifted by 120 becomes a new event at 120 with the same state and
     * value.
     */
    @Override
    public Event shiftBy(final int milliseconds) {
        return new ImpedanceEvent(this.getTimestamp() + milliseconds, this.getImpedanceState(), this.getImpedance());
    }

    /**
     * Uses multiplier 79. For example, with a super hash of 1, a null state gives 79 * 1 + 0 = 79,
     * and an impedance of 50 then gives 79 * 79 + 50 = 6291.
     */
    @Override
    public int hashCode() {
        int hash = super.hashCode();
        hash = 79 * hash + Objects.hashCode(this.impedanceState);
        hash = 79 * hash + this.impedance;
        return hash;
    }

    /**
     * A null argument and a different class return false. The state compares by enum identity and
     * the value by number before Event's equality is consulted.
     */
    @Override
    public boolean equals(final Object obj) {
        if (obj == null) {
            return false;
        }
        if (this.getClass() != obj.getClass()) {
            return false;
        }
        final ImpedanceEvent other = (ImpedanceEvent) obj;
        if (this.impedanceState != other.impedanceState) {
            return false;
        }
        if (this.impedance != other.impedance) {
            return false;
        }
        return super.equals(obj);
    }

    @Override
    public String toString() {
        return "ImpedanceEvent{" + "eventType=" + this.getEventType() + ", timestamp=" + this.getTimestamp() + ", impedanceState=" + this.impedanceState + ", impedance=" + this.impedance + '}';
    }
    
}
