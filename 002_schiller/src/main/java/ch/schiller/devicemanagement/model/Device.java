/*
 * Holds a managed device's identity, reported software and network details, department, group and
 * location, the state of its keep-alive and maintenance schedules, and the set of commands linked
 * to it. Identity is a random UUID string made in the no-argument constructor, which the other
 * constructors chain to; equals and hashCode use only that id. Keep-alive cycles count hours and
 * maintenance cycles count months, and isAlive, getNextMaintenance and isMaintenanceRequired each
 * add the cycle to the last timestamp and compare against the current clock.
 */
package ch.schiller.devicemanagement.model;

import ch.schiller.ecg.pdms.model.EMessageLevel;
import ch.schiller.ecg.pdms.model.IUnique;
import ch.schiller.usermanagement.model.Department;

import java.time.ZonedDateTime;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

public class Device implements IUnique {
    private String id;
    private String serialNumber;
    private String applicationId;
    private Long hardwareId;
    private Long versionId;
    private String settingSet;
    private String deviceId;
    /**
     * New devices start Enabled until setMode changes it.
     */
    private EDeviceMode mode = EDeviceMode.Enabled;
    private ZonedDateTime lastKeepAlive;
    /**
     * Length in hours of the keep-alive window used by isAlive; null disables the check.
     */
    private Integer keepAliveCycle;
    private EKeepAliveState keepAliveState;
    private ZonedDateTime lastMaintenance;
    /**
     * Length in months added to lastMaintenance by getNextMaintenance and isMaintenanceRequired.
     */
    private Integer maintenanceCycle;
    private EMaintenanceState maintenanceState;
    private String ipAddress;
    private String model;
    private String swVersion;
    private String hwVersion;
    private Location location;
    private EMessageLevel lastLevel;
    private String lastMessage;
    
    private Department department;
    private DeviceGroup group;

    /**
     * Created empty by the no-argument constructor; addCommand relies on it being non-null.
     */
    private Set<DeviceCommand> commands;

    /**
     * Every other constructor calls this one first, so each Device gets a fresh id and an empty
     * command set before its fields are filled; without that call commands would stay null and
     * addCommand would throw.
     */
    public Device() {
        this.id = UUID.randomUUID().toString();
        this.commands = new HashSet<>();
    }

    public Device(String serialNumber, String applicationId) {
        this();
        this.serialNumber = serialNumber;
        this.applicationId = applicationId;

    }
    
    public Device(String serialNumber, String applicationId, Long versionId, String deviceId, String ipAddress, String model, String swVersion) {
        this();
        this.serialNumber = serialNumber;
        this.applicationId = applicationId;
        this.versionId = versionId;
        this.deviceId = deviceId;
        this.ipAddress = ipAddress;
        this.model = model;
        this.swVersion = swVersion;
    }

    @Override
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getApplicationId() {
        return applicationId;
    }

    public void setApplicationId(String applicationId) {
        this.applicationId = applicationId;
    }

    public Long getHardwareId() {
        return hardwareId;
    }

    public void setHardwareId(Long hardwareId) {
        this.hardwareId = hardwareId;
    }

    public Long getVersionId() {
        return versionId;
    }

    public void setVersionId(Long versionId) {
        this.versionId = versionId;
    }

    public String getSettingSet() {
        return settingSet;
    }

