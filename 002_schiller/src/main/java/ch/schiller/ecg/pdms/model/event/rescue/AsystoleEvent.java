/*
 * Immutable asystole event holding a heart rate and high and low limits as shorts. shiftBy copies
 * all three values to a moved timestamp. Equality requires all three fields to match plus Event's
 * own check. The hash mixes them in a fixed order, so any change to the fields must update the
 * constructor, shiftBy, hashCode, equals and toString together.
 */
package ch.schiller.ecg.pdms.model.event.rescue;

import ch.schiller.ecg.data.event.EEventType;
import ch.schiller.ecg.data.event.Event;

public class AsystoleEvent extends Event {
    private final short heartrate;
    private final short limitHigh;
    private final short limitLow;

    public AsystoleEvent(int timestamp, short heartrate, short limitHigh, short limitLow) {
        super(EEventType.ASYSTOLE, timestamp);
        this.heartrate = heartrate;
        this.limitHigh = limitHigh;
        this.limitLow = limitLow;
    }

    public short getHeartrate() {
        return heartrate;
    }

    public short getLimitHigh() {
        return limitHigh;
    }

    public short getLimitLow() {
        return limitLow;
    }

    @Override
    public Event shiftBy(int milliseconds) {
        // Arguments follow the constructor order, high limit before low. Swapping them would
        // silently exchange the limits in the copy.
        return new AsystoleEvent(getTimestamp() + milliseconds, getHeartrate(), getLimitHigh(), getLimitLow());
    }

    @Override
    public int hashCode() {
        int hash = super.hashCode();
        // Each field folds into the running value: super hash 1, rate 10, high 20 and low 5 give
        // 107, then 10399, then 1008708.
        hash = 97 * hash + this.heartrate;
        hash = 97 * hash + this.limitHigh;
        hash = 97 * hash + this.limitLow;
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
        final AsystoleEvent other = (AsystoleEvent) obj;
        // Fields are compared before super.equals, so a mismatch returns without calling the base
        // comparison.
        if (this.heartrate != other.heartrate) {
            return false;
        }
        if (this.limitHigh != other.limitHigh) {
            return false;
        }
        if (this.limitLow != other.limitLow) {
            return false;
        }
        return super.equals(obj);
    }

    @Override
    public String toString() {
        return "AsystoleEvent{" + "eventType=" + getEventType() + ", timestamp=" + getTimestamp() + ", heartrate=" + heartrate + ", limitHigh=" + limitHigh + ", limitLow=" + limitLow + '}';
    }

}
