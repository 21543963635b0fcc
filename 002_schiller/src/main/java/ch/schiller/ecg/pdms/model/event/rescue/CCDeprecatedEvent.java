/*
 * Immutable chest-compression event tagged CC_DEPRECATED, holding rate, depth and recoil. It has
 * the same shape as CCEvent minus the advice field. shiftBy copies all three values to a moved
 * timestamp, and equals and hashCode cover them on top of Event's state. Because equals compares
 * exact classes, an instance never equals a CCEvent with the same values.
 */
package ch.schiller.ecg.pdms.model.event.rescue;

import ch.schiller.ecg.data.event.EEventType;
import ch.schiller.ecg.data.event.Event;
import ch.schiller.ecg.pdms.model.event.rescue.enums.ECCRecoil;

import java.util.Objects;

/**
 * Code that uses this type gets compiler deprecation warnings.
 */
@Deprecated
public final class CCDeprecatedEvent extends Event {
    private final short compressionRate;
    private final short compressionDepth;
    private final ECCRecoil recoil;

    public CCDeprecatedEvent(int timestamp, short compressionRate, short compressionDepth, ECCRecoil recoil) {
        super(EEventType.CC_DEPRECATED, timestamp);
        this.compressionRate = compressionRate;
        this.compressionDepth = compressionDepth;
        this.recoil = recoil;
    }

    @Override
    public Event shiftBy(int milliseconds) {
        // The fields are read directly rather than through the getters. The result matches as long
        // as the getters stay plain accessors.
        return new CCDeprecatedEvent(getTimestamp() + milliseconds, compressionRate, compressionDepth, recoil);
    }

    public short getCompressionRate() {
        return compressionRate;
    }

    public short getCompressionDepth() {
        return compressionDepth;
    }

    public ECCRecoil getRecoil() {
        return recoil;
    }

    @Override
    public int hashCode() {
        int hash = super.hashCode();
        // Super hash 1, rate 100, depth 50 and null recoil give 143, then 6199, then 266557.
        hash = 43 * hash + compressionRate;
        hash = 43 * hash + compressionDepth;
        hash = 43 * hash + Objects.hashCode(recoil);
        return hash;
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        // The cast is safe only because the exact class was checked just before.
        final CCDeprecatedEvent other = (CCDeprecatedEvent) obj;
        if (this.compressionRate != other.compressionRate) {
            return false;
        }
        if (this.compressionDepth != other.compressionDepth) {
            return false;
        }
        if (this.recoil != other.recoil) {
            return false;
        }
        return super.equals(obj);
    }

    @Override
    public String toString() {
        // Logs show the label CCEventDeprecated, not the class name, so searches must use that
        // string.
        return "CCEventDeprecated{" + "eventType=" + getEventType() + ", timestamp=" + getTimestamp() + ", compressionRate=" + compressionRate + ", compressionDepth=" + compressionDepth + ", recoil=" + recoil + '}';
    }

}