    public void setSettingSet(String settingSet) {
        this.settingSet = settingSet;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public EDeviceMode getMode() {
        return mode;
    }

    public void setMode(EDeviceMode mode) {
        this.mode = mode;
    }

    public ZonedDateTime getLastKeepAlive() {
        return lastKeepAlive;
    }

    public void setLastKeepAlive(ZonedDateTime lastKeepAlive) {
        this.lastKeepAlive = lastKeepAlive;
    }

    public Integer getKeepAliveCycle() {
        return keepAliveCycle;
    }

    public void setKeepAliveCycle(Integer keepAliveCycle) {
        this.keepAliveCycle = keepAliveCycle;
    }

    public EKeepAliveState getKeepAliveState() {
        return keepAliveState;
    }

    public void setKeepAliveState(EKeepAliveState keepAliveState) {
        this.keepAliveState = keepAliveState;
    }

    public ZonedDateTime getLastMaintenance() {
        return lastMaintenance;
    }

    public void setLastMaintenance(ZonedDateTime lastMaintenance) {
        this.lastMaintenance = lastMaintenance;
    }

    public Integer getMaintenanceCycle() {
        return maintenanceCycle;
    }

    /**
     * Returns null when there is no last maintenance; a null cycle counts as zero months, so the
     * result is then lastMaintenance itself. plusMonths clamps a month-end day to the last valid
     * day of the target month.
     */
    public ZonedDateTime getNextMaintenance() {
        return lastMaintenance != null ? lastMaintenance.plusMonths(maintenanceCycle != null ? maintenanceCycle : 0) : null;
    }
    
    public void setMaintenanceCycle(Integer maintenanceCycle) {
        this.maintenanceCycle = maintenanceCycle;
    }

    public EMaintenanceState getMaintenanceState() {
        return maintenanceState;
    }

    public void setMaintenanceState(EMaintenanceState maintenanceState) {
        this.maintenanceState = maintenanceState;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getSwVersion() {
        return swVersion;
    }

    public void setSwVersion(String swVersion) {
        this.swVersion = swVersion;
    }

    public String getHwVersion() {
        return hwVersion;
    }

    public void setHwVersion(String hwVersion) {
        this.hwVersion = hwVersion;
    }

    /**
     * Builds "model sw/hw" with "-" for a missing version, for example model X, swVersion 1.2 and
     * no hwVersion give "X 1.2/-"; without a model the result is null.
     */
    public String getProductDescription() {
        if (model != null) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(model);
            stringBuilder.append(' ');
            stringBuilder.append(swVersion != null ? swVersion : "-");
            stringBuilder.append('/');
            stringBuilder.append(hwVersion != null ? hwVersion : "-");
            return stringBuilder.toString();
        }
        return null;
    }
    
    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public EMessageLevel getLastLevel() {
        return lastLevel;
    }

    public void setLastLevel(EMessageLevel lastLevel) {
        this.lastLevel = lastLevel;
    }

    public String getLastMessage() {
        return lastMessage;
    }

    public void setLastMessage(String lastMessage) {
        this.lastMessage = lastMessage;
    }

    public Department getDepartment() {
        return department;
    }

    public void setDepartment(Department department) {
        this.department = department;
    }

    public DeviceGroup getGroup() {
        return group;
    }

    public void setGroup(DeviceGroup group) {
        this.group = group;
    }
    
    public Set<DeviceCommand> getCommands() {
        return commands;
    }

    public void setCommands(Set<DeviceCommand> commands) {
        this.commands = commands;
    }
    
    /**
     * Links the command both ways; a command already in the set is not added twice, but its device
     * is still set to this one.
     */
    public void addCommand(DeviceCommand deviceCommand) {
        commands.add(deviceCommand);
        deviceCommand.setDevice(this);
    }

    /**
     * Only drops the command from the set and leaves the command's own device link as it was.
     */
    public void removeCommand(DeviceCommand deviceCommand) {
        commands.remove(deviceCommand);
    }

    /**
     * A missing timestamp or cycle counts as alive. Example: with a 24-hour cycle and a last
     * keep-alive 25 hours ago, the deadline lies one hour in the past, so the result is false.
     */
    public boolean isAlive() {
        return lastKeepAlive == null || keepAliveCycle == null || lastKeepAlive.plusHours(keepAliveCycle).isAfter(ZonedDateTime.now());
    }

    /**
     * offset moves the due point that many months earlier, so warnings can come before the actual
     * date. Example: cycle 12 and offset 1 give true once lastMaintenance plus 11 months is before
     * now. An offset larger than the cycle gives a negative month count, which puts the threshold
     * before lastMaintenance. A missing timestamp or cycle always gives false.
     */
    public boolean isMaintenanceRequired(long offset) {
        if (offset < 0) {
            // A negative offset is rejected with IllegalStateException before any date arithmetic.
            throw new IllegalStateException(String.format("Negative offset not allowed: %d", offset));
        }
        return lastMaintenance != null && maintenanceCycle != null && lastMaintenance.plusMonths(maintenanceCycle - offset).isBefore(ZonedDateTime.now());
    }

    /**
     * Identity is the generated id only, so two devices with the same serial number but different
     * ids are not equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final Device other = (Device) obj;
        if (!Objects.equals(this.id, other.id)) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        int hash = 7;
        hash = 53 * hash + Objects.hashCode(this.id);
        return hash;
    }

    /**
     * Prints only the identifying fields; the id, network and status fields are left out.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("Device{");
        sb.append("serialNumber=").append(serialNumber);
        sb.append(", applicationId=").append(applicationId);
        sb.append(", hardwareId=").append(hardwareId);
        sb.append(", versionId=").append(versionId);
        sb.append(", deviceId=").append(deviceId);
        sb.append('}');
        return sb.toString();
    }

}
