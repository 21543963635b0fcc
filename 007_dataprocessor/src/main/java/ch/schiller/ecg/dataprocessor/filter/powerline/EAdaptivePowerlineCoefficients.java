/*
 * Declares two constants without fields, constructors or methods.
 */
package ch.schiller.ecg.dataprocessor.filter.powerline;

public enum EAdaptivePowerlineCoefficients {
    _50HzAt1kHz,
    _60HzAt1kHz;

}
