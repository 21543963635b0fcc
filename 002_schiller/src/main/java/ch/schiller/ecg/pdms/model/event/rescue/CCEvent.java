/*
 * Immutable chest-compression event tagged CC, holding rate, depth, recoil and advice. shiftBy
 * returns a copy at a moved timestamp with the same four values. equals and hashCode extend
 * Event's over all four fields in declaration order. Adding a field means updating the
 * constructor, shiftBy, hashCode, equals and toString together, or copies and set lookups drift
 * apart.
 */
package ch.schiller.ecg.pdms.model.event.rescue;

import ch.schiller.ecg.data.event.EEventType;
import ch.schiller.ecg.data.event.Event;
import ch.schiller.ecg.pdms.model.event.rescue.enums.ECCAdvice;
import ch.schiller.ecg.pdms.model.event.rescue.enums.ECCRecoil;

import java.util.Objects;

public final class CCEvent extends Event {
    private final short compressionRate;
    private final short compressionDepth;
    private final ECCRecoil recoil;
    private final ECCAdvice advice;

    public CCEvent(int timestamp, short compressionRate, short compressionDepth, ECCRecoil recoil, ECCAdvice advice) {
        super(EEventType.CC, timestamp);
        this.compressionRate = compressionRate;
        this.compressionDepth = compressionDepth;
        this.recoil = recoil;
        this.advice = advice;
    }

    @Override
    public Event shiftBy(int milliseconds) {
        // The fields are read directly, and the enum references are shared safely because enum
        // constants are singletons.
        return new CCEvent(getTimestamp() + milliseconds, compressionRate, compressionDepth, recoil, advice);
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

    public ECCAdvice getAdvice() {
        return advice;
    }

    @Override
    public int hashCode() {
        int hash = super.hashCode();
        // The multiplier is 17: super hash 1, rate 100, depth 50, then null recoil and null advice
        // give 117, 2039, 34663 and 589271.
        hash = 17 * hash + this.compressionRate;
        hash = 17 * hash + this.compressionDepth;
        hash = 17 * hash + Objects.hashCode(this.recoil);
        hash = 17 * hash + Objects.hashCode(this.advice);
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        // Comparing an event with itself returns at once, without the field or base checks.
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        // The cast relies on the exact class check just above.
        final CCEvent other = (CCEvent) obj;
        if (this.compressionRate != other.compressionRate) {
            return false;
        }
        if (this.compressionDepth != other.compressionDepth) {
            return false;
        }
        if (this.recoil != other.recoil) {
            return false;
        }
        if (this.advice != other.advice) {
            return false;
        }
        // super.equals runs last, so it sees only events whose four compression fields already
        // match.
        return super.equals(obj);
    }

    @Override
    public String toString() {
        return "CCEvent{" + "eventType=" + getEventType() + ", timestamp=" + getTimestamp() + ", compressionRate=" + compressionRate + ", compressionDepth=" + compressionDepth + ", recoil=" + recoil + ", advice=" + advice + '}';
    }

}
