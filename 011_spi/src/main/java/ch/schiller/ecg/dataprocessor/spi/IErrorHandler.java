package ch.schiller.ecg.dataprocessor.spi;

/**
 * Single method, so a lambda can serve as handler.
 */
@FunctionalInterface
public interface IErrorHandler
{

    /**
     * Handles exceptions during data processing.
     * <p>
     * These exceptions might be unexpected or unhandled exceptions from data processors
     * or device drivers, that occurred while try to obtaining data samples.
     *
     * @param ex Exception that occured.
     */
    void exception(Throwable ex);

}
