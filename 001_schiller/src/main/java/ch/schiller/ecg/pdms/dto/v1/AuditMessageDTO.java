/*
 * Carries an audit record with its device, user, object, old and new values, level and message
 * between the AuditMessage model and XML, with logTime passed through AdapterDateTime. The
 * constructor copies every field from the model; getAuditMessage builds a new model and applies
 * several fields only when they are present.
 */
package ch.schiller.ecg.pdms.dto.v1;

import ch.schiller.dto.ISchillerDTO;
import ch.schiller.ecg.pdms.model.AuditMessage;
import ch.schiller.ecg.pdms.model.EMessageLevel;

import java.time.ZonedDateTime;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@XmlRootElement(name = "auditMessage")
@XmlAccessorType(XmlAccessType.FIELD)
public class AuditMessageDTO implements ISchillerDTO {

	private static final long serialVersionUID = 1L;

	private String uid;
	@XmlJavaTypeAdapter(value = AdapterDateTime.class)
	private ZonedDateTime logTime;
	private String deviceId;
	private String userId;
	private String objectId;
	private String objectType;
	private String objectOperation;
	private String oldValue;
	private String newValue;
	private EMessageLevel messageLevel;
	private String message;

	public AuditMessageDTO() {
	}
	
	public AuditMessageDTO(AuditMessage auditMessage) {
		uid = auditMessage.getId();
		logTime = auditMessage.getLogTime();
		deviceId = auditMessage.getDeviceId();
		userId = auditMessage.getUserId();
		objectId = auditMessage.getObjectId();
		objectType = auditMessage.getObjectType();
		objectOperation = auditMessage.getObjectOperation();
		oldValue = auditMessage.getOldValue();
		newValue = auditMessage.getNewValue();
		messageLevel = auditMessage.getMessageLevel();
		message = auditMessage.getMessage();
	}
	
	public AuditMessage getAuditMessage() {
		AuditMessage auditMessage = new AuditMessage();
		// Id, log time, device id and user id are set only when present, so a missing value keeps
		// what the new AuditMessage starts with.
		if (uid != null) {
			auditMessage.setId(uid);
		}
		if (logTime != null) {
			auditMessage.setLogTime(logTime);
		}
		if (deviceId != null) {
			auditMessage.setDeviceId(deviceId);
		}
		if (userId != null) {
			auditMessage.setUserId(userId);
		}
		// The object fields and the old and new values are copied even when null.
		auditMessage.setObjectId(objectId);
		auditMessage.setObjectType(objectType);
		auditMessage.setObjectOperation(objectOperation);
		auditMessage.setOldValue(oldValue);
		auditMessage.setNewValue(newValue);
		// Level and message follow the same only-when-present rule as the identifiers above.
		if (messageLevel != null) {
			auditMessage.setMessageLevel(messageLevel);
		}
		if (message != null) {
			auditMessage.setMessage(message);
		}		
		return auditMessage;
	}
}
