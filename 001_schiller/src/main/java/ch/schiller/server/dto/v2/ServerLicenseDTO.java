package ch.schiller.server.dto.v2;

import ch.schiller.dto.ISchillerDTO;
import ch.schiller.ecg.pdms.dto.v1.AdapterDate;

import java.time.LocalDate;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * This entity class represents the server's license item for communication over the rest-api
 *
 */
@XmlRootElement(name = "serverlicense")
@XmlAccessorType(XmlAccessType.FIELD)
public class ServerLicenseDTO implements ISchillerDTO {

	/**
	 * May be null after the no-args constructor used for unmarshalling; there is no validation.
	 */
	private String hostId;

	/**
	 * The adapter converts the date to and from its XML text; without it the LocalDate field would
	 * not map to a simple value.
	 */
	@XmlJavaTypeAdapter(AdapterDate.class)
	private LocalDate expirationDate;

	/**
	 * Trial and licensed are separate flags; nothing here keeps them consistent with each other or
	 * with the expiration date.
	 */
	private boolean trial;
	private boolean licensed;

	/**
	 * Default no-args Constructor
	 */
	public ServerLicenseDTO() {
	}
	
	/**
	 * Full argument constructor
	 *
	 * @param hostId
	 * @param expirationDate
	 * @param trial
	 * @param licensed
	 */
	public ServerLicenseDTO(String hostId, LocalDate expirationDate, boolean trial, boolean licensed) {
		this.hostId = hostId;
		this.expirationDate  = expirationDate;
		this.trial = trial;
		this.licensed = licensed;
	}
	
	/**
	 * Getter for the host id of the server
	 *
	 * @return the hostId-String
	 */
	public String getHostId() {
		return hostId;
	}

	/**
	 * Setter for the host id of the server
	 *
	 * @param hostId
	 *            the hostId as String
	 */
	public void setHostId(String hostId) {
		this.hostId = hostId;
	}

	/**
	 * @return the expirationDate
	 */
	public LocalDate getExpirationDate() {
		return expirationDate;
	}

	/**
	 * @param expirationDate the expirationDate to set
	 */
	public void setExpirationDate(LocalDate expirationDate) {
		this.expirationDate = expirationDate;
	}

	/**
	 * @return the trial
	 */
	public boolean isTrial() {
		return trial;
	}

	/**
	 * @param trial the trial to set
	 */
	public void setTrial(boolean trial) {
		this.trial = trial;
	}

	/**
	 * @return the licensed
	 */
	public boolean isLicensed() {
		return licensed;
	}

	/**
	 * @param licensed the licensed to set
	 */
	public void setLicensed(boolean licensed) {
		this.licensed = licensed;
	}
}
