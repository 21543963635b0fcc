/*
 * Thrown when a chunk's meta data does not match its channel.
 */
package ch.schiller.ecg.dataprocessor.spi;

public class SampleDataNotCompatibleException extends DataProcessorException {

    public SampleDataNotCompatibleException(String message) {
        super(message);
    }

}
