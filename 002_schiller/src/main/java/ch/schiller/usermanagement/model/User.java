/*
 * Models a user account with credentials, contact data, state, realm and a last-login time, plus
 * links to departments and roles held as UserDepartment and UserRole objects. Either kind of link
 * may be flagged master, and getMasterDepartment and getMasterRole return the first flagged link
 * found. Permission checks run through the linked roles, and identity rests on the id alone, a
 * random UUID unless set.
 */
package ch.schiller.usermanagement.model;

import ch.schiller.ecg.pdms.model.IUnique;

import java.time.ZonedDateTime;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

public class User implements IUnique {

    private String id;

    private String username;

    private String password;

    private String userinfo;

    private String email;

    private ZonedDateTime lastLogin;

    /**
     * New accounts start Enabled with an Undefined realm until changed.
     */
    private EUserState userState = EUserState.Enabled;

    private ERealmType realmType = ERealmType.Undefined;

    private Set<UserDepartment> userdepartments;

    private Set<UserRole> userroles;

    
    public User() {
        this.id = UUID.randomUUID().toString();
        this.userdepartments = new HashSet<>();
        this.userroles = new HashSet<>();
    }

    /**
     * Chains to the no-argument constructor first, so the id and both link sets exist before the
     * other fields are set.
     */
    public User(ERealmType realmType, String username, String password) {
        this();
        this.realmType = realmType;
        this.username = username;
        this.password = password;
    }

    @Override
    public String getId() {
        return id;
    }

    /**
     * Changing the id changes equals and hashCode, so a user already held in a hash set or map can
     * no longer be found there.
     */
    public void setId(String id) {
        this.id = id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getUserinfo() {
        return userinfo;
    }

    public void setUserinfo(String userinfo) {
        this.userinfo = userinfo;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public ZonedDateTime getLastLogin() {
        return lastLogin;
    }

    public void setLastLogin(ZonedDateTime lastLogin) {
        this.lastLogin = lastLogin;
    }

    public void updateLastLogin() {
        // Stamps the current time in the system default time zone.
        this.lastLogin = ZonedDateTime.now();
    }

    public EUserState getUserState() {
        return userState;
    }

    public void setUserState(EUserState userState) {
        this.userState = userState;
    }

    public ERealmType getRealmType() {
        return realmType;
    }

    public void setRealmType(ERealmType realmType) {
        this.realmType = realmType;
    }

    /**
     * Appends @ and the master department's getEntireIdent value when a master exists: username
     * nurse1 with ident ward3 gives nurse1@ward3; with no master link the bare username is
     * returned.
     */
    public String getAbsoluteUsername() {
        Department department = this.getMasterDepartment();
        if (department != null) {
            return this.username + '@' + department.getEntireIdent();
        } else {
            return this.username;
        }
    }


    public Set<UserDepartment> getUserdepartments() {
        return userdepartments;
    }

    public void setUserdepartments(Set<UserDepartment> userdepartments) {
        this.userdepartments = userdepartments;
    }

    public Set<Department> getDepartments() {
        Set<Department> departments = new HashSet<>();
        for (UserDepartment userDepartment : userdepartments) {
            departments.add(userDepartment.getDepartment());
        }
        return departments;
    }

    /**
     * Returns the department of the first master link met in HashSet order; if several links are
     * flagged, which one wins is not fixed, and none gives null.
     */
    public Department getMasterDepartment() {
        for (UserDepartment userDepartment : userdepartments) {
            if (userDepartment.isMaster()) {
                return userDepartment.getDepartment();
            }
        }
        return null;
    }

    /**
     * Other links keep their master flags, so calling this with true twice leaves two masters; the
     * link goes into the department's set and this user's set.
     */
    public UserDepartment addDepartment(Department department, boolean master) {
        UserDepartment userDepartment = new UserDepartment(this, department, master);
        department.getUserdepartments().add(userDepartment);
        userdepartments.add(userDepartment);
        return userDepartment;
    }

    public boolean containsDepartment(Department department) {
        for (UserDepartment userDepartment : userdepartments) {
            if (userDepartment.getDepartment().equals(department)) {
                return true;
            }
        }
        return false;
    }

    public UserDepartment getUserDepartment(Department department) {
        for (UserDepartment userDepartment : userdepartments) {
            if (userDepartment.getDepartment().equals(department)) {
                return userDepartment;
            }
        }
        return null;
    }

    public Set<UserRole> getUserroles() {
        return userroles;
    }
    
    /**
     * Swaps in a new empty set; the old set object and the links held by each Role are left
     * untouched.
     */
    public void resetUserroles() {
        userroles = new HashSet<>();
    }

    public void setUserroles(Set<UserRole> userroles) {
        this.userroles = userroles;
    }

    public Set<Role> getRoles() {
        Set<Role> roles = new HashSet<>();
        for (UserRole userRole : userroles) {
            roles.add(userRole.getRole());
        }
        return roles;
    }

    /**
     * Two roles with the same name yield one entry, since names are gathered into a set.
     */
    public Set<String> getRoleNames() {
        Set<Role> roles = this.getRoles();
        Set<String> roleNameList = new HashSet<>();
        for (Role role : roles) {
            roleNameList.add(role.getName());
        }
        return roleNameList;
    }
    
    /**
     * Same rule as getMasterDepartment: first flagged link in iteration order, or null.
     */
    public Role getMasterRole() {
        for (UserRole userRole : userroles) {
            if (userRole.isMaster()) {
                return userRole.getRole();
            }
        }
        return null;
    }
    
    public UserRole addRole(Role role, boolean master) {
        UserRole userRole = new UserRole(this, role, master);
        role.getUserroles().add(userRole);
        userroles.add(userRole);
        return userRole;
    }

    public boolean containsRole(Role role) {
        for (UserRole userRole : userroles) {
            if (userRole.getRole().equals(role)) {
                return true;
            }
        }
        return false;
    }

    public UserRole getUserRole(Role role) {
        for (UserRole userRole : userroles) {
            if (userRole.getRole().equals(role)) {
                return userRole;
            }
        }
        return null;
    }

    /**
     * True as soon as any linked role reports the permission through containsPermission; the
     * master flag plays no part, and a user with no roles gets false.
     */
    public boolean hasPermission(String name) {
        for (UserRole userRole : userroles) {
            if (userRole.getRole().containsPermission(name)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Only the id feeds the hash, matching equals; with a null id the result is 23 * 7 = 161.
        int hash = 7;
        hash = 23 * hash + Objects.hashCode(this.id);
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        // getClass rather than instanceof, so a subclass instance is never equal to a plain User.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final User other = (User) obj;
        if (!Objects.equals(this.id, other.id)) {
            return false;
        }
        return true;
    }

}
