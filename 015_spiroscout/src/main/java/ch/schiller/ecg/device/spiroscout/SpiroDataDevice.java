/*
 * Keeps one shared acquisition session for a spirometry device: it holds the current device, its
 * profiles, the chosen profile, and three dispatchers that pass samples on to storage,
 * visualisation and print listeners. Setting the active profile fires a listener that rebuilds the
 * acquisition context from the device, that profile and the current pipe factory. If a session was
 * running, it is stopped and then restarted without streaming. The nested tasks are the entry
 * points that set up and start, or stop and tear down, a device. Both work through the singleton.
 * Methods that touch the context are synchronized on the instance.
 */
package ch.schiller.ecg.device.spiroscout;

import ch.schiller.ecg.dataprocessor.DeviceAcquisitionContext;
import ch.schiller.ecg.dataprocessor.destination.DispatcherDestinationManager;
import ch.schiller.ecg.dataprocessor.destination.ISampleDataListener;
import ch.schiller.ecg.dataprocessor.pipe.DynamicDataPipeFactory;
import ch.schiller.ecg.dataprocessor.spi.ChannelMetaData;
import ch.schiller.ecg.dataprocessor.spi.DataDeviceProfile;
import ch.schiller.ecg.dataprocessor.spi.EDataType;
import ch.schiller.ecg.dataprocessor.spi.EDestination;
import ch.schiller.ecg.dataprocessor.spi.device.ISpiroDevice;

import java.util.Collections;
import java.util.Optional;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.concurrent.Task;

