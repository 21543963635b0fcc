/*
 * Converts a Role to and from the XML element role with its permissions and an optional master
 * flag used by the user mapping.
 */
package ch.schiller.usermanagement.dto.v1;

import ch.schiller.dto.ISchillerDTO;
import ch.schiller.usermanagement.model.Permission;
import ch.schiller.usermanagement.model.Role;

import java.util.HashSet;
import java.util.Set;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "role")
@XmlAccessorType(XmlAccessType.FIELD)
public class RoleDTO implements ISchillerDTO {

	private String uid;
	private String name;
	private String description;
	private Boolean master;

	/**
	 * Initialised on construction, so getRole can iterate it even when no permissions were copied.
	 */
	private Set<PermissionDTO> permission = new HashSet<>();

	public RoleDTO() {
	}

	/**
	 * Always copies permissions and leaves master null.
	 */
	public RoleDTO(Role role) {
		this();
		this.uid = role.getId();
		this.name = role.getName();
		this.description = role.getDescription();
		for (Permission perm : role.getPermissions()) {
			this.permission.add(new PermissionDTO(perm));
		}
	}

	public RoleDTO(Role role, Boolean master, boolean storePermissions) {
		this();
		this.uid = role.getId();
		this.name = role.getName();
		this.description = role.getDescription();
		this.master = master;
		// With storePermissions false the role carries no permissions, and getRole then rebuilds
		// it with none.
		if (storePermissions) {
			for (Permission perm : role.getPermissions()) {
				this.permission.add(new PermissionDTO(perm));
			}
		}
	}

	public Role getRole() {
		Role role = new Role();
		if (this.uid != null) {
			role.setId(this.uid);
		}
		role.setName(this.name);
		role.setDescription(this.description);
		// Each permission is rebuilt as a new Permission object.
		for (PermissionDTO permissionDTO : this.permission) {
			role.addPermission(permissionDTO.getPermission());
		}
		return role;
	}

	public Boolean isMaster() {
		return this.master;
	}
}
