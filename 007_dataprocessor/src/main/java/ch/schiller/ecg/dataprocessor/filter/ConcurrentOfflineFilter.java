/*
 * Runs a wrapped offline filter on all signals of a list in parallel, one task per signal, on a
 * fork-join pool shared by every instance, then copies the marker values from input to output. All
 * other calls go straight to the wrapped filter on the caller's thread, including single-signal
 * filtering, format queries and the check switch. A failure in any task surfaces as
 * DataProcessorException after all tasks have finished.
 */
package ch.schiller.ecg.dataprocessor.filter;

import ch.schiller.ecg.data.sample.IMutableSampleList2D;
import ch.schiller.ecg.data.sample.ISampleList2D;
import ch.schiller.ecg.data.sample.SampleListUtils;
import ch.schiller.ecg.data.sample.meta.SignalMetaData2D;
import ch.schiller.ecg.dataprocessor.spi.DataProcessorException;
import ch.schiller.ecg.dataprocessor.spi.filter.IOfflineSignalFilter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.Future;

public final class ConcurrentOfflineFilter implements IOfflineSignalFilter {

    /**
     * Static, so every wrapper in the process shares one pool of worker threads.
     */
    private static final ForkJoinPool FILTER_EXECUTOR = new ForkJoinPool();

    private final IOfflineSignalFilter offlineFilter;

    public ConcurrentOfflineFilter(IOfflineSignalFilter offlineFilter) {
        this.offlineFilter = offlineFilter;
    }

    @Override
    public boolean supportsInPlaceFiltering() {
        return offlineFilter.supportsInPlaceFiltering();
    }

    @Override
    public void processOffline(ISampleList2D inputData, IMutableSampleList2D outputData) {
        // Each task writes only its own signal index of the shared output list, while all tasks
        // call the same wrapped filter instance.
        List<Callable<Boolean>> tasks = new ArrayList<>(inputData.getSignalCount());
        for (int signalIdx = 0; signalIdx < inputData.getSignalCount(); signalIdx++) {
            tasks.add(new OfflineFilterSignalTask(inputData, outputData, signalIdx));
        }
        // invokeAll blocks until every task has finished, so the marker copy below runs only after
        // all signals are written.
        checkForFilterExceptions(FILTER_EXECUTOR.invokeAll(tasks));
        // Markers are copied for the whole sample range starting at 0; the wrapped filter is only
        // ever called per signal here.
        SampleListUtils.copyMarkerValues(inputData, 0, outputData, 0, inputData.getSampleCount());
    }

    /**
     * Package-visible helper. It walks the futures in order and throws for the first failed one,
     * so failures in later tasks are not reported.
     */
    static void checkForFilterExceptions(List<Future<Boolean>> results) {
        for (Future<Boolean> result : results) {
            try {
                result.get();
            } catch (InterruptedException ex) {
                // Restores the interrupt flag cleared by the InterruptedException before wrapping
                // it.
                Thread.currentThread().interrupt();
                throw new DataProcessorException("Filtering data was interrupted", ex);
            } catch (ExecutionException ex) {
                throw new DataProcessorException("Error while filtering data", ex);
            }
        }
    }

    @Override
    public void processSignalOffline(ISampleList2D inputData, IMutableSampleList2D outputData, int signalIdx) {
        offlineFilter.processSignalOffline(inputData, outputData, signalIdx);
    }

    @Override
    public SignalMetaData2D getInputMetaData() {
        return offlineFilter.getInputMetaData();
    }

    @Override
    public SignalMetaData2D getOutputMetaData() {
        return offlineFilter.getOutputMetaData();
    }

    @Override
    public void setSkipMetaDataCheck(boolean skip) {
        offlineFilter.setSkipMetaDataCheck(skip);
    }

    @Override
    public String toString() {
        return "ConcurrentOfflineFilter{" + "offlineFilter=" + offlineFilter + '}';
    }

    private final class OfflineFilterSignalTask implements Callable<Boolean> {

        private final ISampleList2D inputData;
        private final IMutableSampleList2D outputData;
        private final int signalIdx;

        OfflineFilterSignalTask(ISampleList2D inputData, IMutableSampleList2D outputData, int signalIdx) {
            this.inputData = inputData;
            this.outputData = outputData;
            this.signalIdx = signalIdx;
        }

        @Override
        public Boolean call() {
            offlineFilter.processSignalOffline(inputData, outputData, signalIdx);
            // The value carries no information; returning it lets the task be a Callable whose
            // exceptions reach its future.
            return Boolean.TRUE;
        }
    }
}
