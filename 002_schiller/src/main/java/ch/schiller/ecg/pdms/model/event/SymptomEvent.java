/*
 * Immutable SYMPTOM event that adds a symptom type, a short intensity level and a free-text
 * description to the base event timestamp. shiftBy builds a fresh copy with a moved timestamp, and
 * equals and hashCode both take in all three fields along with the inherited state.
 */
package ch.schiller.ecg.pdms.model.event;

import ch.schiller.ecg.data.event.EEventType;
import ch.schiller.ecg.data.event.Event;

import java.util.Objects;

public class SymptomEvent extends Event {

    private final ESymptomType symptomType;
    private final short levelOfIntensity;
    private final String description;

    public SymptomEvent(int timestamp, ESymptomType symptomType, short levelOfIntensity, String description) {
        super(EEventType.SYMPTOM, timestamp);
        this.symptomType = symptomType;
        this.levelOfIntensity = levelOfIntensity;
        this.description = description;
    }

    public ESymptomType getSymptomType() {
        return symptomType;
    }

    public short getLevelOfIntensity() {
        return levelOfIntensity;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public SymptomEvent shiftBy(int millis) {
        // Returns a new instance rather than changing this one; the int timestamp addition wraps
        // on overflow.
        return new SymptomEvent(getTimestamp() + millis, getSymptomType(), getLevelOfIntensity(), getDescription());
    }

    @Override
    public int hashCode() {
        // Uses multiplier 59 over the parent hash, and the short level is widened to int. For
        // example, with parent hash 0, null type and description and level 3, the result is 59*3 =
        // 177.
        int hash = super.hashCode();
        hash = 59 * hash + Objects.hashCode(this.symptomType);
        hash = 59 * hash + this.levelOfIntensity;
        hash = 59 * hash + Objects.hashCode(this.description);
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null)
            return false;
        // An exact class match means an instance of a subclass never equals a plain SymptomEvent,
        // which keeps equals symmetric.
        if (getClass() != obj.getClass())
            return false;
        final SymptomEvent other = (SymptomEvent)obj;
        if (this.symptomType != other.symptomType)
            return false;
        if (this.levelOfIntensity != other.levelOfIntensity)
            return false;
        if (!Objects.equals(this.description, other.description))
            return false;
        return super.equals(obj);
    }

    @Override
    public String toString() {
        return "SymptomEvent{" +
                "eventType=" + getEventType() +
                ", timestamp=" + getTimestamp() +
                ",symptomType=" + symptomType.name() +
                ", levelOfIntensity=" + levelOfIntensity +
                ", description=" + description +
                '}';
    }
}
