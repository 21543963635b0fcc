/*
 * Describes what a device reports about itself: application, version, model, serial number and
 * groups, department, institute and host. Hardware fields may be null, and getUDI returns null
 * unless overridden.
 */
package ch.schiller.deviceinfo;

import java.util.Set;

import javax.annotation.Nullable;

public interface IDeviceInfo {
    String getApplicationId();
    Version getVersion();
    String getDeviceModel();
    ISerialNumber getSerialNumber();
    Set<Integer> getSerialNumberGroups();
    String getDeviceId();
    String getDepartment();
    String getInstitute();
    @Nullable String getHardwareDeviceId();
    @Nullable String getHardwareRevision();
    String getHostname();
    @Nullable
    default String getUDI() {
        return null;
    }
}
