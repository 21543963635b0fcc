/*
 * Fixed set of destination constants.
 */
package ch.schiller.ecg.dataprocessor.spi;

public enum EDestination
{
    STORAGE, VISUALISATION, VISUALISATION_TREND, PRINT, EXPORT
}
