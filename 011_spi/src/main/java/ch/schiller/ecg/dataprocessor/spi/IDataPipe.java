package ch.schiller.ecg.dataprocessor.spi;

import java.util.Set;
import java.util.function.Predicate;

public interface IDataPipe
{
    /**
     * Selects data processors of a given type that match a given predicate.
     * <p>
     * <pre>
     * Given a pipe looking like this:
     * L1 - F1 - G1
     * L2 - F2 - G2
     * The filter G1 in the first pipe is obtained using
     * {@code findProcessors(LowPassFilterUI.class, flt -> true)} or simpler
     * {@code findProcessors(LowPassFilterUI.class, s -> {return true;})}.
     *
     * To get F1 and F2 an implementation might do the following:
     * {@code findProcessors(LowPassFilterUI.class, flt -> flt.getFilterOrder() > 2)}.
     * </pre>
     * <p>
     * The way how processors or their interface dataProcessorIFace are selected is up to the implementation and not defined by this interface.
     * It might be by using name, description or only by dataProcessorIFace.
     * <p>
     * If it is not possible to select the processors during pipe creation (including wrong/unknown type hint) an implementation might throw an exception.
     * <p>
     * If the requested processors do not (yet?) exist, e.g. because they are created dynamically with different types,
     * the method should return as soon as possible when all processors has been found.
     * It should not wait, to see if there might be further processors in the future!
     *
     * @param <T> Type of data processor to return.
     * @param dataProcessorIFace Limit selection to this processor type. If {@code null} no filtering by data processor interface will be done.
     * @param filter Filter predicate. Only the data processors for which the predicate evaluates to {@code true} will be returned.
     * @return A set (read-only) of the data processors (matching the given type and predicate) or an empty set.
     */
    <T extends IDataProcessor> Set<T> findProcessors(Class<T> dataProcessorIFace, Predicate<T> filter);

    /**
     * Whether the data pipe is currently running.
     *
     * @return Running state.
     */
    boolean isRunning();

    /**
     * Starts the data pipe.
     */
    void start();

    /**
     * Stops the data pipeline while keeping the data.
     */
    void stop();

    /**
     * Processes all data.
     */
    void processAllData();
}
