/*
 * Runs a processor tree against a channel buffer, either on a worker thread started and stopped
 * through synchronized methods or synchronously on the caller's thread. The worker reads sample
 * blocks and pushes each into the root processor, which passes data on through its output
 * channels. stop interrupts that thread, waits briefly and resets the tree. The tree can also be
 * searched by type and predicate.
 */
package ch.schiller.ecg.dataprocessor.pipe;

import ch.schiller.ecg.data.sample.IImmutableSampleList2D;
import ch.schiller.ecg.dataprocessor.spi.DataChannel;
import ch.schiller.ecg.dataprocessor.spi.IAcquisitionContext;
import ch.schiller.ecg.dataprocessor.spi.IChannelBuffer;
import ch.schiller.ecg.dataprocessor.spi.IDataPipe;
import ch.schiller.ecg.dataprocessor.spi.IDataProcessor;

import java.util.HashSet;
import java.util.Objects;
import java.util.Set;
import java.util.function.Predicate;

import javax.annotation.ParametersAreNonnullByDefault;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@ParametersAreNonnullByDefault
final class DefaultDataPipe implements IDataPipe {
    private static final Logger LOG = LoggerFactory.getLogger(DefaultDataPipe.class);
    private static final int SHUTDOWN_TIMEOUT = 1000;

    private final IChannelBuffer dataSource;
    private final IDataProcessor rootProcessor;
    private final IAcquisitionContext acquisitionContext;
    private Thread workerThread;


    public DefaultDataPipe(IDataProcessor rootProcessor, IChannelBuffer dataSource, IAcquisitionContext acquisitionContext) {
        this.rootProcessor = Objects.requireNonNull(rootProcessor);
        this.dataSource = Objects.requireNonNull(dataSource);
        this.acquisitionContext = Objects.requireNonNull(acquisitionContext);
    }


    @Override
    public <T extends IDataProcessor> Set<T> findProcessors(final Class<T> searchedType, Predicate<T> predicate) {
        return findProcessors(rootProcessor, searchedType, predicate);
    }

    /**
     * Depth-first walk: tests the start node, then each processor attached to each output channel,
     * and recurses into it. A processor below the root is therefore tested both in the loop and as
     * the next start node, and the set keeps one entry.
     */
    @SuppressWarnings({"unchecked", "rawTypes"})
    private <T extends IDataProcessor> Set<T> findProcessors(final IDataProcessor startNode, final Class<T> searchedType, final Predicate<T> predicate) {
        final Set<T> result = new HashSet<>();

        if (searchedType.isInstance(startNode) && predicate.test((T) startNode)) {
            result.add((T) startNode);
        }

        for (DataChannel channel : startNode.getOutputChannels()) {
            for (IDataProcessor processor : channel.getAttachedProcessors()) {
                if (searchedType.isInstance(processor) && predicate.test((T) processor)) {
                    result.add((T) processor);
                }
                result.addAll(findProcessors((IDataProcessor) processor, searchedType, predicate));
            }
        }
        return result;
    }

    @Override
    public synchronized void start() {
        if (isRunning()) {
            throw new IllegalStateException("DataPipe already running");
        }
        workerThread = new Thread(new DataPipeWorker(), "DataPipe_" + dataSource.getMetaData().getChannelName());
        workerThread.start();
    }

    @Override
    public synchronized void stop() {
        if (!isRunning()) {
            throw new IllegalStateException("DataPipe not running");
        }
        workerThread.interrupt();
        try {
            // Waits at most 1000 ms. A worker still alive then is reported to the error log, and
            // in either case the tree is reset with true and the thread reference dropped.
            workerThread.join(SHUTDOWN_TIMEOUT);
            if (workerThread.isAlive()) {
                throw new InterruptedException("WorkerThread did not finish within " + SHUTDOWN_TIMEOUT + " ms");
            }
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
            LOG.error("Interrupted while waiting for datapipe thread to exit", ex);
        }
        rootProcessor.reset(true);
        workerThread = null;
    }


    @Override
    public synchronized boolean isRunning() {
        return workerThread != null && workerThread.isAlive();
    }

    /**
     * Runs on the caller's thread and keeps feeding the root until tryReadSamples returns null; it
     * refuses to run while the worker is alive.
     */
    public void processAllData() {
        if (isRunning()) {
            throw new IllegalStateException("process all data can only be called if datapipe is not running");
        }

        IImmutableSampleList2D nextSampleList;
        while ((nextSampleList = dataSource.tryReadSamples()) != null) {
            rootProcessor.processData(nextSampleList);
        }
    }

    private final class DataPipeWorker implements Runnable {
        @Override
        public void run() {
            try {
                // The loop ends on interrupt, seen either as the flag here or as
                // InterruptedException from readSamples. Any other exception also ends the worker,
                // after going to the context's error handler or, if none is set, to the log.
                while (!Thread.currentThread().isInterrupted()) {
                    final IImmutableSampleList2D inputSamples = dataSource.readSamples();
                    rootProcessor.processData(inputSamples);
                }
            } catch (InterruptedException ex) {
                LOG.debug("DataPipeWorker {} interrupted", Thread.currentThread().getName());
                Thread.currentThread().interrupt();
            } catch (Exception e) {
                if (acquisitionContext.getErrorHandler() == null) {
                    LOG.error("Exception in {} occured and no errorHandler configured",Thread.currentThread().getName(), e);
                } else {
                    acquisitionContext.getErrorHandler().exception(e);
                }
            }
        }
    }
}
