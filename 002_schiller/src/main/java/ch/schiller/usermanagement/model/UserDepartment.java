package ch.schiller.usermanagement.model;

/**
 * Links a user to a department and tells whether it is the user's master department.
 */
public class UserDepartment {

    /**
     * The user is kept with the link, but only the department and the master flag can be read back
     * here.
     */
    private final User user;
    private final Department department;
    private final boolean master;

    /**
     * No argument is checked, so a null department is stored and returned as given.
     */
    public UserDepartment(User user, Department department, boolean master) {
        this.user = user;
        this.department = department;
        this.master = master;
    }

    public Department getDepartment() {
        return department;
    }

    public boolean isMaster() {
        return master;
    }
}
