/*
 * Message direction; MS12Message's CRC includes the length MSB only for PCtoMS12.
 */
package ch.schiller.ecg.device.ms12.internal;

public enum EMessageDirection {
    PCtoMS12,
    MS12toPC;
}
