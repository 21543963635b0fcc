/*
 * Error handler that reports each exception passed to it as an SLF4J error entry, keeping its
 * stack trace.
 */
package ch.schiller.ecg.dataprocessor;

import ch.schiller.ecg.dataprocessor.spi.IErrorHandler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class LoggingErrorHandler implements IErrorHandler {

    private static final Logger LOG = LoggerFactory.getLogger(LoggingErrorHandler.class);

    @Override
    public void exception(Throwable throwable) {
        LOG.error(throwable.getMessage(), throwable);
    }

}
