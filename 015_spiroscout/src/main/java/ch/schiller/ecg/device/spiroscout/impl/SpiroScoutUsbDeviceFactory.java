/*
 * Hands out one SpiroScout device per COM port from a process-wide cache, building it on first
 * request with a 57600 baud serial connection and a new identification. The factory is a lazily
 * created singleton, but the cache is static and shared by every caller either way.
 */
package ch.schiller.ecg.device.spiroscout.impl;

import ch.schiller.ecg.dataprocessor.spi.device.DeviceIdentification;
import ch.schiller.ecg.dataprocessor.spi.device.ISpiroDevice;
import ch.schiller.ecg.dataprocessor.spi.device.SerialConnectionUtils;
import ch.schiller.ecg.device.spiroscout.SpiroScoutDevice;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class SpiroScoutUsbDeviceFactory {

    private static final String SPIRO_SCOUT_USB_TYPE = "SpiroScout SP plus";

    private static final int SPIRO_SCOUT_BAUDRATE = 57600;

    private static final Map<String, ISpiroDevice> DEVICE_CACHE = Collections.synchronizedMap(new HashMap<>());

    private static SpiroScoutUsbDeviceFactory instance;

    private SpiroScoutUsbDeviceFactory() {        
    }

    public synchronized static SpiroScoutUsbDeviceFactory getInstance() {
        if (instance == null) {
            instance = new SpiroScoutUsbDeviceFactory();
        }

        return instance;
    }

    public ISpiroDevice getDeviceInstance(final String comPort) {
        ISpiroDevice deviceInstance = DEVICE_CACHE.get(comPort);
        if (deviceInstance == null) {
            // The random UUID is made only when a port has no cached device, so a port keeps the
            // same identity for as long as its entry stays in the cache.
            DeviceIdentification deviceId = new DeviceIdentification(SPIRO_SCOUT_USB_TYPE, SPIRO_SCOUT_USB_TYPE, UUID.randomUUID().toString());
            deviceInstance = new SpiroScoutDevice(deviceId, SerialConnectionUtils.createConnection(comPort, SPIRO_SCOUT_BAUDRATE));
            DEVICE_CACHE.put(comPort, deviceInstance);
        }

        return deviceInstance;
    }
}
