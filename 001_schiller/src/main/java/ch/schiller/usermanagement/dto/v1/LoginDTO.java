/*
 * Carries a username and password as the XML element user, written and read directly through the
 * fields since no getters exist.
 */
package ch.schiller.usermanagement.dto.v1;

import ch.schiller.dto.ISchillerDTO;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "user")
@XmlAccessorType(XmlAccessType.FIELD)
public class LoginDTO implements ISchillerDTO {

	private final String username;
	private final String password;

	/**
	 * Both fields stay null.
	 */
	public LoginDTO() {
		this(null, null);
	}

	public LoginDTO(String usernameForLogin, String passwordForLogin) {
		this.username = usernameForLogin;
		this.password = passwordForLogin;
	}
}