import javax.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class SpiroDataDevice {
    private static final Logger LOG = LoggerFactory.getLogger(SpiroDataDevice.class);
    /**
     * Volatile so that double-checked locking in getInstance publishes a fully constructed object
     * to other threads.
     */
    private static volatile SpiroDataDevice instance;

    private final ObjectProperty<ISpiroDevice> device = new SimpleObjectProperty<>();
    private final ObservableList<DataDeviceProfile> deviceProfiles = FXCollections.observableArrayList();
    private final ObjectProperty<DataDeviceProfile> activeProfile = new SimpleObjectProperty<>();

    private final DispatcherDestinationManager storageDestinationManager = new DispatcherDestinationManager();
    private final DispatcherDestinationManager visualisationDestinationManager = new DispatcherDestinationManager();
    private final DispatcherDestinationManager printerDestinationManager = new DispatcherDestinationManager();

    private DeviceAcquisitionContext acquisitionContext;
    @Nullable
    private DynamicDataPipeFactory dataPipeBuilder;

    private SpiroDataDevice() {
        // Any change of the active profile, including setting it to null, rebuilds or clears the
        // acquisition context.
        activeProfile.addListener(o -> updateAcquisitionContext());
    }

    public static SpiroDataDevice getInstance() {
        // Reading into a local means the volatile field is read once on the common path where the
        // instance already exists.
        SpiroDataDevice spiroDevice = instance;
        if (spiroDevice == null) {
            synchronized (SpiroDataDevice.class) {
                spiroDevice = instance;
                if (spiroDevice == null) {
                    instance = spiroDevice = new SpiroDataDevice();
                }
            }
        }
        return spiroDevice;
    }

    public ReadOnlyObjectProperty<ISpiroDevice> deviceProperty() {
        return device;
    }

    public ObjectProperty<DataDeviceProfile> activeProfileProperty() {
        return activeProfile;
    }

    /**
     * Called from the profile listener and from setup. The calls into stopDevice and startDevice
     * re-enter this object's monitor, which Java allows.
     */
    private synchronized void updateAcquisitionContext() {
        // The running state is captured before stopping, because stopDevice changes it and the
        // restart below depends on it.
        boolean deviceWasRunning = acquisitionContext != null && acquisitionContext.isRunning();
        if (deviceWasRunning) {
            stopDevice();
        }

        if (activeProfile.get() == null) {
            acquisitionContext = null;
            return;
        }

        // A fresh context is built each time, so a profile or pipe factory change takes effect
        // only through this method.
        acquisitionContext = new DeviceAcquisitionContext(dataPipeBuilder);
        acquisitionContext.setErrorHandler(this::handleDeviceError);
        acquisitionContext.addDevice(device.get(), activeProfile.get());
        acquisitionContext.putDestinationManager(EDestination.STORAGE, storageDestinationManager);
        acquisitionContext.putDestinationManager(EDestination.VISUALISATION, visualisationDestinationManager);
        acquisitionContext.putDestinationManager(EDestination.PRINT, printerDestinationManager);

        if (deviceWasRunning) {
            // Restarts with streaming off, so after a profile switch while running, the device
            // stays in standby until startStreaming is called.
            startDevice(false);
        }
    }

    public ObservableList<DataDeviceProfile> getDeviceProfiles() {
        return deviceProfiles;
    }

    /**
     * Returns the first profile in list order. It is empty when no device is set or the device
     * reports no profiles.
     */
    public Optional<DataDeviceProfile> getDeviceProfile() {
        return deviceProfiles.stream().findFirst();
    }

    /**
     * Throws if no profile has been activated, because the context exists only then. A second call
     * while running does nothing, not even starting the stream.
     */
    public synchronized void startDevice(boolean startStreaming) {
        if (acquisitionContext == null) {
            throw new IllegalStateException("Cannot start, no acquisition context available");
        }
        if (!acquisitionContext.isRunning()) {
            acquisitionContext.start();

            if (device.get() != null && device.get().isConnected() && startStreaming) {
                device.get().startStreaming();
            }
        }
    }

    public synchronized void stopDevice() {
        if (acquisitionContext == null) {
            throw new IllegalStateException("Cannot stop, no acquisition context available");
        }
        // Streaming is stopped on the device before the context, and only while a context is
        // running. With no device set, the context is left running.
        if (acquisitionContext.isRunning() && device.get() != null) {
            if (device.get() != null && device.get().isConnected()) {
                device.get().stopStreaming();
            }
            acquisitionContext.stop();
        }
    }

    public synchronized void startStreaming() {
        if (device.get() != null && device.get().isConnected()) {
            device.get().startStreaming();
        }
    }

    public synchronized void stopStreaming() {
        if (device.get() != null && device.get().isConnected()) {
            device.get().stopStreaming();
        }
    }

    public synchronized boolean isRunning() {
        return acquisitionContext != null && acquisitionContext.isRunning();
    }

    public synchronized void setDataPipeBuilder(DynamicDataPipeFactory dataPipeBuilder) {
        this.dataPipeBuilder = dataPipeBuilder;
    }

    /**
     * Any running session is stopped first. Then a new pipe factory is installed and the profile
     * is cleared, which clears the context through the listener. After that the first profile of
     * the new device is selected.
     */
    private synchronized void setup(ISpiroDevice dataDevice) {
        if (acquisitionContext != null) {
            stopDevice();
        }
        // The factory is replaced before the profile changes, so the context the listener builds
        // uses the new factory.
        setDataPipeBuilder(SpiroScoutDataPipeDefinition.createDataPipeFactory());
        device.set(dataDevice);
        activeProfile.set(null);
        deviceProfiles.setAll(dataDevice == null ? Collections.emptySet() : dataDevice.getProfiles());
        if (deviceProfiles.isEmpty()) {
            return;
        }
        activeProfile.set(getDeviceProfile().orElse(null));
        if (activeProfile.get() == null) {
            return;
        }
        // The context is rebuilt here even if the listener already did so, so it always reflects
        // the new device and factory.
        updateAcquisitionContext();
    }

    private void handleDeviceError(Throwable error) {
        LOG.error("Spiro device error. Stopping device.", error);
        // Runs stopDevice on a new thread, so the thread reporting the error returns without
        // waiting on this object's monitor or on the stop itself.
        new Thread(this::stopDevice).start();
    }

    public void addVisualisationListener(ISampleDataListener listener) {
        visualisationDestinationManager.addSampleDataListener(listener);
    }

    public void removeVisualisationListener(ISampleDataListener listener) {
        visualisationDestinationManager.removeSampleDataListener(listener);
    }

    public void addPrintListener(ISampleDataListener listener) {
        printerDestinationManager.addSampleDataListener(listener);
    }

    public void removePrintListener(ISampleDataListener listener) {
        printerDestinationManager.removeSampleDataListener(listener);
    }

    public void addStorageListener(ISampleDataListener listener) {
        storageDestinationManager.addSampleDataListener(listener);
    }

    public void removeStorageListener(ISampleDataListener listener) {
        storageDestinationManager.removeSampleDataListener(listener);
    }

    /**
     * For destinations other than the three dispatchers, this returns null.
     */
    public ChannelMetaData getChannelMetaData(EDestination destination, EDataType dataType) {
        switch (destination) {
            case STORAGE:
                return getChannelMetaData(storageDestinationManager, dataType);
            case VISUALISATION:
                return getChannelMetaData(visualisationDestinationManager, dataType);
            case PRINT:
                return getChannelMetaData(printerDestinationManager, dataType);
            default:
                return null;
        }
    }

    /**
     * Picks the first registered channel whose data type matches. If none matches, Optional.get
     * throws NoSuchElementException.
     */
    private ChannelMetaData getChannelMetaData(DispatcherDestinationManager destination, EDataType dataType) {
        return destination.getRegisteredChannels().stream()
                .filter(meta -> meta.getDataType() == dataType)
                .findFirst()
                .get();
    }

    private void clearDataPipeBuilder() {
        dataPipeBuilder.clearBuilders();
    }

    /**
     * Runs on a background thread. It sets up the device, activates its first profile and starts
     * acquisition. Streaming is on by default.
     */
    public static final class StartSpiroDeviceTask extends Task<Void> {
        private final ISpiroDevice dataDevice;
        private final boolean startStreaming;

        public StartSpiroDeviceTask(ISpiroDevice dataDevice) {
            this(dataDevice, true);
        }

        public StartSpiroDeviceTask(ISpiroDevice dataDevice,
                                    boolean startStreaming) {
            this.dataDevice = dataDevice;
            this.startStreaming = startStreaming;
        }

        @Override
        protected Void call() {
            SpiroDataDevice.getInstance().setup(dataDevice);
            SpiroDataDevice.getInstance().startDevice(startStreaming);
            return null;
        }
    }

    /**
     * Stops a running session, clears the device, profiles and context, and then empties the pipe
     * factory that setup has just created.
     */
    public static final class StopSpiroDeviceTask extends Task<Void> {
        @Override
        protected Void call() {
            if (SpiroDataDevice.getInstance().isRunning()) {
                SpiroDataDevice.getInstance().stopDevice();
            }
            SpiroDataDevice.getInstance().setup(null);
            SpiroDataDevice.getInstance().clearDataPipeBuilder();
            return null;
        }
    }
}
