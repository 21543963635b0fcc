/*
 * Feeds incoming ECG sample batches to a native beat-analysis library on one background thread and
 * publishes its results as JavaFX properties. sampleDataAdded queues each batch on a lazily
 * created single-thread executor. processSamples lazily creates the native instance and runs it
 * under adlibLock, then hands the result to the JavaFX thread. reset stops the executor, closes
 * the native instance and clears both properties. Two separate locks guard the executor and the
 * native instance, so queueing new batches never waits on native processing.
 */
package ch.schiller.ecg.dataprocessor.adlib;

import ch.schiller.commons.concurrent.NamedThreadFactory;
import ch.schiller.ecg.data.sample.ISampleList2D;
import ch.schiller.ecg.dataprocessor.destination.ISampleDataListener;
import ch.schiller.ecg.dataprocessor.spi.ChannelMetaData;
import ch.schiller.ecg.pdms.model.event.ArrhythmiaEvent;
import ch.schiller.ecg.pdms.model.event.EArrhythmia;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javafx.application.Platform;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Interface for the adlib native library. ADLib is able to return the heartbeat classification
 * as well as the VEBR/min, which are exposed as properties by this class.
 *
 */
public class VebrCounter implements ISampleDataListener
{
    private static final Logger LOG = LoggerFactory.getLogger(VebrCounter.class);

    /**
     * Written only in updateProperties, which is always reached through Platform.runLater, so
     * listeners see changes on the JavaFX thread.
     */
    private final ObjectProperty<Integer> vebrPerMinute = new SimpleObjectProperty<>();
    private final ObjectProperty<ArrhythmiaEvent> arrhythmia = new SimpleObjectProperty<>();

    private final Lock adlibLock = new ReentrantLock();
    private ADLibNative adlib; // ALWAYS access with adlibLock locked

    private final Lock executorLock = new ReentrantLock();
    private ExecutorService executor; // ALWAYS access with executorLock locked

    @Override
    public void sampleDataAdded(ChannelMetaData channel, ISampleList2D samples)
    {
        executorLock.lock();
        try
        {
            // Created on the first batch and again after reset nulls it; a single worker thread
            // keeps batches in arrival order for the stateful native library.
            if (executor == null)
            {
                executor = Executors.newSingleThreadExecutor(new NamedThreadFactory(VebrCounter.class.getSimpleName(), true));
            }

            // The returned Future is discarded, so processSamples must catch and log its own
            // failures.
            executor.submit(() -> processSamples(channel, samples));
        }
        finally
        {
            executorLock.unlock();
        }
    }

    private void processSamples(ChannelMetaData channel, ISampleList2D samples)
    {
        try
        {
            adlibLock.lock();
            try
            {
                // The configuration comes from the channel of the first batch after creation or
                // reset; later batches reuse this instance even if their channel differs.
                if (adlib == null)
                {
                    adlib = new ADLibNative( new ADLibConfig(channel.getSampleDataInfo()));
                }

                final ADLibResult result = adlib.processSamples(samples);

                Platform.runLater( () -> this.updateProperties(result) );
            }
            finally
            {
                adlibLock.unlock();
            }
        }
        catch ( final Throwable e )
        {
            LOG.error("Error running adlib", e);
        }
    }

    private void updateProperties(ADLibResult result)
    {
        if (result == null)
        {
            vebrPerMinute.set(null);
            arrhythmia.set(null);
        }
        else
        {
            // A VES or fusion beat yields an event stamped with the result's timestamp; any other
            // annotation clears it, so the property reflects only the latest beat.
            if ( result.getBeatAnnotation() == EBeatAnnotation.VES_BEAT ||
                 result.getBeatAnnotation() == EBeatAnnotation.FUSION_BEAT)
            {
                arrhythmia.set(new ArrhythmiaEvent(result.getTimestamp(), EArrhythmia.Ventricular_Extrasystole.getId(), null));
            }
            else
            {
                arrhythmia.set(null);
            }

            vebrPerMinute.set(result.getVebrPerMinute());
        }
    }

    public void reset()
    {
        executorLock.lock();
        try
        {
            if (executor != null)
            {
                // shutdownNow drops queued batches and interrupts the running one; if the
                // two-second wait times out, the adlibLock below still blocks until that task
                // releases it, so close never runs mid-processing.
                executor.shutdownNow();
                executor.awaitTermination(2, TimeUnit.SECONDS);
                executor = null;
            }
        }
        catch ( final InterruptedException ex)
        {
            LOG.error("Error while shutting down VEBR executor", ex);
            // Restores the interrupt flag but still falls through to close the native instance.
            Thread.currentThread().interrupt();
        }
        finally
        {
            executorLock.unlock();
        }

        adlibLock.lock();
        try
        {
            if (adlib != null)
            {
                adlib.close();
                adlib = null;
            }
        }
        finally
        {
            adlibLock.unlock();
        }
        // Any result posted by a task that finished earlier was queued first, so this null update
        // is applied after it.
        Platform.runLater( () -> this.updateProperties(null) );
    }

    /** VEBR/min detection. May be null. Update will occur on the JavaFX main thread. */
    public ObjectProperty<Integer> vebrPerMinuteProperty()
    {
        return this.vebrPerMinute;
    }

    /** Arrhythmia detection. May be null. Update will occur on the JavaFX main thread. */
    public ObjectProperty<ArrhythmiaEvent> arrythmiaEventProperty()
    {
        return this.arrhythmia;
    }
}
