/*
 * Models an arrhythmia event as an immutable value holding a raw short id and a note.
 * getArrhythmia maps the id to an EArrhythmia on each call, while shiftBy, equals and hashCode
 * work from the raw id, never the mapped constant.
 */
package ch.schiller.ecg.pdms.model.event;

import ch.schiller.ecg.data.event.EEventType;
import ch.schiller.ecg.data.event.Event;

public final class ArrhythmiaEvent extends Event {
    
    /**
     * Kept as the raw value, so an id without a matching EArrhythmia constant is still stored and
     * compared unchanged.
     */
    private final short  arrhythmiaId;
    private final String note;

    public ArrhythmiaEvent(int timestamp, short arrhythmiaId, String note) {
        super(EEventType.ARRHYTHMIA, timestamp);
        this.arrhythmiaId = arrhythmiaId;
        this.note = note;
    }

    public short getArrhythmiaId() {
        return arrhythmiaId;
    }
    
    public String getNote() {
        return note;
    }

    @Override
    public ArrhythmiaEvent shiftBy(int millis) {
        return new ArrhythmiaEvent(getTimestamp() + millis, getArrhythmiaId(), getNote());
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) { return false; }
        if (getClass() != obj.getClass()) { return false; }
        final ArrhythmiaEvent other = (ArrhythmiaEvent) obj;
        if (this.arrhythmiaId != other.arrhythmiaId) { return false; }
        // A null note equals only another null note.
        if ((this.note == null) ? (other.note != null) : !this.note.equals(other.note)) { return false; }
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        int hash = super.hashCode();
        hash = 97 * hash + this.arrhythmiaId;
        hash = 97 * hash + ((this.note != null) ? this.note.hashCode() : 0);
        return hash;
    }

    @Override
    public String toString() {
        return "ArrhythmiaEvent{" + "eventType=" + getEventType() + ", timestamp=" + getTimestamp() + ","
                + "arrhythmiaId=" + arrhythmiaId + ", note=" + note + '}';
    }
    
    public EArrhythmia getArrhythmia() {
        // Unknown ids map to Undefined rather than throwing: id 6 gives Ventricular_Extrasystole,
        // id 99 gives Undefined.
        return EArrhythmia.fromId(arrhythmiaId);
    }
}
