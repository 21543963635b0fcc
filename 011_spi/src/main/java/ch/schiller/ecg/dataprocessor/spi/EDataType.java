/*
 * Kinds of data a channel carries; these key the profile's meta data lookup.
 */
package ch.schiller.ecg.dataprocessor.spi;

public enum EDataType
{
    NUMERIC, WAVEDATA, QUALITY,
    TREND
}
