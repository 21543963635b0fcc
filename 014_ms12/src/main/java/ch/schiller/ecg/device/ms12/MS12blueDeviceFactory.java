/*
 * Discovers paired MS-12blue recorders over Bluetooth and hands out one cached MS12Device per
 * Bluetooth address. lookupPairedDevices first checks that the local adapter exists and is
 * powered. It then reads the pre-known remote devices and keeps those whose friendly name fits
 * "Blu-" plus six digits. Each match becomes a DeviceIdentification that carries an RFCOMM
 * serial-port URL. getDeviceInstance takes such an identification and rejects other device types.
 * It then creates or reuses a device whose BluetoothConnection opens that URL. The device cache is
 * static, so every caller in the JVM shares it.
 */
package ch.schiller.ecg.device.ms12;

import ch.schiller.ecg.dataprocessor.spi.device.DeviceIdentification;
import ch.schiller.ecg.device.ms12.internal.BluetoothConnection;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;
import javax.bluetooth.BluetoothStateException;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.RemoteDevice;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Device factory to handle MS-12blue devices.
 *
 */
public final class MS12blueDeviceFactory {

    public static final int MS12BLUE_NUMBER_GROUP = 3030;
    public static final String MS12BLUE_DEVICE_TYPE = "MS-12blue";
    /**
     * Property key under which fromRemoteDevice stores the btspp URL; BluetoothConnection reads
     * the same key to open the link.
     */
    public static final String MS12BLUE_PROP_URL = "ms12blue-url";
    private static final Logger LOG = LoggerFactory.getLogger(MS12blueDeviceFactory.class);

    /**
     * Keyed by the identification's unique id, which for discovered devices is the Bluetooth
     * address; entries are never removed here.
     */
    private static final Map<String, MS12Device> DEVICE_CACHE = Collections.synchronizedMap(new HashMap<>());

    private static MS12blueDeviceFactory instance;

    // singleton - only internal constructor
    private MS12blueDeviceFactory() {

    }

    /**
     * Created lazily; synchronized so that concurrent first calls still end up with one instance.
     */
    public static synchronized MS12blueDeviceFactory getInstance() {
        if (instance == null) {
            instance = new MS12blueDeviceFactory();
        }
        return instance;
    }

    public boolean isBluetoothStackAvailable() {
        return this.isLocalBluetoothDeviceAvailable();
    }

    /**
     * Get the device instance for the provided device identification. On the same time it caches the created device object, so that the instance is always re-used.
     */
    public MS12Device getDeviceInstance(final DeviceIdentification deviceId) {
        // The type check runs before the cache is touched, so a foreign identification never
        // creates or returns a device.
        if (!MS12BLUE_DEVICE_TYPE.equals(deviceId.getDeviceType())) {
            throw new IllegalArgumentException("Object does not identify an MS-12blue device: " + deviceId);
        }
        // Repeated calls with the same unique id return the same MS12Device, and with it the same
        // BluetoothConnection.
        MS12Device deviceInstance = DEVICE_CACHE.get(deviceId.getUniqueId());
        if (deviceInstance == null) {
            deviceInstance = MS12Device.createBlueDevice(deviceId, new BluetoothConnection(deviceId));
            DEVICE_CACHE.put(deviceId.getUniqueId(), deviceInstance);
        }
        return deviceInstance;
    }

    /**
     * Lookup paired bluetooth devices. This could be the MS-12blue device.
     * <p>
     * Only the pre-known devices whose friendly name matches the MS-12blue naming scheme are returned.
     * 
     * @return the identifications of the paired MS-12blue devices; empty if bluetooth is not available.
     */
    public Set<DeviceIdentification> lookupPairedDevices() {
        Set<DeviceIdentification> deviceIdentificationSet = new HashSet<>();

        // With no adapter, or the adapter switched off, the method returns an empty set without
        // querying anything.
        if (isLocalBluetoothDeviceAvailable()) {
            try {
                final LocalDevice localDevice = LocalDevice.getLocalDevice();

                // PREKNOWN lists paired or known devices without running an inquiry; under JSR-82
                // it may return null when there are none, hence the check.
                RemoteDevice preknownDevices[] = localDevice.getDiscoveryAgent().retrieveDevices(DiscoveryAgent.PREKNOWN);
                if (preknownDevices != null) {
                    for (RemoteDevice remoteDevice : preknownDevices) {
                        // getFriendlyName(false) may use a cached name instead of asking the
                        // remote device. An IOException from it ends the loop, but devices already
                        // added are still returned.
                        if (isMs12Blue(remoteDevice.getFriendlyName(false))) {
                            deviceIdentificationSet.add(fromRemoteDevice(remoteDevice));
                        }
                    }
                }
            } catch (final IOException ex) {
                LOG.info("Error while looking up paired devices", ex);
            }
        }
        return deviceIdentificationSet;
    }

    private boolean isMs12Blue(@Nullable final String displayName) {
        // The whole name must match: "Blu-123456" passes, while "Blu-12345", "Blu-1234567" and
        // null fail.
        return displayName == null ? false : displayName.matches("Blu-[0-9]{6}");
    }

    private DeviceIdentification fromRemoteDevice(final RemoteDevice remoteDevice) throws IOException {
        final String displayName = remoteDevice.getFriendlyName(false);
        final String uniqueId = remoteDevice.getBluetoothAddress();
        // The address is used as the host with fixed RFCOMM channel 1, requesting authentication,
        // no encryption and the master role.
        final String url = String.format("btspp://%s:1;authenticate=true;encrypt=false;master=true", remoteDevice.getBluetoothAddress());
        final Map<String, String> properties = Collections.singletonMap(MS12BLUE_PROP_URL, url);
        return new DeviceIdentification(MS12BLUE_DEVICE_TYPE, displayName, uniqueId, properties);
    }

    private boolean isLocalBluetoothDeviceAvailable() {
        boolean localBluetoothDeviceAvailable = false;
        try {
            // getLocalDevice throws BluetoothStateException when the stack cannot be used;
            // otherwise isPowerOn reports whether the adapter is switched on.
            LocalDevice.getLocalDevice();
            localBluetoothDeviceAvailable = LocalDevice.isPowerOn();
        } catch (BluetoothStateException ex) {
            LOG.debug("Local bluetooth device not available: {}", ex.getMessage());
        }
        return localBluetoothDeviceAvailable;
    }
}
