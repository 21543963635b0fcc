/*
 * Wraps a list of roles as the XML element roles with one role child per entry, converting each in
 * both directions through RoleDTO.
 */
package ch.schiller.usermanagement.dto.v1;

import ch.schiller.dto.ISchillerDTO;
import ch.schiller.usermanagement.model.Role;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "roles")
@XmlAccessorType(XmlAccessType.FIELD)
public class RolelistDTO implements ISchillerDTO {
	private static final long serialVersionUID = 1L;

	@XmlElement(name = "role")
	private List<RoleDTO> rolelist = new ArrayList<>();

	public RolelistDTO() {
	}

	/**
	 * Each role is copied with its permissions and a null master flag.
	 */
	public RolelistDTO(List<Role> rolelist) {
		this();
		for (Role role : rolelist) {
			this.rolelist.add(new RoleDTO(role));
		}
	}

	/**
	 * Returns a new list of freshly built Role objects on each call.
	 */
	public List<Role> getRolelist() {
		List<Role> list = new ArrayList<>();
		for (RoleDTO roleDTO : this.rolelist) {
			list.add(roleDTO.getRole());
		}
		return list;
	}
}
