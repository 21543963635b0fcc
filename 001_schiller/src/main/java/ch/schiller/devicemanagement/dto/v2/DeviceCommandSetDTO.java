/*
 * Wraps a set of device commands as repeated devicecommand elements, turning each model command
 * into a DeviceCommandDTO on the way in and into a new model set on the way out.
 */
package ch.schiller.devicemanagement.dto.v2;

import ch.schiller.devicemanagement.model.DeviceCommand;
import ch.schiller.dto.ISchillerDTO;

import java.util.HashSet;
import java.util.Set;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "devicecommandset")
@XmlAccessorType(XmlAccessType.FIELD)
public class DeviceCommandSetDTO implements ISchillerDTO {

	@XmlElement(name = "devicecommand")
	private Set<DeviceCommandDTO> commands;

	public DeviceCommandSetDTO() {
		super();
		commands = new HashSet<>();
	}

	public DeviceCommandSetDTO(Set<DeviceCommand> commands) {
		this();
		for (DeviceCommand deviceCommand : commands) {
			// DeviceCommandDTO defines no equals, so every input command becomes its own element.
			this.commands.add(new DeviceCommandDTO(deviceCommand));
		}
	}

	public Set<DeviceCommand> getDeviceCommandSet() {
		Set<DeviceCommand> set = new HashSet<>();
		for (DeviceCommandDTO deviceCommandDTO : commands) {
			set.add(deviceCommandDTO.getDeviceCommand());
		}
		return set;
	}
}
