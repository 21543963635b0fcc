package ch.schiller.ecg.pdms.model.event.saecg;

import ch.schiller.ecg.data.event.EEventType;
import ch.schiller.ecg.data.event.Event;

/**
 * Contains all SA ECG export part configuration, i.e. the masterlead and the polarity.
 *
 */
public class SaRecordConfigEvent extends Event {

    private final ESaMasterlead masterlead;
    private final ESaPolarity polarity;

    /**
     * Create a new instance with given the timestamp, masterlead and polarity.
     *
     * @param timestamp
     * @param masterlead
     * @param polarity
     */
    public SaRecordConfigEvent(final int timestamp, final ESaMasterlead masterlead, final ESaPolarity polarity) {
        super(EEventType.SA_RECORD_CONFIG, timestamp);
        this.masterlead = masterlead;
        this.polarity = polarity;
    }

    /**
     * The masterlead of this configuration
     *
     * @return the masterlead
     */
    public ESaMasterlead getMasterlead() {
        return this.masterlead;
    }

    /**
     * The polarity of this configuration
     *
     * @return the polarity
     */
    public ESaPolarity getPolarity() {
        return this.polarity;
    }

    /**
     * Returns a new instance rather than mutating this one; masterlead and polarity are carried
     * over unchanged and only the timestamp moves.
     */
    @Override
    public Event shiftBy(int millis) {
        return new SaRecordConfigEvent(this.getTimestamp() + millis, this.getMasterlead(), this.getPolarity());
    }

    @Override
    public int hashCode() {
        int hash = super.hashCode();
        // Null-tolerant hashing keeps hashCode consistent with equals, which compares these enum
        // fields by reference and so also treats two nulls as equal.
        hash = 89 * hash + (this.masterlead != null ? this.masterlead.hashCode() : 0);
        hash = 89 * hash + (this.polarity != null ? this.polarity.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == null) {
            return false;
        }
        // Exact class comparison means a subclass instance never equals this class, keeping equals
        // symmetric.
        if (this.getClass() != obj.getClass()) {
            return false;
        }
        final SaRecordConfigEvent other = (SaRecordConfigEvent) obj;
        if (this.masterlead != other.masterlead) {
            return false;
        }
        if (this.polarity != other.polarity) {
            return false;
        }
        // The base comparison runs last, after the cheap enum checks, and decides on event type
        // and timestamp.
        return super.equals(obj);
    }

    @Override
    public String toString() {
        return "SaRecordConfigEvent{"
                + "eventType=" + this.getEventType()
                + ", timestamp=" + this.getTimestamp() + ","
                + "masterlead=" + masterlead
                + ", polarity=" + polarity
                + '}';
    }
}
