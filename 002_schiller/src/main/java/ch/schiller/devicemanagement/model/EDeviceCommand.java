/*
 * Command kinds that set a device's version id, setting set or device id.
 */
package ch.schiller.devicemanagement.model;

public enum EDeviceCommand {
    CmdSetVersionId,
    CmdSetSettingSet,
    CmdSetDeviceId
}
