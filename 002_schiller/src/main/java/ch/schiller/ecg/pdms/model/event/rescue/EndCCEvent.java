/*
 * An immutable event that carries a rate and two compression counts. Unlike the other events here,
 * the caller supplies the event type, and it must be END_CC, END_CC_FEEDBACK or END_CC_IMPEDANCE.
 * The constructor throws for any other type. shiftBy passes the current type back through that
 * constructor, so shifted copies keep a valid type.
 */
package ch.schiller.ecg.pdms.model.event.rescue;

import ch.schiller.ecg.data.event.EEventType;
import ch.schiller.ecg.data.event.Event;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

public class EndCCEvent extends Event {

    /**
     * Built once in the static block and wrapped as unmodifiable, so the set of allowed types
     * cannot change at run time. contains scans its three entries in turn.
     */
    private static final Collection<EEventType> SUPPORTED_TYPES;

    static {
        final Collection<EEventType> types = new ArrayList<>();
        types.add(EEventType.END_CC);
        types.add(EEventType.END_CC_FEEDBACK);
        types.add(EEventType.END_CC_IMPEDANCE);
        SUPPORTED_TYPES = Collections.unmodifiableCollection(types);
    }

    private final short ccRate;
    private final short compressions;
    private final short goodCompressions;

    /**
     * Event's constructor runs first because super must be the first statement, so the type check
     * comes after it. A null type is not in the collection and is rejected too, unless Event's
     * constructor fails first. The three shorts get no range check.
     */
    public EndCCEvent(final EEventType type, final int timestamp, final short ccRate, final short compressions, final short goodCompressions) {
        super(type, timestamp);
        if (!EndCCEvent.SUPPORTED_TYPES.contains(type)) {
            throw new IllegalArgumentException("Given event type is not supported as EndCCEvent");
        }
        this.ccRate = ccRate;
        this.compressions = compressions;
        this.goodCompressions = goodCompressions;
    }

    public short getCCRate() {
        return this.ccRate;
    }

    public short getCompressions() {
        return this.compressions;
    }

    public short getGoodCompressions() {
        return this.goodCompressions;
    }

    /**
     * Reads the fields directly and reuses getEventType. For example, an END_CC_FEEDBACK event at
     * 100 shifted by 50 stays END_CC_FEEDBACK at 150.
     */
    @Override
    public Event shiftBy(final int milliseconds) {
        return new EndCCEvent(this.getEventType(), this.getTimestamp() + milliseconds, this.ccRate, this.compressions, this.goodCompressions);
    }

    /**
     * Uses multiplier 67 on the three shorts only. The event type does not enter this method
     * directly.
     */
    @Override
    public int hashCode() {
        int hash = super.hashCode();
        hash = 67 * hash + this.ccRate;
        hash = 67 * hash + this.compressions;
        hash = 67 * hash + this.goodCompressions;
        return hash;
    }

    /**
     * Returns true for the same reference. It then requires an exact class and equal rate and
     * counts, and leaves any comparison of type and timestamp to Event's equals.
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
        final EndCCEvent other = (EndCCEvent) obj;
        if (this.ccRate != other.ccRate) {
            return false;
        }
        if (this.compressions != other.compressions) {
            return false;
        }
        if (this.goodCompressions != other.goodCompressions) {
            return false;
        }
        return super.equals(obj);
    }

    @Override
    public String toString() {
        return "EndCCEvent{" + "eventType=" + this.getEventType() + ", timestamp=" + this.getTimestamp() + ", ccRate=" + this.ccRate + ", compressions=" + this.compressions + ", goodCompressions=" + this.goodCompressions + '}';
    }
    
}
