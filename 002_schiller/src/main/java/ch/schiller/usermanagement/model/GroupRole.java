package ch.schiller.usermanagement.model;

/**
 * Links a group to a role.
 */
public class GroupRole {

    private final Group group;
    private final Role role;

    /**
     * The link is fixed at construction; neither the group nor the role can be changed.
     */
    public GroupRole(Group group, Role role) {
        this.group = group;
        this.role = role;
    }

    public Role getRole() {
        return role;
    }
}
