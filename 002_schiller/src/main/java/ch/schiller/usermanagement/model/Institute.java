/*
 * Models an institute that owns a set of departments and links each added department back to
 * itself. Its identity is a random UUID string assigned in the constructor, which setId may
 * replace.
 */
package ch.schiller.usermanagement.model;

import ch.schiller.ecg.pdms.model.IUnique;

import java.util.HashSet;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

/**
 * An institute with its departments. Equality and hash use only the id.
 */
public class Institute implements IUnique {

    private String id;
    private String ident;
    private String name;

    /**
     * Because this is a HashSet and Department equality uses only the id, a department with an id
     * already in the set is not added a second time.
     */
    private final Set<Department> departments = new HashSet<>();

    public Institute() {
        id = UUID.randomUUID().toString();
    }

    @Override
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIdent() {
        return ident;
    }

    public void setIdent(String ident) {
        this.ident = ident;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Set<Department> getDepartments() {
        return departments;
    }

    /**
     * Sets the back reference of the department as well.
     */
    public void addDepartment(Department department) {
        departments.add(department);
        // Without this back reference, the department's getEntireIdent would lack the institute's
        // ident.
        department.setInstitute(this);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        return Objects.equals(this.id, ((Institute) obj).id);
    }

    @Override
    public int hashCode() {
        // Gives 265 plus the id's hash, so two instances with null ids hash alike and also compare
        // equal.
        return 53 * 5 + Objects.hashCode(this.id);
    }
}
