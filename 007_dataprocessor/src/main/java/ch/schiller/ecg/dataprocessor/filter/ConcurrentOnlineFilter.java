/*
 * Wraps another online filter so that a block of samples is filtered with one task per signal, all
 * run on a single ForkJoinPool shared by every instance. processBlockwise builds the tasks, waits
 * for all of them, checks their results and only then copies marker values, so markers are written
 * once and not per signal. Each task calls the wrapped filter's per-signal method, so that filter
 * must accept concurrent calls for different signal indices on the same input and output lists.
 * Single-signal calls, reset and meta data queries go straight to the wrapped filter.
 */
package ch.schiller.ecg.dataprocessor.filter;

import ch.schiller.ecg.data.sample.IMutableSampleList2D;
import ch.schiller.ecg.data.sample.ISampleList2D;
import ch.schiller.ecg.data.sample.SampleListUtils;
import ch.schiller.ecg.data.sample.meta.SignalMetaData2D;
import ch.schiller.ecg.dataprocessor.spi.filter.IOnlineSignalFilter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ForkJoinPool;

/**
 * The ConcurrentOnlineFilter decorates a normal online filter and processes
 * all signals concurrently using a ForkJoinPool, requesting to use all
 * available processors in parallel.
 */
public final class ConcurrentOnlineFilter implements IOnlineSignalFilter {

    /* Implementation note: One static thread pool is shared by all instances of this filter. */
    private static final ForkJoinPool FILTER_EXECUTOR = new ForkJoinPool();

    /**
     * Every filtering call, reset and meta data query ends up in this filter.
     */
    private final IOnlineSignalFilter onlineFilter;


    /**
     * Creates a new ConcurrentOnlineFilter.
     *
     * @param onlineFilter the filter to decorate
     */
    public ConcurrentOnlineFilter(IOnlineSignalFilter onlineFilter) {
        this.onlineFilter = onlineFilter;
    }


    @Override
    public void processBlockwise(ISampleList2D inputData, int inputOffset, IMutableSampleList2D outputData, int outputOffset, int length) {
        // One task per signal: an input with 12 signals gives 12 tasks, and an input with no
        // signals gives an empty list.
        List<Callable<Boolean>> tasks = new ArrayList<>(inputData.getSignalCount());
        for (int signalIdx = 0; signalIdx < inputData.getSignalCount(); signalIdx++) {
            tasks.add(new OnlineFilterSignalTask(inputData, inputOffset, outputData, outputOffset, length, signalIdx));
        }

        // invokeAll blocks until every task has finished; a failed task surfaces as
        // DataProcessorException, as in ConcurrentOfflineFilter.
        ConcurrentOfflineFilter.checkForFilterExceptions(FILTER_EXECUTOR.invokeAll(tasks));

        // Markers are shared by all signals, so they are copied once, after every per-signal task
        // has finished.
        SampleListUtils.copyMarkerValues(inputData, inputOffset, outputData, outputOffset, length);
    }

    @Override
    public void processSignalBlockwise(ISampleList2D inputData, int inputOffset, IMutableSampleList2D outputData, int outputOffset, int length, int signalIdx) {
        // Runs on the calling thread; only processBlockwise uses the pool.
        onlineFilter.processSignalBlockwise(inputData, inputOffset, outputData, outputOffset, length, signalIdx);
    }

    @Override
    public void reset() {
        onlineFilter.reset();
    }

    @Override
    public SignalMetaData2D getInputMetaData() {
        return onlineFilter.getInputMetaData();
    }

    @Override
    public SignalMetaData2D getOutputMetaData() {
        return onlineFilter.getOutputMetaData();
    }

    @Override
    public void setSkipMetaDataCheck(boolean skip) {
        // Skipping the meta data check cannot be switched on through this wrapper.
        throw new UnsupportedOperationException();
    }

    @Override
    public String toString() {
        return "ConcurrentOnlineFilter{" + "onlineFilter=" + onlineFilter + '}';
    }

    /**
     * Not static, so call() can reach the enclosing onlineFilter; each instance holds one block's
     * arguments plus one signal index.
     */
    private final class OnlineFilterSignalTask implements Callable<Boolean> {

        private final ISampleList2D inputData;
        private final int inputOffset;
        private final IMutableSampleList2D outputData;
        private final int outputOffset;
        private final int length;
        private final int signalIdx;


        OnlineFilterSignalTask(ISampleList2D inputData, int inputOffset, IMutableSampleList2D outputData, int outputOffset, int length, int signalIdx) {
            this.inputData = inputData;
            this.inputOffset = inputOffset;
            this.outputData = outputData;
            this.outputOffset = outputOffset;
            this.length = length;
            this.signalIdx = signalIdx;
        }


        @Override
        public Boolean call() {
            onlineFilter.processSignalBlockwise(inputData, inputOffset, outputData, outputOffset, length, signalIdx);
            // The value carries no data; returning it lets invokeAll hand back futures whose
            // failures can then be checked.
            return Boolean.TRUE;
        }

    }

}
