/*
 * Records one VF/VT event as an immutable Event of type VF_VT that carries a single heart rate in
 * bpm. shiftBy returns a copy with the timestamp moved, and equality and hashing combine the heart
 * rate with the base Event state.
 */
package ch.schiller.ecg.pdms.model.event.rescue;

import ch.schiller.ecg.data.event.EEventType;
import ch.schiller.ecg.data.event.Event;

/**
 * Event containing information about Ventricular Fibrillation (VF) and
 * Ventricular Tachykardia (VT)
 * 
 */
public class VFVTEvent extends Event {
    /**
     * Equals Short.MAX_VALUE, 32767, the largest value the short heartrate field can hold.
     */
    public static final short HR_NOT_AVAILABLE = 0x7FFF;
    // SCP Heartrate in bpm
    private final short heartrate;
    
    public VFVTEvent(int timestamp, short heartrate) {
        super(EEventType.VF_VT, timestamp);
        this.heartrate = heartrate;
    }

    /**
     * Returns the SCP Heartrate in bpm.
     * 
     * @return
     */
    public short getHeartrate() {
        return heartrate;
    }

    @Override
    public Event shiftBy(int milliseconds) {
        return new VFVTEvent(getTimestamp() + milliseconds, getHeartrate());
    }

    @Override
    public int hashCode() {
        int hash = super.hashCode();
        // Folds the heart rate into the base hash with multiplier 97.
        hash = 97 * hash + this.heartrate;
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
        final VFVTEvent other = (VFVTEvent) obj;
        if (this.heartrate != other.heartrate) {
            return false;
        }
        return super.equals(obj);
    }
    
    @Override
    public String toString() {
        return "VF_VT_Event{"
                + "eventType=" + getEventType()
                + ", timestamp=" + getTimestamp()
                + ", heartrate=" + heartrate + '}';
    }
}
