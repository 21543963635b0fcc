/*
 * Wraps a list of devices as a devices XML element, converting each Device to a DeviceDTO on the
 * way in and back to a Device on the way out.
 */
package ch.schiller.devicemanagement.dto.v1;

import ch.schiller.devicemanagement.model.Device;
import ch.schiller.dto.ISchillerDTO;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name="devices")
@XmlAccessorType(XmlAccessType.FIELD)
public class DevicelistDTO implements ISchillerDTO {

	private static final long serialVersionUID = 1L;

	/**
	 * Each entry is written as its own device element directly under devices.
	 */
	@XmlElement(name="device")private List<DeviceDTO> devicelist;
	
	public DevicelistDTO() {
		this.devicelist = new ArrayList<DeviceDTO>();
	}
	
	public DevicelistDTO(List <Device> devicelist) {
		// Reuses the empty list from the no-argument constructor. The argument must be non-null,
		// since it is iterated.
		this();
		for (Device device : devicelist) {
			this.devicelist.add(new DeviceDTO(device));
		}
	}
	
	/**
	 * Returns a new list on each call, so changing it does not alter this DTO.
	 */
	public List<Device> getDevicelist() {
		List<Device> list = new ArrayList<Device>();
		for (DeviceDTO deviceDTO : this.devicelist) {
			list.add(deviceDTO.getDevice());
		}
		return list;
	}
}
