package ch.schiller.ecg.pdms.model.measurement;

import ch.schiller.ecg.pdms.model.ERecordingType;

import java.util.UUID;

/**
 * Base of the measurement values stored with a recording, one subclass per recording type.
 */
public abstract class AbstractMeasurement implements Cloneable {

    /**
     * Each instance gets a fresh random id when it is created.
     */
    private String id = UUID.randomUUID().toString();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public abstract ERecordingType getRecordingType();

    /**
     * A field by field copy of the same runtime class.
     */
    @Override
    public AbstractMeasurement clone() {
        try {
            // The copy has the same id as the original, and any objects it refers to are shared.
            return (AbstractMeasurement) super.clone();
        } catch (CloneNotSupportedException ex) {
            // Not reached from this class, since it implements Cloneable.
            throw new UnsupportedOperationException(ex);
        }
    }
}
