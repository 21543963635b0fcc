package ch.schiller.ecg.dataprocessor.spi.device;

import ch.schiller.ecg.utils.IntegerList;

import java.io.Closeable;
import java.io.IOException;

/**
 * Reading from an analog-to-digital converter; each value fits the bit count given by
 * getResolution.
 */
public interface IADCDevice extends Closeable
{
    /**
     * Returns the resolution of the ADC in bit.
     * @return resolution in bits
     */
    int getResolution();

    /**
     * Returns the current values at the ADC inputs.
     * @return list of the ADC input values
     * @throws IOException
     */
    IntegerList readValues() throws IOException;

    /**
    * Returns the current value of the given ADC input.
    * @param inputNumber ADC input number
    * @return value of the ADC input
    * @throws IOException
    */
    int readValue(int inputNumber) throws IOException;
}
