/*
 * Defines the predefined roles, each tied to a role-name key starting with ERole.
 */
package ch.schiller.usermanagement.model;

import java.util.NoSuchElementException;
import java.util.Objects;

public enum ERole {
    
    Administrator("ERole.Administrator"), 
    ServiceTechnician("ERole.ServiceTechnician"),
    Nurse("ERole.Nurse"),
    AssistantPhysician("ERole.AssistantPhysician"),
    Physician("ERole.Physician"),
    ChiefPhysician("ERole.ChiefPhysician");
    
    private final String roleName;

    ERole(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleName() {
        return roleName;
    }
    
    /**
     * Exact, case-sensitive scan of role names; ERole.Nurse gives Nurse, while an unknown name or
     * null throws NoSuchElementException.
     */
    public static ERole getTypeByRole(String roleName) {
        for (ERole role : ERole.values()) {
            if (Objects.equals(role.getRoleName(), roleName)) {
                return role;
            }
        }
        throw new NoSuchElementException("No such role found: " + roleName);
    }
    
    /**
     * Same match as getTypeByRole but answers false instead of throwing, so it can test a name
     * before that call.
     */
    public static boolean isPredefinedRole(String roleName) {
        for (ERole role : ERole.values()) {
            if (Objects.equals(role.getRoleName(), roleName)) {
                return true;
            }
        }
        return false;
    }
    
}
