/*
 * Immutable event recording an interrupted analysis with one impedance reading. shiftBy builds a
 * moved copy instead of mutating the event. Equality and hashing combine the impedance with the
 * state compared by Event.
 */
package ch.schiller.ecg.pdms.model.event.rescue;

import ch.schiller.ecg.data.event.EEventType;
import ch.schiller.ecg.data.event.Event;

public class AnalysisInterruptedEvent extends Event {
    private final short impedance;

    public AnalysisInterruptedEvent(int timestamp, short impedance) {
        super(EEventType.ANALYSIS_INTERRUPTED, timestamp);
        this.impedance = impedance;
    }

    public short getImpedance() {
        return impedance;
    }

    @Override
    public Event shiftBy(int milliseconds) {
        // A new instance keeps the original untouched. The timestamp is int arithmetic, so a sum
        // past Integer.MAX_VALUE wraps around.
        return new AnalysisInterruptedEvent(getTimestamp() + milliseconds, getImpedance());
    }

    @Override
    public int hashCode() {
        int hash = super.hashCode();
        // The short widens to int before mixing in, e.g. super hash 1 and impedance 50 give
        // 97*1+50 = 147.
        hash = 97 * hash + this.impedance;
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        // Exact class comparison means a subclass instance never equals this class, even with
        // identical fields.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final AnalysisInterruptedEvent other = (AnalysisInterruptedEvent) obj;
        if (this.impedance != other.impedance) {
            return false;
        }
        // The inherited state is checked last, only after the cheaper field comparison has passed.
        return super.equals(obj);
    }

    @Override
    public String toString() {
        return "AnalysisInterruptedEvent{" + "eventType=" + getEventType() + ", timestamp=" + getTimestamp() + ", impedance=" + impedance + '}';
    }
}
