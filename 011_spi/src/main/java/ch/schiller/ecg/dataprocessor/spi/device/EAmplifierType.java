/*
 * Amplifier kinds; IEcgDevice reports Undefined unless an implementation overrides it.
 */
package ch.schiller.ecg.dataprocessor.spi.device;

public enum EAmplifierType
{
    Undefined,
    AC,
    DC
}
