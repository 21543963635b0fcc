/*
 * Units a load value can carry; IBikeDevice accepts only WATT.
 */
package ch.schiller.ecg.dataprocessor.spi.device;

public enum ELoadUnit
{
    MPH,
    KMH,
    WATT,
    PERCENT,
    WATT_PER_KILOGRAMM
}
