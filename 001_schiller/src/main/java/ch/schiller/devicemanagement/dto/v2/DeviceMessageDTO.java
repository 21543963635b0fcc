/*
 * Moves a device log message between the DeviceMessage model and XML, flattening the owning device
 * to its serial number and application id. getDeviceMessage reverses this by attaching a new
 * Device built only from those two values.
 */
package ch.schiller.devicemanagement.dto.v2;

import ch.schiller.devicemanagement.model.Device;
import ch.schiller.devicemanagement.model.DeviceMessage;
import ch.schiller.devicemanagement.model.EMessageSubject;
import ch.schiller.dto.ISchillerDTO;
import ch.schiller.ecg.pdms.dto.v1.AdapterDateTime;
import ch.schiller.ecg.pdms.model.EMessageLevel;

import java.time.ZonedDateTime;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@XmlRootElement(name = "devicemessage")
@XmlAccessorType(XmlAccessType.FIELD)
public class DeviceMessageDTO implements ISchillerDTO {

	private String uid;
	@XmlJavaTypeAdapter(value = AdapterDateTime.class)
	private ZonedDateTime logTime;
	private String serialNumber;
	private String applicationId;
	private EMessageSubject subject;
	private EMessageLevel level;
	private String shortMessage;
	private String message;

	public DeviceMessageDTO() {
	}

	public DeviceMessageDTO(DeviceMessage deviceMessage) {
		uid = deviceMessage.getId();
		logTime = deviceMessage.getLogTime();
		// Both device values are read through getDevice(), so the message must carry a device or
		// this constructor throws a NullPointerException.
		serialNumber = deviceMessage.getDevice().getSerialNumber();
		applicationId = deviceMessage.getDevice().getApplicationId();
		subject = deviceMessage.getSubject();
		level = deviceMessage.getLevel();
		shortMessage = deviceMessage.getShortMessage();
		message = deviceMessage.getMessage();
	}

	public DeviceMessage getDeviceMessage() {
		DeviceMessage deviceMessage = new DeviceMessage();
		if (uid != null) {
			deviceMessage.setId(uid);
		}
		// Id and log time are applied only when present, so a message without them keeps the
		// defaults of the new DeviceMessage.
		if (logTime != null) {
			deviceMessage.setLogTime(logTime);
		}
		// The device here is a new instance made from the two identifiers, not the device object
		// the message was built from.
		deviceMessage.setDevice(new Device(serialNumber, applicationId));
		deviceMessage.setSubject(subject);
		deviceMessage.setLevel(level);
		deviceMessage.setShortMessage(shortMessage);
		deviceMessage.setMessage(message);
		return deviceMessage;
	}
}
