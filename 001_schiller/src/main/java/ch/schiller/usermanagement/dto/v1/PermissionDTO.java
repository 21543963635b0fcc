/*
 * Converts a Permission to and from the XML element permission, keeping its id under the element
 * uid together with its name.
 */
package ch.schiller.usermanagement.dto.v1;

import ch.schiller.dto.ISchillerDTO;
import ch.schiller.usermanagement.model.Permission;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "permission")
@XmlAccessorType(XmlAccessType.FIELD)
public class PermissionDTO implements ISchillerDTO {

	private String uid;
	private String name;

	public PermissionDTO() {
	}

	public PermissionDTO(Permission permission) {
		this.uid = permission.getId();
		this.name = permission.getName();
	}

	public Permission getPermission() {
		Permission permission = new Permission();
		// The id is only set when present, so a DTO without uid leaves the id the new Permission
		// starts with.
		if (this.uid != null) {
			permission.setId(this.uid);
		}
		permission.setName(this.name);
		return permission;
	}
}
