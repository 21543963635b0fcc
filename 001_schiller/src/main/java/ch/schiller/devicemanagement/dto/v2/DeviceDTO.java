/*
 * Mirrors a Device as a flat XML device element: the constructor copies every attribute from the
 * model, and getDevice builds a new Device from the fields. Both timestamps are written through
 * AdapterDateTime, and the nested location travels as a LocationDTO that is converted in each
 * direction only when present.
 */
package ch.schiller.devicemanagement.dto.v2;

import ch.schiller.devicemanagement.model.Device;
import ch.schiller.devicemanagement.model.EDeviceMode;
import ch.schiller.devicemanagement.model.EKeepAliveState;
import ch.schiller.devicemanagement.model.EMaintenanceState;
import ch.schiller.dto.ISchillerDTO;
import ch.schiller.ecg.pdms.dto.v1.AdapterDateTime;

import java.time.ZonedDateTime;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@XmlRootElement(name = "device")
@XmlAccessorType(XmlAccessType.FIELD)
public class DeviceDTO implements ISchillerDTO {

	/**
	 * Model id, written as uid; when it is null, getDevice keeps the id the new Device starts
	 * with.
	 */
	private String uid;
	private String serialNumber;
	private String applicationId;
	private Long hardwareId;
	private Long versionId;
	private String settingSet;
	private String deviceId;
	private EDeviceMode mode;
	/**
	 * AdapterDateTime turns these ZonedDateTime values into text for the XML.
	 */
	@XmlJavaTypeAdapter(value = AdapterDateTime.class)
	private ZonedDateTime lastKeepAlive;
	private Integer keepAliveCycle;
	private EKeepAliveState keepAliveState;
	@XmlJavaTypeAdapter(value = AdapterDateTime.class)
	private ZonedDateTime lastMaintenance;
	private Integer maintenanceCycle;
	private EMaintenanceState maintenanceState;
	private String ipAddress;
	private String model;
	private String swVersion;
	private String hwVersion;
	private LocationDTO location;

	public DeviceDTO() {
	}

	public DeviceDTO(Device device) {
		uid = device.getId();
		serialNumber = device.getSerialNumber();
		applicationId = device.getApplicationId();
		hardwareId = device.getHardwareId();
		versionId = device.getVersionId();
		settingSet = device.getSettingSet();
		deviceId = device.getDeviceId();
		mode = device.getMode();
		lastKeepAlive = device.getLastKeepAlive();
		keepAliveCycle = device.getKeepAliveCycle();
		keepAliveState = device.getKeepAliveState();
		lastMaintenance = device.getLastMaintenance();
		maintenanceCycle = device.getMaintenanceCycle();
		maintenanceState = device.getMaintenanceState();
		ipAddress = device.getIpAddress();
		model = device.getModel();
		swVersion = device.getSwVersion();
		hwVersion = device.getHwVersion();
		// A device without location leaves the field null, so no location element is written.
		if (device.getLocation() != null) {
			location = new LocationDTO(device.getLocation());
		}
	}

	public Device getDevice() {
		Device device = new Device();
		if (uid != null) {
			device.setId(uid);
		}
		device.setSerialNumber(serialNumber);
		device.setApplicationId(applicationId);
		device.setHardwareId(hardwareId);
		device.setVersionId(versionId);
		device.setSettingSet(settingSet);
		device.setDeviceId(deviceId);
		// A missing mode keeps whatever mode the new Device starts with, while the other scalar
		// fields below are copied even when null.
		if (mode != null) {
			device.setMode(mode);
		}
		device.setLastKeepAlive(lastKeepAlive);
		device.setKeepAliveCycle(keepAliveCycle);
		device.setKeepAliveState(keepAliveState);
		device.setLastMaintenance(lastMaintenance);
		device.setMaintenanceCycle(maintenanceCycle);
		device.setMaintenanceState(maintenanceState);
		device.setIpAddress(ipAddress);
		device.setModel(model);
		device.setSwVersion(swVersion);
		device.setHwVersion(hwVersion);
		// Without a location element the Device's location is left untouched rather than set to
		// null.
		if (location != null) {
			device.setLocation(location.getLocation());
		}
		return device;
	}
}
