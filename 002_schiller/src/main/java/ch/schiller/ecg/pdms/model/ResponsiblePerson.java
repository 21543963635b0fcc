/*
 * Names a physician or technician together with a department and an institute, all plain strings.
 * It offers two separate checks: isEmpty looks only at whether each field is blank, while equals
 * and hashCode compare the exact values of all three. Two persons that are both empty can
 * therefore still be unequal when their blank strings differ. clone copies the three string
 * references, which is enough because strings cannot change.
 */
package ch.schiller.ecg.pdms.model;

import ch.schiller.commons.ICloneable;
import ch.schiller.commons.Strings;

import java.util.Objects;

/**
 * A physician or technician by name, department and institute. Equality compares all three.
 */
public class ResponsiblePerson implements ICloneable<ResponsiblePerson> {

    private String name;
    private String department;
    private String institute;

    /**
     * Leaves all three fields null.
     */
    public ResponsiblePerson() {
    }

    /**
     * Sets only the name; department and institute stay null.
     */
    public ResponsiblePerson(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public String getInstitute() {
        return institute;
    }

    public void setInstitute(String institute) {
        this.institute = institute;
    }

    /**
     * @return true if name, department and institute are all blank
     */
    public boolean isEmpty() {
        // All three fields must be blank; a person with only an institute set is not empty.
        return Strings.isBlank(name) && Strings.isBlank(department) && Strings.isBlank(institute);
    }

    @Override
    public ResponsiblePerson clone() {
        try {
            return (ResponsiblePerson) super.clone();
        } catch (CloneNotSupportedException ex) {
            throw new UnsupportedOperationException(ex);
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        final ResponsiblePerson other = (ResponsiblePerson) obj;
        // Each field goes through Objects.equals, so null matches null but not an empty string.
        return Objects.equals(name, other.name) && Objects.equals(department, other.department) && Objects.equals(institute, other.institute);
    }

    @Override
    public int hashCode() {
        // Built from the same three fields as equals, so equal persons hash alike.
        return Objects.hash(name, department, institute);
    }

    @Override
    public String toString() {
        return "ResponsiblePerson{name=" + name + ",department=" + department + ",institute=" + institute + '}';
    }
}
