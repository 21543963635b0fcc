package ch.schiller.ecg.dataprocessor.factory;

import ch.schiller.commons.concurrent.NamedThreadFactory;
import ch.schiller.ecg.data.sample.IImmutableSampleList2D;
import ch.schiller.ecg.dataprocessor.spi.ChannelMetaData;
import ch.schiller.ecg.dataprocessor.spi.DataChannel;
import ch.schiller.ecg.dataprocessor.spi.DataProcessorBase;
import ch.schiller.ecg.dataprocessor.spi.IAcquisitionContext;
import ch.schiller.ecg.dataprocessor.spi.IErrorHandler;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/***********************************************************************************************************************
 * The AsyncExecutionProcessor consumes data and pushes it asynchronously into the pipeline. To do so the processor
 * holds a command queue where the processing commands are placed.
 * The input data itself is not processed in any way.
 * </p>
 *
 **********************************************************************************************************************/
public final class AsyncExecutionProcessor extends DataProcessorBase {

//=====================================================[ Constants / Enums ]============================================

    public static final String OUTPUT_CHANNEL = "data";
    /**
     * Bounds the pending command queue; once this many pushes wait behind the running one, further
     * submissions go to the executor's rejection policy, which here is the default of
     * ThreadPoolExecutor.
     */
    private static final int DEFAULT_QUEUE_SIZE = 10;

//=====================================================[ Attributes ]===================================================

    private final DataChannel dataOutputChannel;
    /**
     * One core and one maximum thread: pushes run strictly in submission order, so downstream
     * processors never see blocks reordered or concurrently.
     */
    private final ThreadPoolExecutor executor;
    private final IAcquisitionContext context;

//=====================================================[ Constructor ]==================================================

    public AsyncExecutionProcessor(final IAcquisitionContext context) {
        this(context, DEFAULT_QUEUE_SIZE);
    }

    /**
     * queueSize must be at least 1, since ArrayBlockingQueue rejects zero or negative capacity
     * with an IllegalArgumentException.
     */
    public AsyncExecutionProcessor(final IAcquisitionContext context, final int queueSize) {
        super();
        this.dataOutputChannel = this.registerChannel(OUTPUT_CHANNEL);
        this.context = context;
        // create thread pool with a single worker thread, so pushes onto the output channel happen one after another;
        // all exceeding commands are stored in the bounded command queue.
        this.executor = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS,
                new ArrayBlockingQueue<>(queueSize), new NamedThreadFactory(AsyncExecutionProcessor.class.getSimpleName(), true));
    }

//=====================================================[ IDataProcessor Implementation ]================================

    @Override
    public void setInputChannelMetaData(final ChannelMetaData inputMetaData) {
        this.dataOutputChannel.setMetaData(inputMetaData);
    }

    @Override
    public void processData(final IImmutableSampleList2D data) {
        // Returns at once; the push happens later on the worker thread. If the queue is full,
        // execute throws RejectedExecutionException on the caller's thread under the default abort
        // policy.
        this.executor.execute(new AsyncProcessingTask(this.dataOutputChannel, data, this.context.getErrorHandler()));
    }

    @Override
    public void reset(final boolean resetAttachedProcessors) {
        // Works on a snapshot array so removing entries does not disturb iteration over the live
        // queue; a task already running is not stopped and may still push after reset.
        for (final Runnable task : this.executor.getQueue().toArray(new Runnable[0])) {
            this.executor.remove(task);
        }
        // Queued tasks are dropped before the base reset so no stale block is pushed into
        // processors that have just been reset.
        super.reset(resetAttachedProcessors);
    }

    @Override
    protected void finalize() throws Throwable {
        // Clears pending work first so shutdown does not drain stale blocks; shutdown lets the
        // running task finish and stops the worker thread.
        this.reset(false);
        this.executor.shutdown();
        super.finalize();
    }

//=====================================================[ Inner Classes / Interfaces ]===================================

    private final static class AsyncProcessingTask implements Runnable {

        private final IErrorHandler errorHandler;
        private final DataChannel dataChannel;
        private final IImmutableSampleList2D sampleList;

        private AsyncProcessingTask(final DataChannel channel, final IImmutableSampleList2D sampleList,
                                    final IErrorHandler errorHandler) {
            super();
            this.dataChannel = channel;
            this.sampleList = sampleList;
            this.errorHandler = errorHandler;
        }

        @Override
        public void run() {
            // Catches Throwable so a failing push is reported to the error handler instead of
            // escaping on the worker thread.
            try {
                // push the data into the pipeline
                this.dataChannel.push(this.sampleList);
            } catch (final Throwable t) {
                // process potential throwable if any
                this.errorHandler.exception(t);
            }
        }
    }
}
