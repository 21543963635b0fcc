package ch.schiller.ecg.device.spiroscout.impl;

import ch.schiller.ecg.dataprocessor.spi.device.DeviceIdentification;
import ch.schiller.ecg.dataprocessor.spi.device.ISpiroDevice;
import ch.schiller.ecg.device.spiroscout.SpiroScoutDevice;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Semaphore;

import javax.bluetooth.BluetoothStateException;
import javax.bluetooth.DeviceClass;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.DiscoveryListener;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Loads SpiroScoutBlue devices using the JSR-82 bluetooth stack.
 *
 * Device ID objects are of type <code>SpiroScout</code> with a URL of the form
 * <code>btspp://[MAC_ADDRESS]:1;authenticate=true;encrypt=false;master=true</code>
 */
public final class SpiroScoutBlueDeviceFactory {

    public static final String SPIRO_SCOUT_BLUE_TYPE = "SpiroScout";
    public static final String SPIRO_SCOUT_BLUE_PROP_URL = "spiroscout-blue-url";

    /**
     * Only remote addresses beginning with this prefix are reported as SpiroScout devices.
     */
    private static final String SPIROSCOUT_ADDRESS_FILTER = "008025";

    private static final Logger LOG = LoggerFactory.getLogger(SpiroScoutBlueDeviceFactory.class);
    /**
     * Keyed by unique id (the Bluetooth address) so repeated lookups return the same device and
     * its single connection.
     */
    private static final Map<String, ISpiroDevice> DEVICE_CACHE = Collections.synchronizedMap(new HashMap<>());
    private static SpiroScoutBlueDeviceFactory instance;

    private SpiroScoutBlueDeviceFactory() {}

    /**
     * Gets the shared instance of SpiroScoutBlueDeviceFactory, creating it on first use.
     */
    public static synchronized SpiroScoutBlueDeviceFactory getInstance() {
        if (instance == null) {
            instance = new SpiroScoutBlueDeviceFactory();
        }
        return instance;
    }

    /**
     * Tests wheter this device is capable of loading bluetooth devices.
     * @return true if a local bluetooth device is available, false otherwise
     */
    public boolean isBluetoothStackAvailable() {
        // Is a bluetooth device availabe?
        return isLocalBluetoothDeviceAvailable();
    }

    /**
     * Gets a device instance for a device Id.
     * @param deviceId the device Id, must be of type SpiroScoutBlue.SPIRO_SCOUT_BLUE_TYPE
     * @return the device instance.
     */
    public ISpiroDevice getDeviceInstance(DeviceIdentification deviceId) {
        // Check type and construct device
        if (!SPIRO_SCOUT_BLUE_TYPE.equals(deviceId.getDeviceType())) {
            throw new IllegalArgumentException("Object does not identify a SpiroScout blue device: " + deviceId);
        }

        // The get-then-put pair is not atomic; two threads can both create a device for the same
        // id, and the last put wins.
        ISpiroDevice deviceInstance = DEVICE_CACHE.get(deviceId.getUniqueId());
        if (deviceInstance == null) {
            deviceInstance =
                    new SpiroScoutDevice(deviceId, new BluetoothConnection(deviceId));
            DEVICE_CACHE.put(deviceId.getUniqueId(), deviceInstance);
        }

        return deviceInstance;
    }

    /**
     * Runs an inquiry and collects the SpiroScout devices known to the local bluetooth device.
     *
     * @return a set with all found SpiroScout devices
     */
    public Set<DeviceIdentification> lookupPairedDevices() {
        Set<DeviceIdentification> deviceIdentificationSet = new HashSet<DeviceIdentification>();

        // Local bluetooth device available
        if (isLocalBluetoothDeviceAvailable()) {
            try {
                // Blocks until the inquiry completes.
                RemoteDevice[] preknownDevices = scanForRemoteDevicesSynchronous();

                // Add all known devices to the ID list
                if (preknownDevices != null) {
                    for (RemoteDevice remoteDevice : preknownDevices) {
                        if (remoteDevice.getBluetoothAddress().startsWith(SPIROSCOUT_ADDRESS_FILTER)) {
                            deviceIdentificationSet.add(fromRemoteDevice(remoteDevice));
                        }
                    }
                }
            } catch (IOException ex) {
                LOG.info("Error while looking up paired devices", ex);
            } catch (InterruptedException ex) {
                // Restores the interrupt flag so callers still see the interruption; the devices
                // found so far are returned.
                Thread.currentThread().interrupt();
                LOG.info("Interrupted while discovering", ex);
            }
        }

        return deviceIdentificationSet;
    }

    private RemoteDevice[] scanForRemoteDevicesSynchronous() throws IOException, InterruptedException {
        // Starts with zero permits, so acquire() blocks until inquiryCompleted releases one.
        Semaphore semaphore = new Semaphore(0);
        LocalDevice local = LocalDevice.getLocalDevice();
        local.getDiscoveryAgent()
                .startInquiry(DiscoveryAgent.LIAC, new BluetoothDeviceDiscoveryListener(semaphore));
        semaphore.acquire();
        // Reads the stack's cached device list after the inquiry rather than only the devices
        // reported during it.
        return local.getDiscoveryAgent().retrieveDevices(DiscoveryAgent.CACHED);
    }

    private DeviceIdentification fromRemoteDevice(RemoteDevice remoteDevice) throws IOException {
        // false uses any cached name instead of always querying the remote device.
        String displayName = remoteDevice.getFriendlyName(false);
        String uniqueId = remoteDevice.getBluetoothAddress();
        String url = String.format("btspp://%s:1;authenticate=true;encrypt=false;master=true",
                remoteDevice.getBluetoothAddress());
        Map<String, String> properties = Collections.singletonMap(SPIRO_SCOUT_BLUE_PROP_URL, url);
        return new DeviceIdentification(SPIRO_SCOUT_BLUE_TYPE, displayName, uniqueId, properties);
    }

    private boolean isLocalBluetoothDeviceAvailable() {
        boolean localBluetoothDeviceAvailable = false;
        try {
            // try to read the local device address
            localBluetoothDeviceAvailable = LocalDevice.getLocalDevice().getBluetoothAddress() != null;
        } catch (BluetoothStateException ex) {
            LOG.debug("Local bluetooth device not available: {}", ex.getMessage());
        }
        return localBluetoothDeviceAvailable;
    }

    private static class BluetoothDeviceDiscoveryListener implements DiscoveryListener {

        private final Semaphore semaphore;

        public BluetoothDeviceDiscoveryListener(Semaphore semaphore) {
            this.semaphore = semaphore;
        }

        /**
         * Triggered when a new device is found; logs the device name and address.
         */
        public void deviceDiscovered(RemoteDevice btDevice, DeviceClass cod) {
            LOG.info("Device detected, fetching name...");
            try {
                LOG.info("Discovered device {} ({})", btDevice.getFriendlyName(true), btDevice.getBluetoothAddress());
            } catch (Exception ex) {
                // The exception is logged as the trailing argument, so its stack trace is recorded
                // alongside the address.
                LOG.info("Discovered device (name cannot be retrieved) {}", btDevice.getBluetoothAddress(), ex);
            }
        }

        @Override
        public void servicesDiscovered(int transID, ServiceRecord[] servRecord) {
        }

        @Override
        public void serviceSearchCompleted(int transID, int respCode) {
        }

        /**
         * Triggered when the inquiry has completed; always releases the semaphore.
         */
        public void inquiryCompleted(int discType) {
            // Release runs for every completion type, including errors and cancellation, so the
            // waiting scan is never left blocked.
            semaphore.release();
        }
    }
}
