/*
 * Converts a User to and from the XML element user, including its departments and roles with their
 * master flags. The constructor reads the model, the departments with their parent institute and
 * the roles with or without permissions; getUser builds a fresh User and attaches rebuilt
 * departments and roles through addDepartment and addRole.
 */
package ch.schiller.usermanagement.dto.v1;

import ch.schiller.dto.ISchillerDTO;
import ch.schiller.ecg.pdms.dto.v1.AdapterDateTime;
import ch.schiller.usermanagement.model.ERealmType;
import ch.schiller.usermanagement.model.EUserState;
import ch.schiller.usermanagement.model.User;
import ch.schiller.usermanagement.model.UserDepartment;
import ch.schiller.usermanagement.model.UserRole;

import java.time.ZonedDateTime;
import java.util.HashSet;
import java.util.Set;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@XmlRootElement(name = "user")
@XmlAccessorType(XmlAccessType.FIELD)
public class UserDTO implements ISchillerDTO {
	private static final long serialVersionUID = 1L;

	private String uid;
	private String username;
	private String password;
	private String userinfo;
	private String email;
	@XmlJavaTypeAdapter(AdapterDateTime.class)
	private ZonedDateTime lastLogin;
	private EUserState userState;
	private ERealmType realmType;

	/**
	 * Initialised so both loops in getUser work on a DTO with no departments or roles.
	 */
	private Set<DepartmentDTO> department = new HashSet<>();
	private Set<RoleDTO> role = new HashSet<>();

	public UserDTO() {
	}

	public UserDTO(User user, boolean storePermissions) {
		this();
		this.uid = user.getId();
		this.username = user.getUsername();
		// The stored password is not copied, so it is never marshalled out; a password that a
		// client sends in the DTO still reaches getUser.
		this.userinfo = user.getUserinfo();
		this.email = user.getEmail();
		this.lastLogin = user.getLastLogin();
		this.userState = user.getUserState();
		this.realmType = user.getRealmType();
		for (UserDepartment userDepartment : user.getUserdepartments()) {
			// Each department is stored with its institute, but that institute holds no
			// departments.
			this.department.add(new DepartmentDTO(userDepartment.getDepartment(), userDepartment.isMaster(), true));
		}
		for (UserRole userRole : user.getUserroles()) {
			// storePermissions decides whether each role carries its permissions; the one-argument
			// constructor passes false.
			this.role.add(new RoleDTO(userRole.getRole(), userRole.isMaster(), storePermissions));
		}
	}

	/**
	 * UserlistDTO uses this, so listed users carry roles without permissions.
	 */
	public UserDTO(User user) {
		this(user, false);
	}

	public User getUser() {
		User user = new User();
		if (this.uid != null) {
			user.setId(this.uid);
		}
		user.setUsername(this.username);
		user.setPassword(this.password);
		user.setUserinfo(this.userinfo);
		user.setEmail(this.email);
		user.setLastLogin(this.lastLogin);
		// A null state or realm type leaves whatever the new User holds, while a null lastLogin is
		// still passed to setLastLogin.
		if (this.userState != null) {
			user.setUserState(this.userState);
		}
		if (this.realmType != null) {
			user.setRealmType(this.realmType);
		}
		for (DepartmentDTO departmentDTO : this.department) {
			user.addDepartment(departmentDTO.getDepartment(), departmentDTO.isMaster());
		}
		for (RoleDTO roleDTO : this.role) {
			user.addRole(roleDTO.getRole(), roleDTO.isMaster());
		}
		return user;
	}
}
