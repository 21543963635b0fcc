/*
 * Names one permission and is identified by a random UUID string from the constructor. The name
 * plays no part in equality, so two permissions with the same name but different ids are distinct.
 */
package ch.schiller.usermanagement.model;

import ch.schiller.ecg.pdms.model.IUnique;

import java.util.Objects;
import java.util.UUID;

/**
 * A permission that a role grants, by name. Equality and hash use only the id.
 */
public class Permission implements IUnique {

    private String id;
    private String name;

    public Permission() {
        id = UUID.randomUUID().toString();
    }

    @Override
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        return Objects.equals(this.id, ((Permission) obj).id);
    }

    @Override
    public int hashCode() {
        // Uses the same scheme of 265 plus the id's hash as the other id-keyed model classes, so
        // equal ids always land in the same hash bucket.
        return 53 * 5 + Objects.hashCode(this.id);
    }
}
