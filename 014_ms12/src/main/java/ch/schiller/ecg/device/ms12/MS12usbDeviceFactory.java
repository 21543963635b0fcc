/*
 * Finds MS-12USB recorders attached through an Exar USB HID bridge chip and hands out one cached
 * MS12Device per HID serial number. lookupConnectedDevices lists the HID devices, filters them by
 * vendor and product id, and probes each serial it does not know yet. A probe opens a temporary
 * connection at each candidate baud rate, configured rate first, and asks for recorder info. When
 * the recorder answers, the probe tells it to switch to the configured rate. The identification it
 * builds stores that desired rate, which getDeviceInstance uses for new connections.
 * communicationBaudRate is shared by probing and device creation, so a change affects only devices
 * that are not cached yet.
 */
package ch.schiller.ecg.device.ms12;

import ch.schiller.ecg.dataprocessor.spi.device.DeviceIdentification;
import ch.schiller.ecg.device.ms12.internal.UsbConnection;
import ch.schiller.ecg.device.ms12.messages.EBaudRate;
import ch.schiller.ecg.device.ms12.messages.MS12usbRecorderInfoMessage;
import ch.schiller.ecg.device.ms12.messages.SetBaudrateMessage;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.hid4java.HidDevice;
import org.hid4java.HidException;
import org.hid4java.HidManager;
import org.hid4java.HidServices;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MS12usbDeviceFactory {

    public static final String MS12USB_DEVICE_TYPE = "MS-12USB";
    /**
     * Property key holding the EBaudRate constant name; getDeviceInstance parses it back with
     * valueOf.
     */
    private static final String BAUDRATE = "MS12-Baudrate";

    /**
     * Only HID devices with both this vendor id and the product id below are probed.
     */
    private static final short EXAR_VENDOR_ID = 0x04E2; // EXAR corporation
    private static final short EXAR_MS12USB_HID_CHIP_PRODUCT_ID = 0x1421;

    /**
     * Keyed by HID serial number. Both probing and getDeviceInstance fill it, so a device found by
     * lookup is reused later.
     */
    private static final Map<String, MS12Device> DEVICE_CACHE = Collections.synchronizedMap(new HashMap<>());
    private static final Logger LOG = LoggerFactory.getLogger(MS12usbDeviceFactory.class);

    private static MS12usbDeviceFactory instance;

    /**
     * Tried first when probing, and used as the fallback when an identification carries no baud
     * rate property.
     */
    private EBaudRate communicationBaudRate = EBaudRate._1382K4;

    // singleton - only internal constructor
    private MS12usbDeviceFactory() {

    }

    public EBaudRate getCommunicationBaudRate() {
        return this.communicationBaudRate;
    }

    /**
     * Cached devices keep the rate their connection was built with; only later probes and new
     * devices see the new value.
     */
    public void setCommunicationBaudRate(final EBaudRate communicationBaudRate) {
        this.communicationBaudRate = communicationBaudRate;
    }

    public static synchronized MS12usbDeviceFactory getInstance() {
        if (instance == null) {
            instance = new MS12usbDeviceFactory();
        }
        return instance;
    }

    /**
     * Get the device instance for the provided device identification. On the same time it caches the created device object, so that the instance is always re-used.
     */
    public synchronized MS12Device getDeviceInstance(final DeviceIdentification deviceId) {
        if (!MS12USB_DEVICE_TYPE.equals(deviceId.getDeviceType())) {
            throw new IllegalArgumentException("Object does not identify an MS-12USB device: " + deviceId);
        }
        MS12Device deviceInstance = DEVICE_CACHE.get(deviceId.getUniqueId());
        if (deviceInstance == null) {
            // If the property is present, EBaudRate.valueOf parses it and an unknown name throws
            // IllegalArgumentException; if it is absent, the factory's current rate is used.
            final EBaudRate baudrate = Optional.ofNullable(deviceId.getProperty(BAUDRATE)).map(EBaudRate::valueOf).orElse(this.communicationBaudRate);
            deviceInstance = MS12Device.createUsbDevice(deviceId, new UsbConnection(deviceId, baudrate));
            DEVICE_CACHE.put(deviceId.getUniqueId(), deviceInstance);
        }
        return deviceInstance;
    }

    /**
     * Lookup the connected devices to the USB bus. This could be the MS-12USB device.
     *
     * @return the identifications of the connected MS-12USB devices; empty if none could be detected.
     */
    public Set<DeviceIdentification> lookupConnectedDevices() {
        final Set<DeviceIdentification> deviceIdentificationSet = new HashSet<>();

        try {
            final HidServices hidServices = HidManager.getHidServices();

            final List<HidDevice> hidDevices = hidServices.getAttachedHidDevices();
            for (final HidDevice hidDevice : hidDevices) {
                if (hidDevice.getVendorId() == EXAR_VENDOR_ID && hidDevice.getProductId() == EXAR_MS12USB_HID_CHIP_PRODUCT_ID) {
                    // we got a usb-hid device which is a ms12 usb ... now
                    // lookup the id
                    this.fromDevice(hidDevice).ifPresent(deviceIdentificationSet::add);
                }
            }
        } catch (final HidException ex) {
            // If enumeration fails, whatever was collected so far is returned, which may be an
            // empty set.
            LOG.error("Couldn't get usb devices", ex);
        }

        return deviceIdentificationSet;
    }

    private Optional<DeviceIdentification> fromDevice(final HidDevice hidDevice) {

        // A serial that is already cached returns its stored identification without a new probe of
        // the hardware.
        final MS12Device deviceInstance = DEVICE_CACHE.get(hidDevice.getSerialNumber());

        if (deviceInstance != null) {
            return Optional.of(deviceInstance.getDeviceId());
        }
        try {
            // The first rate that gets an answer wins. For example, with _921K6 configured the
            // order is _921K6 and then _1382K4.
            for (EBaudRate tryBaudRate : getPossibleBaudrateList()) {
                final MS12Device device = this.tryConnect(hidDevice, tryBaudRate, this.communicationBaudRate);
                if (device != null) {

                    DEVICE_CACHE.put(hidDevice.getSerialNumber(), device);

                    return Optional.of(device.getDeviceId());
                }
            }
        } catch (final Exception e) { //NOSONAR - The hid connection can thrown an arbitrary exception - so it isn't feasible anyway to catch return only excepted exceptions.
            // Any exception, including a timeout or a wrong reply type, stops trying the remaining
            // rates and leads to an empty result.
            LOG.debug("Could not read device identification on usb port", e);
        }
        return Optional.empty();
    }

    private MS12Device tryConnect(HidDevice hidDevice, EBaudRate baudrate, EBaudRate desiredBaudrate) throws InterruptedException {
        LOG.debug("Try to connect to {} with baudrate {}", hidDevice.getSerialNumber(), baudrate);
        DeviceIdentification deviceId = null;
        final Map<String, String> properties = new HashMap<>();
        properties.put("vendorId", String.valueOf(hidDevice.getVendorId()));
        properties.put("productId", String.valueOf(hidDevice.getProductId()));
        // The desired rate is stored, not the probing rate, because the recorder is told to switch
        // to it before the probe ends.
        properties.put(BAUDRATE, desiredBaudrate.name());
        // Placeholder name used only for the probe connection; the final identification gets a
        // name built from the recorder info.
        final DeviceIdentification tempDeviceIdent = new DeviceIdentification(MS12USB_DEVICE_TYPE, "Possible-MS12USB", hidDevice.getSerialNumber(), properties);
        final MS12Device ms12 = MS12Device.createUsbDevice(tempDeviceIdent, new UsbConnection(tempDeviceIdent, baudrate));
        // Failures while connecting propagate to fromDevice, which catches them.
        ms12.connect();
        try {
            // Waits at most two seconds; a null reply leaves deviceId null and the probe counts as
            // failed.
            final MS12usbRecorderInfoMessage recorderInfoMessage = (MS12usbRecorderInfoMessage) ms12.sendMessage(new MS12usbRecorderInfoMessage(), Duration.ofSeconds(2));

            if (recorderInfoMessage != null) {
                // Zero-padded type and serial: for example, type 12 and serial 345 give "MS-12 USB
                // SN: 0012.000345".
                final String displayName = String.format("MS-12 USB SN: %04d.%06d", recorderInfoMessage.getRecorderType(), recorderInfoMessage.getRecorderSerial());
                final String uniqueId = hidDevice.getSerialNumber();
                deviceId = new DeviceIdentification(MS12USB_DEVICE_TYPE, displayName, uniqueId, properties);
                // Rates are enum constants, so comparing references is enough; the switch command
                // is sent only when probing used a different rate.
                if (baudrate != desiredBaudrate) {
                    // switch baudrate now
                    ms12.sendMessage(new SetBaudrateMessage(desiredBaudrate));
                }
            }

        } finally {
            // The probe connection is closed even if sending fails, so the returned device starts
            // disconnected.
            ms12.disconnect();
        }
        if (deviceId != null) {
            LOG.info("Successfully connected");
            // A fresh device and UsbConnection at the desired rate, matching the rate the recorder
            // was just told to use.
            return MS12Device.createUsbDevice(deviceId, new UsbConnection(deviceId, desiredBaudrate));
        } else {
            LOG.info("Connection failed");
            return null;
        }
    }

    private List<EBaudRate> getPossibleBaudrateList() {
        final List<EBaudRate> baudrates = new ArrayList<>();
        baudrates.add(EBaudRate._1382K4);
        baudrates.add(EBaudRate._921K6);
        // Removing and then inserting at the front keeps the configured rate first without a
        // duplicate. With the default _1382K4 the result is [_1382K4, _921K6]; any other
        // configured rate gives three entries.
        baudrates.remove(this.communicationBaudRate);
        baudrates.add(0, this.communicationBaudRate);
        return baudrates;
    }

    /**
     * Runs a full lookup on every call, which may probe hardware; returns null when no connected
     * device has this unique id.
     */
    public DeviceIdentification getDeviceIdentification(String uniqueId) {
        DeviceIdentification result = null;
        for (DeviceIdentification devId : lookupConnectedDevices()) {
            if (devId.getUniqueId().equals(uniqueId)) {
                result = devId;
                break;
            }
        }
        return result;
    }
}
