package ch.schiller.server.dto.v1;

import ch.schiller.dto.ISchillerDTO;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * This entity class provides information about the running server
 *
 */
@XmlRootElement(name = "serverInfo")
@XmlAccessorType(XmlAccessType.FIELD)
public class ServerInfoDTO implements ISchillerDTO {

	private static final long serialVersionUID = 1L;

	/**
	 * Plain fields with field access, so each one is marshalled under its own name; renaming one
	 * changes the XML element.
	 */
	private String serverName;
	private String serverIP;
	private String serverMessage;

	/**
	 * Default no-args Constructor
	 */
	public ServerInfoDTO() {
	}

	/**
	 * Constructor with unknown server name and IP
	 *
	 * @param serverMessage
	 */
	public ServerInfoDTO(String serverMessage) {
		// Both name and IP get the literal "UNKNOWN" rather than null, so consumers see a
		// placeholder string.
		this("UNKNOWN", "UNKNOWN", serverMessage);
	}

	/**
	 * Full argument constructor
	 *
	 * @param serverName
	 * @param serverIP
	 * @param serverMessage
	 */
	public ServerInfoDTO(String serverName, String serverIP, String serverMessage) {
		this.serverName = serverName;
		this.serverIP = serverIP;
		this.serverMessage = serverMessage;
	}

	/**
	 * Getter for the name of the running server
	 *
	 * @return the serverName
	 */
	public String getServerName() {
		return serverName;
	}

	/**
	 * Setter for the name of the running server
	 *
	 * @param serverName the serverName to set
	 */
	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	/**
	 * Getter for the IP address of the running server
	 *
	 * @return the serverIP
	 */
	public String getServerIP() {
		return serverIP;
	}

	/**
	 * Setter for the IP address of the running server
	 *
	 * @param serverIP the serverIP to set
	 */
	public void setServerIP(String serverIP) {
		this.serverIP = serverIP;
	}

	/**
	 *
	 * @return the serverMessage
	 */
	public String getServerMessage() {
		return serverMessage;
	}

	/**
	 *
	 * @param serverMessage the serverMessage to set
	 */
	public void setServerMessage(String serverMessage) {
		this.serverMessage = serverMessage;
	}
}
