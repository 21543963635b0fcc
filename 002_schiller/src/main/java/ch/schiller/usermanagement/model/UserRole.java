package ch.schiller.usermanagement.model;

/**
 * Links a user to a role and tells whether it is the user's master role.
 */
public class UserRole {

    private final User user;
    private final Role role;
    private final boolean master;

    /**
     * No argument is checked, so a null role is stored and returned by getRole as given.
     */
    public UserRole(User user, Role role, boolean master) {
        this.user = user;
        this.role = role;
        this.master = master;
    }

    public Role getRole() {
        return role;
    }

    public boolean isMaster() {
        return master;
    }
}
