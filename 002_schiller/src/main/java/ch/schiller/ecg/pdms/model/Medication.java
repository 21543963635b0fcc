/*
 * Holds one medication entry of a recording, made up of medicine, dosis, periodicity and comment
 * strings plus a link to the owning recording. As with Interpretation, equals and hashCode use the
 * id alone, while equalsFull also compares the four text fields. clone copies the fields but
 * clears the recording link. The nested comparator orders entries by medicine name.
 */
package ch.schiller.ecg.pdms.model;

import ch.schiller.commons.ICloneable;

import java.io.Serializable;
import java.util.Comparator;
import java.util.Objects;
import java.util.UUID;

public class Medication implements IUnique, ICloneable<Medication> {

    public static final String DIGITALIS = "Digitalis";

    /**
     * Each new instance gets a random UUID string, and it is the only input to equals and
     * hashCode.
     */
    private String id = UUID.randomUUID().toString();
    private String medicine;
    private String dosis;
    private String periodicity;
    private String comment;

    private Recording recording;

    public Medication() {
        // do nothing
    }

    @Override
    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMedicine() {
        return this.medicine;
    }

    public void setMedicine(String medicine) {
        this.medicine = medicine;
    }

    public String getDosis() {
        return this.dosis;
    }

    public void setDosis(String dosis) {
        this.dosis = dosis;
    }

    public String getPeriodicity() {
        return this.periodicity;
    }

    public void setPeriodicity(String periodicity) {
        this.periodicity = periodicity;
    }

    public String getComment() {
        return this.comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public Recording getRecording() {
        return this.recording;
    }

    public void setRecording(Recording recording) {
        this.recording = recording;
    }

    /**
     * The recording is left out of the text, so the string shows only the entry's own fields.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("Medication{");
        builder.append("comment=").append(this.comment);
        builder.append(",dosis=").append(this.dosis);
        builder.append(",id=").append(this.id);
        builder.append(",medicine=").append(this.medicine);
        builder.append(",periodicity=").append(this.periodicity);
        builder.append('}');
        return builder.toString();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (this.getClass() != obj.getClass()) {
            return false;
        }
        final Medication other = (Medication) obj;
        if (!Objects.equals(this.id, other.id)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int hash = 7;
        hash = 59 * hash + Objects.hashCode(this.id);
        return hash;
    }

    /**
     * Calls equals first, so a null argument or a different id returns false. The recording is not
     * compared, so two entries attached to different recordings can still match.
     */
    public boolean equalsFull(Medication other) {
        if (!equals(other)) {
            return false;
        }
        if (!Objects.equals(this.medicine, other.medicine)) {
            return false;
        }
        if (!Objects.equals(this.dosis, other.dosis)) {
            return false;
        }
        if (!Objects.equals(this.periodicity, other.periodicity)) {
            return false;
        }
        if (!Objects.equals(this.comment, other.comment)) {
            return false;
        }
        return true;
    }

    /**
     * The field copy from Object.clone keeps the id and shares the immutable strings, so the clone
     * equals the original. Only the recording link is cleared.
     */
    @Override
    public Medication clone() {
        try {
            final Medication copy = (Medication) super.clone();
            copy.recording = null;
            return copy;
        } catch (CloneNotSupportedException ex) {
            throw new UnsupportedOperationException(ex);
        }
    }

    /**
     * Orders by medicine using String.compareTo, which is case-sensitive ("Zinc" sorts before
     * "aspirin"). Serializable lets it be stored with serializable sorted collections.
     */
    public static class MedicationComparator implements Comparator<Medication>, Serializable {

        @Override
        public int compare(Medication med1, Medication med2) {
            // A null medication fails here with an explicit message. A null medicine name still
            // throws from compareTo, whether on the first or the second argument.
            if (med1 == null || med2 == null) {
                throw new NullPointerException("MedicationComparator does not support null values!");
            }
            return med1.getMedicine().compareTo(med2.getMedicine());
        }

    }
}
