/*
 * Wraps a list of users as the XML element users with one user child per entry, converting each in
 * both directions through UserDTO.
 */
package ch.schiller.usermanagement.dto.v1;

import ch.schiller.dto.ISchillerDTO;
import ch.schiller.usermanagement.model.User;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "users")
@XmlAccessorType(XmlAccessType.FIELD)
public class UserlistDTO implements ISchillerDTO {
	private static final long serialVersionUID = 1L;

	@XmlElement(name = "user")
	private List<UserDTO> userlist = new ArrayList<>();

	public UserlistDTO() {
	}

	/**
	 * Each user is copied without role permissions; a null list throws NullPointerException.
	 */
	public UserlistDTO(List<User> userlist) {
		this();
		for (User user : userlist) {
			this.userlist.add(new UserDTO(user));
		}
	}

	/**
	 * Builds new User objects in a new list on each call.
	 */
	public List<User> getUserlist() {
		List<User> list = new ArrayList<>();
		for (UserDTO userDTO : this.userlist) {
			list.add(userDTO.getUser());
		}
		return list;
	}
}
