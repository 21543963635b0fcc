package ch.schiller.usermanagement.model;

import ch.schiller.ecg.pdms.model.IUnique;

import java.util.HashSet;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

/**
 * A department of an institute with the users and groups linked to it. Equality and hash use only the id.
 */
public class Department implements IUnique {

    private String id;
    private String ident;
    private String name;
    private Institute institute;

    /**
     * Both sets start empty, are never replaced, and are handed out as they are by their getters.
     */
    private final Set<UserDepartment> userdepartments = new HashSet<>();
    private final Set<GroupDepartment> groupdepartments = new HashSet<>();

    public Department() {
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

    public Institute getInstitute() {
        return institute;
    }

    /**
     * The department is not added to the institute's set here; Institute.addDepartment does both.
     */
    public void setInstitute(Institute institute) {
        this.institute = institute;
    }

    /**
     * The department's ident followed by its institute's, separated by a dot, e.g. "cardio.clinic";
     * the department's ident alone without an institute.
     */
    public String getEntireIdent() {
        // Concatenating a null ident prints "null". A null ident with institute "clinic" gives
        // "null.clinic", and a null institute ident gives "cardio.null".
        return institute != null ? ident + '.' + institute.getIdent() : ident;
    }

    public Set<UserDepartment> getUserdepartments() {
        return userdepartments;
    }

    public Set<GroupDepartment> getGroupdepartments() {
        return groupdepartments;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        // Only the id is compared; two departments with the same ident but different ids are not
        // equal.
        return Objects.equals(this.id, ((Department) obj).id);
    }

    @Override
    public int hashCode() {
        // The hash uses only the id, so changing the id of a department held in a hash set leaves
        // it under its old hash.
        return 53 * 5 + Objects.hashCode(this.id);
    }
}
