/*
 * A deprecated, immutable event of type ECG_ELECTRODE_SWITCH_DEPRECATED that holds one electrode
 * type at a timestamp. shiftBy copies it to a new time, and equals and hashCode extend Event's own
 * with that single field.
 */
package ch.schiller.ecg.pdms.model.event.rescue;

import ch.schiller.ecg.data.event.EEventType;
import ch.schiller.ecg.data.event.Event;
import ch.schiller.ecg.pdms.model.event.rescue.enums.EElectrodeType;

import java.util.Objects;

@Deprecated
public class EcgElectrodeSwitchDeprecatedEvent extends Event {

    private final EElectrodeType electrodeType;

    public EcgElectrodeSwitchDeprecatedEvent(final int timestamp, final EElectrodeType electrodeType) {
        super(EEventType.ECG_ELECTRODE_SWITCH_DEPRECATED, timestamp);
        this.electrodeType = electrodeType;
    }

    public EElectrodeType getElectrodeType() {
        return this.electrodeType;
    }

    /**
     * Builds a new event at the timestamp plus milliseconds with the same electrode type. For
     * example, 500 shifted by -100 lands at 400.
     */
    @Override
    public Event shiftBy(final int milliseconds) {
        return new EcgElectrodeSwitchDeprecatedEvent(this.getTimestamp() + milliseconds, this.getElectrodeType());
    }

    /**
     * Uses multiplier 97 on Event's hash, and a null electrode type adds 0.
     */
    @Override
    public int hashCode() {
        int hash = super.hashCode();
        hash = 97 * hash + Objects.hashCode(this.electrodeType);
        return hash;
    }

    /**
     * A null argument returns false. Otherwise the class must match exactly and the electrode type
     * must be the same constant before Event's equality decides.
     */
    @Override
    public boolean equals(final Object obj) {
        if (obj == null) {
            return false;
        }
        if (this.getClass() != obj.getClass()) {
            return false;
        }
        final EcgElectrodeSwitchDeprecatedEvent other = (EcgElectrodeSwitchDeprecatedEvent) obj;
        if (this.electrodeType != other.electrodeType) {
            return false;
        }
        return super.equals(obj);
    }

    @Override
    public String toString() {
        return "EcgElectrodeSwitchDeprecatedEvent{" + "eventType=" + this.getEventType() + ", timestamp=" + this.getTimestamp() + ", electrodeType=" + this.electrodeType + '}';
    }
    
}
