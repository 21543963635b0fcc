/*
 * Records a spirometry guideline at an int timestamp under the SPIROMETRY_GUIDELINE event type.
 * The guideline joins the inherited fields in equality, in hashing and in the toString text, and
 * shiftBy carries it into the shifted copy.
 */
package ch.schiller.ecg.pdms.model.event.spirometry;

import ch.schiller.ecg.data.event.EEventType;
import ch.schiller.ecg.data.event.Event;

import java.util.Objects;

/**
 * Immutable event recording the guideline a spirometry was measured by.
 */
public final class SpirometryGuidelineEvent extends Event {
    private final ESpirometryGuideline guideline;

    public SpirometryGuidelineEvent(int timestamp, ESpirometryGuideline guideline) {
        super(EEventType.SPIROMETRY_GUIDELINE, timestamp);
        this.guideline = guideline;
    }

    public ESpirometryGuideline getGuideline() {
        return guideline;
    }

    @Override
    public Event shiftBy(int milliseconds) {
        // Creates a new instance whose timestamp is the old one plus the shift, so 0 shifted by
        // 250 gives 250.
        return new SpirometryGuidelineEvent(getTimestamp() + milliseconds, guideline);
    }

    @Override
    public int hashCode() {
        int hash = super.hashCode();
        // Multiplies the inherited hash by 89 before adding the guideline's hash, which is 0 when
        // the guideline is null.
        hash = 89 * hash + Objects.hashCode(this.guideline);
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
        final SpirometryGuidelineEvent other = (SpirometryGuidelineEvent) obj;
        // The guideline is compared by reference.
        if (this.guideline != other.guideline) {
            return false;
        }
        return super.equals(obj);
    }

    @Override
    public String toString() {
        return "SpirometryGuidelineEvent{" + "eventType=" + getEventType() + ", timestamp=" + getTimestamp() + ", guideline=" + guideline + '}';
    }

}
