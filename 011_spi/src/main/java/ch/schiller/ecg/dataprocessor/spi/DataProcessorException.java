package ch.schiller.ecg.dataprocessor.spi;

/**
 * For exceptions thrown by implementations of {@link IDataProcessor}.
 */
public class DataProcessorException extends RuntimeException {

    /**
     * Unchecked, so processor failures propagate without throws clauses.
     */
    public DataProcessorException(String message) {
        super(message);
    }

    public DataProcessorException(String message, Throwable throwable) {
        super(message, throwable);
    }

}
