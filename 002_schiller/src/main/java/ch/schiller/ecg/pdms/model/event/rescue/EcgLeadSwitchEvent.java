/*
 * An immutable event of type ECG_LEAD_SWITCH that records the lead in use at a timestamp. The lead
 * is its only payload. shiftBy copies it unchanged, and equals and hashCode fold it in on top of
 * Event's own.
 */
package ch.schiller.ecg.pdms.model.event.rescue;

import ch.schiller.ecg.data.event.EEventType;
import ch.schiller.ecg.data.event.Event;
import ch.schiller.ecg.pdms.model.event.rescue.enums.EEcgLead;

import java.util.Objects;

public class EcgLeadSwitchEvent extends Event {

    private final EEcgLead lead;

    public EcgLeadSwitchEvent(final int timestamp, final EEcgLead lead) {
        super(EEventType.ECG_LEAD_SWITCH, timestamp);
        this.lead = lead;
    }

    public EEcgLead getLead() {
        return this.lead;
    }

    /**
     * For example, an event at 2000 shifted by 40 gives a new event at 2040 with the same lead.
     */
    @Override
    public Event shiftBy(final int milliseconds) {
        return new EcgLeadSwitchEvent(this.getTimestamp() + milliseconds, this.getLead());
    }

    /**
     * Computes 97 times Event's hash plus the lead's hash, or plus 0 when the lead is null.
     */
    @Override
    public int hashCode() {
        int hash = super.hashCode();
        hash = 97 * hash + Objects.hashCode(this.lead);
        return hash;
    }

    /**
     * Requires an exact class match, so subclasses never compare equal. The lead compares by enum
     * identity.
     */
    @Override
    public boolean equals(final Object obj) {
        if (obj == null) {
            return false;
        }
        if (this.getClass() != obj.getClass()) {
            return false;
        }
        final EcgLeadSwitchEvent other = (EcgLeadSwitchEvent) obj;
        if (this.lead != other.lead) {
            return false;
        }
        return super.equals(obj);
    }

    @Override
    public String toString() {
        return "EcgLeadSwitchEvent{" + "eventType=" + this.getEventType() + ", timestamp=" + this.getTimestamp() + ", lead=" + this.lead + '}';
    }
    
}
