/*
 * Holds a list of devices as repeated device elements under devices, converting each Device
 * through DeviceDTO in both directions while keeping the list order.
 */
package ch.schiller.devicemanagement.dto.v2;

import ch.schiller.devicemanagement.model.Device;
import ch.schiller.dto.ISchillerDTO;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "devices")
@XmlAccessorType(XmlAccessType.FIELD)
public class DevicelistDTO implements ISchillerDTO {

	private static final long serialVersionUID = 1L;
	@XmlElement(name = "device")
	private List<DeviceDTO> devicelist;

	public DevicelistDTO() {
		super();
		// Starting with an empty list means a document with no device elements still unmarshals to
		// an empty, non-null list.
		devicelist = new ArrayList<>();
	}

	public DevicelistDTO(List<Device> devicelist) {
		this();
		for (Device device : devicelist) {
			this.devicelist.add(new DeviceDTO(device));
		}
	}

	public List<Device> getDevicelist() {
		List<Device> list = new ArrayList<>();
		for (DeviceDTO deviceDTO : devicelist) {
			list.add(deviceDTO.getDevice());
		}
		return list;
	}
}
