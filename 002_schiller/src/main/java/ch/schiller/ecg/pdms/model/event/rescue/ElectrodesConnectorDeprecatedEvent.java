/*
 * A deprecated, immutable event of type ELECTRODES_CONNECTOR_DEPRECATED that pairs a raw short
 * electrode state with an electrode type at a timestamp. Both values pass unchanged through
 * shiftBy. Both are folded into equals and hashCode on top of Event's own.
 */
package ch.schiller.ecg.pdms.model.event.rescue;

import ch.schiller.ecg.data.event.EEventType;
import ch.schiller.ecg.data.event.Event;
import ch.schiller.ecg.pdms.model.event.rescue.enums.EElectrodeType;

import java.util.Objects;

@Deprecated
public class ElectrodesConnectorDeprecatedEvent extends Event {

    /**
     * A raw number kept exactly as the constructor received it, with no range check. It is
     * compared by value in equals.
     */
    private final short electrodeState;
    private final EElectrodeType electrodeType;

    public ElectrodesConnectorDeprecatedEvent(final int timestamp, final short electrodeState, final EElectrodeType electrodeType) {
        super(EEventType.ELECTRODES_CONNECTOR_DEPRECATED, timestamp);
        this.electrodeState = electrodeState;
        this.electrodeType = electrodeType;
    }

    public short getElectrodeState() {
        return this.electrodeState;
    }

    public EElectrodeType getElectrodeType() {
        return this.electrodeType;
    }

    /**
     * Rebuilds the event at the timestamp plus milliseconds. For example, 300 shifted by 700 gives
     * 1000, with the state and type copied as they are.
     */
    @Override
    public Event shiftBy(final int milliseconds) {
        return new ElectrodesConnectorDeprecatedEvent(this.getTimestamp() + milliseconds, this.getElectrodeState(), this.getElectrodeType());
    }

    /**
     * Uses multiplier 89. For example, with a super hash of 2 and state 1, the first step gives 89
     * * 2 + 1 = 179, and a null electrode type then adds 0 after the next multiply.
     */
    @Override
    public int hashCode() {
        int hash = super.hashCode();
        hash = 89 * hash + this.electrodeState;
        hash = 89 * hash + Objects.hashCode(this.electrodeType);
        return hash;
    }

    /**
     * Returns true at once for the same reference. Otherwise it checks for null, then the exact
     * class, then the state value and the electrode type, and only then Event's own equality.
     */
    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (this.getClass() != obj.getClass()) {
            return false;
        }
        final ElectrodesConnectorDeprecatedEvent other = (ElectrodesConnectorDeprecatedEvent) obj;
        if (this.electrodeState != other.electrodeState) {
            return false;
        }
        if (this.electrodeType != other.electrodeType) {
            return false;
        }
        return super.equals(obj);
    }

    @Override
    public String toString() {
        return "ElectrodesConnectorDeprecatedEvent{" + "eventType=" + this.getEventType() + ", timestamp=" + this.getTimestamp() + ", electrodeState=" + this.electrodeState + ", electrodeType=" + this.electrodeType + '}';
    }
    
}
