/*
 * Carries a device command's id, name and value between the DeviceCommand model and XML, with JAXB
 * reading and writing the three fields directly; the copying constructor fills them from a model
 * and getDeviceCommand builds a new one.
 */
package ch.schiller.devicemanagement.dto.v2;

import ch.schiller.devicemanagement.model.DeviceCommand;
import ch.schiller.devicemanagement.model.EDeviceCommand;
import ch.schiller.dto.ISchillerDTO;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "devicecommand")
@XmlAccessorType(XmlAccessType.FIELD)
public class DeviceCommandDTO implements ISchillerDTO {

	private String uid;
	private EDeviceCommand name;
	private String value;

	public DeviceCommandDTO() {
	}

	public DeviceCommandDTO(DeviceCommand deviceCommand) {
		uid = deviceCommand.getId();
		name = deviceCommand.getName();
		value = deviceCommand.getValue();
	}

	public DeviceCommand getDeviceCommand() {
		DeviceCommand deviceCommand = new DeviceCommand();
		// A command arriving without uid keeps the id the new DeviceCommand starts with instead of
		// getting null.
		if (uid != null) {
			deviceCommand.setId(uid);
		}
		deviceCommand.setName(name);
		deviceCommand.setValue(value);
		return deviceCommand;
	}
}
