/*
 * Carries a Properties set and an optional audit message as the XML element settings; the audit
 * message is held as an AuditMessageDTO wrapper and turned back into an AuditMessage on read.
 */
package ch.schiller.settings.dto.v1;

import ch.schiller.dto.ISchillerDTO;
import ch.schiller.ecg.pdms.dto.v1.AuditMessageDTO;
import ch.schiller.ecg.pdms.model.AuditMessage;

import java.util.Properties;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "settings")
public class SettingsDTO implements ISchillerDTO {
	private static final long serialVersionUID = 1L;

	private Properties properties;

	private AuditMessageDTO auditMessage;

	public SettingsDTO() {
	}

	public SettingsDTO(Properties properties) {
		super();
		this.properties = properties;
	}

	public Properties getProperties() {
		return this.properties;
	}

	public void setProperties(Properties properties) {
		this.properties = properties;
	}

	/**
	 * A null argument is ignored, so an audit message set earlier stays in place.
	 */
	public void setAuditMessage(AuditMessage value) {
		if (value != null) {
			this.auditMessage = new AuditMessageDTO(value);
		}
	}

	public AuditMessage getAuditMessage() {
		return auditMessage == null ? null : auditMessage.getAuditMessage();
	}
}
