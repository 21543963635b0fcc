/*
 * Holds a group and a department fixed at construction; only the department can be read back.
 */
package ch.schiller.usermanagement.model;

/**
 * Links a group to a department.
 */
public class GroupDepartment {

    private final Group group;
    private final Department department;

    public GroupDepartment(Group group, Department department) {
        this.group = group;
        this.department = department;
    }

    public Department getDepartment() {
        return department;
    }
}
