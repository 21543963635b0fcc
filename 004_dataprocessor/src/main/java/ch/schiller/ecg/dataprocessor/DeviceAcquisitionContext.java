package ch.schiller.ecg.dataprocessor;

import ch.schiller.ecg.dataprocessor.factory.DestinationProcessor;
import ch.schiller.ecg.dataprocessor.factory.OnlineSignalFilterProcessor;
import ch.schiller.ecg.dataprocessor.pipe.IDataPipeFactory;
import ch.schiller.ecg.dataprocessor.spi.DataDeviceProfile;
import ch.schiller.ecg.dataprocessor.spi.DataProcessorException;
import ch.schiller.ecg.dataprocessor.spi.EDestination;
import ch.schiller.ecg.dataprocessor.spi.IChannelBuffer;
import ch.schiller.ecg.dataprocessor.spi.IDataPipe;
import ch.schiller.ecg.dataprocessor.spi.IDestinationManager;
import ch.schiller.ecg.dataprocessor.spi.IErrorHandler;
import ch.schiller.ecg.dataprocessor.spi.device.IDataDevice;
import ch.schiller.ecg.dataprocessor.spi.device.IPeripheralDevice;

import java.util.HashSet;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This acquisition context can be used to connect one or more devices to data pipes. Each device is added with a
 * profile.
 *
 */
public class DeviceAcquisitionContext extends AbstractAcquisitionContext {

    private static final Logger LOG = LoggerFactory.getLogger(DeviceAcquisitionContext.class);
    private final Set<IDataDevice> devices;
    private final Set<IDataPipe> dataPipes;

    private final IDataPipeFactory datapipeBuilder;

    private boolean running;

    public DeviceAcquisitionContext(IDataPipeFactory datapipeBuilder) {
        this.datapipeBuilder = datapipeBuilder;
        this.devices = new HashSet<>();
        this.dataPipes = new HashSet<>();
    }

    /**
     * Sets a signal filter created by the given factory on all signal filter processors with the given filter name in
     * the data pipes added so far.
     */
    public void setSignalFilterFactory(String filterName,
            ISignalFilterFactory factory) {
        // Only pipes already added are affected; pipes added later by addDevice keep their filters
        // unset. Each matching processor gets its own filter, built from its input channel
        // metadata.
        dataPipes.stream()
                .flatMap(pipe -> pipe.findProcessors(OnlineSignalFilterProcessor.class,
                        p -> Objects.equals(p.getFilterName(), filterName)).stream())
                .forEach(p -> p.setSignalFilter(factory.createFilter(p.getInputChannelMetaData())));
    }

    /**
     * Adds the {@link IDestinationManager} to all {@link DestinationProcessor}s of the given destination type in the
     * data pipes added so far.
     */
    public void putDestinationManager(EDestination destination,
            IDestinationManager destinationManager) {
        // Only pipes added so far receive the manager, so call this after all devices are added.
        dataPipes.stream()
                .flatMap(pipe -> pipe
                        .findProcessors(DestinationProcessor.class, p -> p.getType() == destination)
                        .stream())
                .forEach(p -> p.addDestinationManager(destinationManager));
    }

    /**
     * Sets the error handler on this context and on all devices added so far.
     */
    @Override
    public void setErrorHandler(IErrorHandler errorHandler) {
        // Devices added later get the handler in addDevice, so every device ends up with the
        // current one.
        super.setErrorHandler(errorHandler);
        for (IDataDevice device : devices) {
            device.setErrorHandler(errorHandler);
        }
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * Adds a new device to the acquisition context, activates the given profile and builds a data pipe for each of its
     * data sources.
     */
    public void addDevice(IDataDevice device, DataDeviceProfile profile) {
        LOG.debug("Adding device {} to acquisition context", device.getDeviceId());
        try {
            // The handler goes on before the profile is activated so that errors during activation
            // can reach it.
            device.setErrorHandler(getErrorHandler());
            device.activateProfile(profile);

            // One pipe per data source, each built with this context as its acquisition context.
            Set<IDataPipe> dataPipesForProfile = device.getDataSources().stream()
                    .map(dataSrc -> datapipeBuilder.buildDataPipe(dataSrc, this))
                    .collect(Collectors.toSet());

            // The device and its pipes are stored only after every step succeeded, so a failure
            // leaves this context unchanged.
            this.devices.add(device);
            this.dataPipes.addAll(dataPipesForProfile);
        } catch (Exception ex) {
            // Any failure, including a runtime one, is wrapped so callers see a single exception
            // type.
            throw new DataProcessorException("Error while adding device", ex);
        }
    }

    /**
     * Starts the acquisition: starts all data pipes and connects all devices.
     */
    public void start() {
        LOG.info("Starting acquisition for {}",
                devices.stream().map(IPeripheralDevice::getDeviceId).collect(Collectors.toList()));
        // Pipes start before devices connect, so no data arrives before a pipe is running to take
        // it.
        dataPipes.forEach(IDataPipe::start);
        devices.forEach(IPeripheralDevice::connect);
        running = true;
        LOG.debug("Acquisition started");
    }

    /**
     * Stops the acquisition. This call stops all {@link IDataPipe}s and disconnects all devices.
     */
    public void stop() {
        LOG.info("Stopping acquisition for {}",
                devices.stream().map(IPeripheralDevice::getDeviceId).collect(Collectors.toList()));
        // Only connected devices are disconnected and have their buffers cleared, so calling stop
        // twice is harmless.
        for (IDataDevice device : devices) {
            if (device.isConnected()) {
                device.disconnect();
                device.getDataSources().forEach(IChannelBuffer::clear);
            }
        }
        // Pipes stop after the devices disconnect, so data still in flight can reach a running
        // pipe.
        for (IDataPipe pipe : dataPipes) {
            if (pipe.isRunning()) {
                pipe.stop();
            }
        }
        running = false;
        LOG.debug("Acquisition stopped");
    }
}
