/*
 * Carries a device record to and from XML as a device element and renames several model fields: id
 * becomes uid, the last keep-alive becomes logTime, the serial number becomes serialNr and the
 * software version becomes version.
 */
package ch.schiller.devicemanagement.dto.v1;

import ch.schiller.devicemanagement.model.Device;
import ch.schiller.dto.ISchillerDTO;
import ch.schiller.ecg.pdms.dto.v1.AdapterDateTime;

import java.time.ZonedDateTime;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@XmlRootElement(name="device")
@XmlAccessorType(XmlAccessType.FIELD)
public class DeviceDTO implements ISchillerDTO {
	
	private static final long serialVersionUID = 1L;

	private String uid;
	private String deviceId;
	/**
	 * Converted by AdapterDateTime, since JAXB has no built-in ZonedDateTime binding.
	 */
	@XmlJavaTypeAdapter(AdapterDateTime.class)private ZonedDateTime logTime;
	private String serialNr;
	private String ipAddress;
	private String model;
	private String version;
	
	public DeviceDTO() {
	}
	
	public DeviceDTO(Device device) {
		this.uid = device.getId();
		this.deviceId = device.getDeviceId();
		this.logTime = device.getLastKeepAlive();
		this.serialNr = device.getSerialNumber();
		this.ipAddress = device.getIpAddress();
		this.model = device.getModel();
		this.version = device.getSwVersion();
	}
	
	/**
	 * Each setter runs only for a non-null field. Anything missing from the XML keeps whatever a
	 * new Device starts with, rather than being set to null.
	 */
	public Device getDevice() {
		Device device = new Device();
		if (this.uid != null) {
			device.setId(this.uid);
		}
		if (this.deviceId != null) {
			device.setDeviceId(this.deviceId);
		}
		if (this.logTime != null) {
			device.setLastKeepAlive(logTime);
		}
		if (this.serialNr != null) {
			device.setSerialNumber(this.serialNr);
		}
		if (this.ipAddress != null) {
			device.setIpAddress(this.ipAddress);
		}
		if (this.model != null) {
			device.setModel(this.model);
		}
		if (this.version != null) {
			device.setSwVersion(this.version);
		}
		return device;
	}

}
