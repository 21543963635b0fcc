package ch.schiller.ecg.pdms.model.event.spirometry;

import ch.schiller.ecg.data.event.EEventType;
import ch.schiller.ecg.data.event.Event;

import java.util.Objects;

/**
 * Event that contains device configuration settings.
 *
 */
public class SpirometryRecordConfigEvent extends Event {

    private final ESpirometryNormals normal;
    private final ESpirometryStandard standard;
    /** Ethnic correction coeff. */
    private final short ethnicCorrection;

    /**
     * Create a new instance with given timestamp, normal, standard and ethnic correction.
     *
     * @param timestamp
     * @param normal
     * @param standard
     * @param ethnicCorrection
     */
    public SpirometryRecordConfigEvent(final int timestamp, final ESpirometryNormals normal, final ESpirometryStandard standard, final short ethnicCorrection) {
        super(EEventType.SPIROMETRY_RECORD_CONFIG, timestamp);
        this.normal = normal;
        this.standard = standard;
        this.ethnicCorrection = ethnicCorrection;
    }

    /**
     * The normals for the spirometry test
     *
     * @return the normals
     */
    public ESpirometryNormals getNormal() {
        return this.normal;
    }

    /**
     * The standard for the spirometry test
     *
     * @return the standard
     */
    public ESpirometryStandard getStandard() {
        return this.standard;
    }

    /**
     * Gets the ethnic correction coeff.
     *
     * @return the ethnicCorrection
     */
    public short getEthnicCorrection() {
        return ethnicCorrection;
    }

    @Override
    public Event shiftBy(final int millis) {
        // Returns a copy with only the timestamp moved, keeping normal, standard and correction.
        return new SpirometryRecordConfigEvent(this.getTimestamp() + millis, this.getNormal(), this.getStandard(), this.getEthnicCorrection());
    }

    @Override
    public int hashCode() {
        int hash = super.hashCode();
        hash = 83 * hash + Objects.hashCode(normal);
        hash = 83 * hash + Objects.hashCode(standard);
        // The short widens to int, so negative corrections feed a negative term into the hash
        // without error.
        hash = 83 * hash + ethnicCorrection;
        return hash;
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == null) {
            return false;
        }
        // Exact class matching keeps equals symmetric with respect to subclasses.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final SpirometryRecordConfigEvent other = (SpirometryRecordConfigEvent) obj;
        if (this.normal != other.normal) {
            return false;
        }
        if (this.standard != other.standard) {
            return false;
        }
        if (this.ethnicCorrection != other.ethnicCorrection) {
            return false;
        }
        // The fields checked above decide first; the remaining fields are compared by the base
        // class.
        return super.equals(obj);
    }

    @Override
    public String toString() {
        return "SpirometryRecordConfigEvent{"
                + "eventType=" + this.getEventType()
                + ", timestamp=" + this.getTimestamp() + ","
                + " normal=" + normal
                + ", standard=" + standard
                + ", ethnicCorrection=" + ethnicCorrection
                + '}';
    }
}
