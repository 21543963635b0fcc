/*
 * Plain model of a command for a device: an EDeviceCommand name, a string value and the target
 * device. Identity is the id alone, a random UUID from the constructor.
 */
package ch.schiller.devicemanagement.model;

import java.util.Objects;
import java.util.UUID;

/**
 * A command queued for a device. Equality and hash use only the id.
 */
public class DeviceCommand {

    private String id;
    private EDeviceCommand name;
    private String value;
    /**
     * setDevice only stores this reference and changes no other object.
     */
    private Device device;

    public DeviceCommand() {
        id = UUID.randomUUID().toString();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public EDeviceCommand getName() {
        return name;
    }

    public void setName(EDeviceCommand name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public Device getDevice() {
        return device;
    }

    public void setDevice(Device device) {
        this.device = device;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        // Exact class match and Objects.equals on the ids, so two null ids are equal.
        return Objects.equals(this.id, ((DeviceCommand) obj).id);
    }

    @Override
    public int hashCode() {
        // 265 plus the hash of the id, and 265 when the id is null.
        return 53 * 5 + Objects.hashCode(this.id);
    }
}
