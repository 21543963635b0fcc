/*
 * Models a role that holds a set of permissions and sets of user and group links, and is
 * identified by a random UUID string. Permissions are added one at a time and looked up by name.
 * The link sets are handed out directly for callers to fill.
 */
package ch.schiller.usermanagement.model;

import ch.schiller.ecg.pdms.model.IUnique;

import java.util.HashSet;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

/**
 * A role with the permissions it grants and the users and groups holding it. Equality and hash use only the id.
 */
public class Role implements IUnique {

    private String id;
    private String name;
    private String description;

    /**
     * These are HashSets, and Permission equality uses only the id, so adding the same permission
     * twice keeps a single entry.
     */
    private final Set<Permission> permissions = new HashSet<>();
    private final Set<UserRole> userroles = new HashSet<>();
    private final Set<GroupRole> grouproles = new HashSet<>();

    public Role() {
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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Returns the live set, so callers can add or remove permissions directly without going
     * through addPermission.
     */
    public Set<Permission> getPermissions() {
        return permissions;
    }

    public void addPermission(Permission permission) {
        permissions.add(permission);
    }

    /**
     * @return true if one of the role's permissions has the given name
     */
    public boolean containsPermission(String name) {
        // Scans the permissions one by one and compares names; a null name matches a permission
        // whose name is null, and an empty set gives false.
        for (Permission permission : permissions) {
            if (Objects.equals(permission.getName(), name)) {
                return true;
            }
        }
        return false;
    }

    public Set<UserRole> getUserroles() {
        return userroles;
    }

    public Set<GroupRole> getGrouproles() {
        return grouproles;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        return Objects.equals(this.id, ((Role) obj).id);
    }

    @Override
    public int hashCode() {
        // The hash uses only the id, so it stays stable while the role's sets change.
        return 53 * 5 + Objects.hashCode(this.id);
    }
}
