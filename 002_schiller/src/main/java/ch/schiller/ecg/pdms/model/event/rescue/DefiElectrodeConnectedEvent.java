/*
 * Records, at an int timestamp, which electrode type was connected, under the
 * DEFI_ELECTRODE_CONNECTED event type. The electrode type takes part in shiftBy, equals, hashCode
 * and toString. Two such events are equal only when their classes match, their electrode types are
 * the same reference and the inherited fields compare equal.
 */
package ch.schiller.ecg.pdms.model.event.rescue;

import ch.schiller.ecg.data.event.EEventType;
import ch.schiller.ecg.data.event.Event;
import ch.schiller.ecg.pdms.model.event.rescue.enums.EElectrodeType;

import java.util.Objects;

/**
 * Immutable event recording the type of defibrillation electrode connected.
 */
public final class DefiElectrodeConnectedEvent extends Event {
    private final EElectrodeType electrodeType;

    public DefiElectrodeConnectedEvent(int timestamp, EElectrodeType electrodeType) {
        super(EEventType.DEFI_ELECTRODE_CONNECTED, timestamp);
        this.electrodeType = electrodeType;
    }

    public EElectrodeType getElectrodeType() {
        return electrodeType;
    }

    @Override
    public Event shiftBy(int milliseconds) {
        // Builds a new event rather than changing this one; shifting a timestamp of 1000 by 200
        // gives 1200 with the same electrode type.
        return new DefiElectrodeConnectedEvent(getTimestamp() + milliseconds, electrodeType);
    }

    @Override
    public int hashCode() {
        int hash = super.hashCode();
        // Mixes the electrode type into the inherited hash as 89 * hash plus its hash, adding 0
        // for a null type.
        hash = 89 * hash + Objects.hashCode(this.electrodeType);
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final DefiElectrodeConnectedEvent other = (DefiElectrodeConnectedEvent) obj;
        if (this.electrodeType != other.electrodeType) {
            return false;
        }
        return super.equals(obj);
    }

    @Override
    public String toString() {
        return "DefiElectrodeConnectedEvent{" + "eventType=" + getEventType() + ", timestamp=" + getTimestamp() + ", electrodeType=" + electrodeType + '}';
    }

}
