/*
 * Holds the single error handler shared by acquisition contexts; subclasses replace it through the
 * protected setter, and getErrorHandler returns null until one is set.
 */
package ch.schiller.ecg.dataprocessor;

import ch.schiller.ecg.dataprocessor.spi.IAcquisitionContext;
import ch.schiller.ecg.dataprocessor.spi.IErrorHandler;

/**
 * Base class for the different contexts.
 *
 */
public abstract class AbstractAcquisitionContext implements IAcquisitionContext {

    private IErrorHandler errorHandler;

    protected void setErrorHandler(IErrorHandler errorHandler) {
        this.errorHandler = errorHandler;
    }

    @Override
    public IErrorHandler getErrorHandler() {
        return errorHandler;
    }

}
