/*
 * Names the kinds of quantity that a load setting can express.
 */
package ch.schiller.ecg.dataprocessor.spi.device;

public enum ELoadValueType
{
    SPEED,
    ELEVATION,
    WATT,
    WATT_PER_KILOGRAMM
}
