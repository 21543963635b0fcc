/*
 * Provides the connection lifecycle shared by peripheral devices. connect delegates to the
 * subclass's connectImpl, and the device counts as connected once connectImpl has registered at
 * least one worker thread through createAndStartDeviceThread. disconnect interrupts and joins
 * those threads, forgets them and closes the device connection. The synchronized thread list is
 * also the lock taken by connect, disconnect, isConnected and dumpStackTraces, so these four never
 * run at the same time. Subclasses reach the connection and the error handler through protected
 * getters.
 */
package ch.schiller.ecg.dataprocessor.spi.device;

import ch.schiller.ecg.dataprocessor.spi.IErrorHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.annotation.ParametersAreNonnullByDefault;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base class for device implementations.
 */
@ParametersAreNonnullByDefault
public abstract class AbstractPeripheralDevice implements IPeripheralDevice
{
    private static final Logger LOG = LoggerFactory.getLogger(AbstractPeripheralDevice.class);

    /**
     * Every worker thread of this device is created in this group, which is named after the device
     * type.
     */
    private final ThreadGroup threadGroup;
    /**
     * A synchronizedList locks on itself, so synchronizing on this field uses the same monitor as
     * its own add, isEmpty and clear calls. This lets connectImpl add threads while connect
     * already holds the lock, because the lock is re-entrant.
     */
    private final Collection<Thread> activeDeviceThreads = Collections.synchronizedList(new ArrayList<>());

    private final DeviceIdentification deviceId;
    private final IDeviceConnection connection;
    /**
     * Stays null until setErrorHandler is called; getErrorHandler hands back whatever was set,
     * including null.
     */
    private IErrorHandler errorHandler;

    public AbstractPeripheralDevice(final DeviceIdentification deviceId, final IDeviceConnection connection)
    {
        this.deviceId = Objects.requireNonNull(deviceId);
        this.connection = Objects.requireNonNull(connection);

        this.threadGroup = new ThreadGroup(deviceId.getDeviceType());
    }

    @Override
    public DeviceIdentification getDeviceId()
    {
        return deviceId;
    }
    
    protected IDeviceConnection getDeviceConnection()
    {
        return connection;
    }
    
    @Override
    public void setErrorHandler(final IErrorHandler errorHandler)
    {
        this.errorHandler = errorHandler;
    }
    
    protected IErrorHandler getErrorHandler()
    {
        return this.errorHandler;
    }

    @Override
    public void connect()
    {
        synchronized (activeDeviceThreads)
        {
            // A second connect does nothing while any thread is registered. If connectImpl
            // registered no thread, the next connect calls connectImpl again.
            if (!isConnected())
            {
                LOG.info("Connect to {} ({}) via {}", 
                        deviceId.getDeviceType(), deviceId.getUniqueId(), connection.getConnectionName());

                connectImpl(connection);
                LOG.debug("{} handler threads started", deviceId.getDeviceType());
            }
        }
    }

    /**
     * Runs while the thread-list lock is held, so a concurrent isConnected or disconnect waits
     * until it returns.
     */
    protected abstract void connectImpl(final IDeviceConnection deviceConnection);

    protected void createAndStartDeviceThread(final Runnable runnable, final String name)
    {
        // The thread name joins device type and the given name, e.g. type "ECG" and name "reader"
        // give "ECG-reader".
        final Thread deviceThread =
                new Thread(this.threadGroup, runnable, String.format("%s-%s", deviceId.getDeviceType(), name));
        // The thread is added to the list before it starts, so it is already counted when its run
        // method begins.
        activeDeviceThreads.add(deviceThread);
        deviceThread.start();
    }

    @Override
    public boolean isConnected()
    {
        synchronized (activeDeviceThreads)
        {
            return !activeDeviceThreads.isEmpty();
        }
    }

    @Override
    public void disconnect()
    {
        synchronized (activeDeviceThreads)
        {
            if (isConnected())
            {
                try
                {
                    // All threads are interrupted before any join, so they wind down in parallel.
                    // Three threads that ignore interrupts still cost up to three seconds, because
                    // each join below waits up to 1000 ms in turn.
                    activeDeviceThreads.forEach(Thread::interrupt);

                    for (final Thread joinThread : activeDeviceThreads)
                    {
                        joinThread.join(1000);
                        // A thread still alive after its join is only logged with its stack trace;
                        // it is not stopped further.
                        if (joinThread.isAlive())
                        {
                            final String stackTrace = String.join("\n", 
                                    Stream.of(joinThread.getStackTrace())
                                    .map(Object::toString)
                                    .collect(Collectors.toList()));
                            
                            LOG.error("{} thread {} did not stop in time. Stacktrace: {}", 
                                    deviceId.getDeviceType(), joinThread.getName(), stackTrace);
                        }
                    }
                }
                catch (final InterruptedException ex)
                {
                    // Restores the interrupt flag the exception cleared. Threads not yet joined
                    // are skipped, but the list is still cleared below.
                    Thread.currentThread().interrupt();
                    LOG.error("Error while shutting down device", ex);
                }
                // Clearing makes isConnected false even when some thread did not stop in time.
                activeDeviceThreads.clear();
            }
            
            try
            {
                // Runs whether or not any threads were registered, so disconnect on a
                // never-connected device still closes the connection.
                connection.close();
            }
            catch (final IOException ex)
            {
                LOG.warn("Exception while trying to close main connection to {}", 
                        deviceId.getDeviceType(), ex);
            }

            LOG.info("Disconnected from device {} ({})", 
                    deviceId.getDeviceType(), deviceId.getUniqueId());
        }
    }
    
    protected void dumpStackTraces()
    {
        synchronized (activeDeviceThreads)
        {
            for (final Thread thread : activeDeviceThreads)
            {
                System.out.println("-------------------------------");
                System.out.println(thread.getName());
                System.out.println("-------------------------------");
                final StackTraceElement[] elements = thread.getStackTrace();
                // Starts at index 1, leaving out element 0, the innermost frame of each thread's
                // stack.
                for (int i = 1; i < elements.length; i++) 
                {
                    final StackTraceElement s = elements[i];
                    System.out.println("\tat " + s.getClassName() 
                            + "." + s.getMethodName()
                            + "(" + s.getFileName()
                            + ":" + s.getLineNumber() + ")");
                }
            }
        }
    }
}
