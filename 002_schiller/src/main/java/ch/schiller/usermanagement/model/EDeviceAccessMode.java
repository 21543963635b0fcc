/*
 * Lists the four device access modes; holds no data or behaviour.
 */
package ch.schiller.usermanagement.model;

public enum EDeviceAccessMode {
    None, 
    Basic,
    Local,
    SchillerServer;

}
