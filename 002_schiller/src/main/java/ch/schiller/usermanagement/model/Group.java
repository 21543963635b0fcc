/*
 * Models a named group that links to roles and departments through GroupRole and GroupDepartment
 * objects kept in two sets. addRole and addDepartment create a link and add it to both the group
 * and the other side, so both ends stay in step, and the lookup methods scan these link sets.
 * Identity rests on the id alone, a random UUID unless set.
 */
package ch.schiller.usermanagement.model;

import ch.schiller.ecg.pdms.model.IUnique;

import java.util.HashSet;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

public class Group implements IUnique{

    private String id;

    private String name;

    private String description;

    /**
     * Link objects, not roles; getRoles derives the roles from them.
     */
    private Set<GroupRole> grouproles;

    private Set<GroupDepartment> groupdepartments;

    public Group() {
        this.id = UUID.randomUUID().toString();
        this.grouproles = new HashSet<>();
        this.groupdepartments = new HashSet<>();
    }

    public Group(String name) {
        this();
        this.name = name;
    }

    @Override
    public String getId() {
        return id;
    }

    /**
     * Changing the id changes equals and hashCode, so a group already held in a hash set or map
     * can no longer be found there.
     */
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

    public Set<GroupRole> getGrouproles() {
        return grouproles;
    }

    /**
     * Replaces the set outright; links already on the Role side are left as they are.
     */
    public void setGrouproles(Set<GroupRole> grouproles) {
        this.grouproles = grouproles;
    }

    public Set<GroupDepartment> getGroupdepartments() {
        return groupdepartments;
    }

    public void setGroupdepartments(Set<GroupDepartment> groupdepartments) {
        this.groupdepartments = groupdepartments;
    }
    
    /**
     * Builds a fresh set each call, so changing it does not affect the group's links.
     */
    public Set<Role> getRoles() {
        Set<Role> roles = new HashSet<>();
        for (GroupRole groupRole : grouproles) {
            roles.add(groupRole.getRole());
        }
        return roles;
    }
    
     public Set<Department> getDepartments() {
        Set<Department> departments = new HashSet<>();
        for (GroupDepartment groupDepartment : groupdepartments) {
            departments.add(groupDepartment.getDepartment());
        }
        return departments;
    }

    /**
     * Makes no check for an existing link to the same role; the new GroupRole is added to the
     * role's set and then to this group's set.
     */
    public GroupRole addRole(Role role) {
        GroupRole groupRole = new GroupRole(this, role);
        role.getGrouproles().add(groupRole);
        grouproles.add(groupRole);
        return groupRole;
    }
    
    public GroupDepartment addDepartment(Department department) {
        GroupDepartment groupDepartment = new GroupDepartment(this, department);
        department.getGroupdepartments().add(groupDepartment);
        groupdepartments.add(groupDepartment);
        return groupDepartment;
    }

    /**
     * Linear scan over the links using Role.equals; an empty set gives false.
     */
    public boolean containsRole(Role role) {
        for (GroupRole groupRole : grouproles) {
            if (groupRole.getRole().equals(role)) {
                return true;
            }
        }
        return false;
    }
    
    public boolean containsDepartment(Department department) {
        for (GroupDepartment groupDepartment : groupdepartments) {
            if (groupDepartment.getDepartment().equals(department)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the first link whose role equals the argument, or null when none does.
     */
    public GroupRole getGroupRole(Role role) {
        for (GroupRole groupRole : grouproles) {
            if (groupRole.getRole().equals(role)) {
                return groupRole;
            }
        }
        return null;
    }

    public GroupDepartment getGroupDepartment(Department department) {
        for (GroupDepartment groupDepartment : groupdepartments) {
            if (groupDepartment.getDepartment().equals(department)) {
                return groupDepartment;
            }
        }
        return null;
    }

    @Override
    public int hashCode() {
        // Only the id feeds the hash, matching equals; with a null id the result is 17 * 7 = 119.
        int hash = 7;
        hash = 17 * hash + Objects.hashCode(this.id);
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        // getClass rather than instanceof, so a subclass instance is never equal to a plain Group.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final Group other = (Group) obj;
        if (!Objects.equals(this.id, other.id)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "Group{" + "id=" + id + ", name=" + name + ", description=" + description + ", grouproles=" + grouproles + ", groupdepartments=" + groupdepartments +'}';
    }

}
