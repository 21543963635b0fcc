/*
 * Immutable charge event holding one energy value as a short. shiftBy copies it to a moved
 * timestamp, and equals and hashCode add the energy to Event's state.
 */
package ch.schiller.ecg.pdms.model.event.rescue;

import ch.schiller.ecg.data.event.EEventType;
import ch.schiller.ecg.data.event.Event;

public class ChargeEvent extends Event {
    private final short energy;

    public ChargeEvent(int timestamp, short energy) {
        super(EEventType.CHARGE, timestamp);
        this.energy = energy;
    }

    public short getEnergy() {
        return energy;
    }

    @Override
    public Event shiftBy(int milliseconds) {
        // The copy keeps the energy and moves only the timestamp.
        return new ChargeEvent(getTimestamp() + milliseconds, getEnergy());
    }

    @Override
    public int hashCode() {
        int hash = super.hashCode();
        // Energy 200 with super hash 1 gives 97*1+200 = 297.
        hash = 97 * hash + this.energy;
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
        final ChargeEvent other = (ChargeEvent) obj;
        // Energy is compared first, so events that differ in energy return false without calling
        // Event.equals.
        if (this.energy != other.energy) {
            return false;
        }
        return super.equals(obj);
    }

    @Override
    public String toString() {
        return "ChargeEvent{" + "eventType=" + getEventType() + ", timestamp=" + getTimestamp() + ", energy=" + energy + '}';
    }
}
