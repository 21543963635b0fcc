/*
 * Finds attached FT-1 streamers by USB vendor and product id through hid4java and hands out one
 * StreamerDataDevice per unique id. Devices live in a static cache keyed by the serial number that
 * serves as unique id. Lookups therefore reuse the identification of a device that already exists,
 * and getDeviceInstance returns the same instance on every call with the same id.
 */
package ch.schiller.ecg.device.streamer;

import ch.schiller.ecg.dataprocessor.spi.device.DeviceIdentification;
import ch.schiller.ecg.device.streamer.impl.UsbStreamerConnection;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.hid4java.HidDevice;
import org.hid4java.HidException;
import org.hid4java.HidManager;
import org.hid4java.HidServices;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StreamerDeviceFactory {
  public static final String DEVICE_TYPE = "Streamer";

  /**
   * An attached HID device is reported only if it matches both ids.
   */
  public static final short SCHILLER_VENDOR_ID = 0x3177;
  public static final short SCHILLER_FT1_PRODUCT_ID = 0x1001;

  /**
   * Entries are never removed, so a device instance outlives its unplugging and is reused when the
   * same id appears again.
   */
  private static final Map<String, StreamerDataDevice> DEVICE_CACHE =
          Collections.synchronizedMap(new HashMap<>());
  private static final Logger LOG =
          LoggerFactory.getLogger(StreamerDeviceFactory.class);

  private static StreamerDeviceFactory instance;


  private StreamerDeviceFactory() {
    // hidden
  }

  /**
   * Lazily created singleton; synchronized so that concurrent first calls create only one factory.
   */
  public static synchronized StreamerDeviceFactory getInstance() {
    if (instance == null) {
      instance = new StreamerDeviceFactory();
    }

    return instance;
  }

  /**
   * Returns the Streamer device instance for the supplied identification object, creating it if needed.
   *
   * @param deviceId Identification
   * @return Device instance, uninitialized.
   */
  public synchronized StreamerDataDevice getDeviceInstance(final DeviceIdentification deviceId) {
    // Only identifications with the Streamer device type are accepted.
    if (!DEVICE_TYPE.equals(deviceId.getDeviceType())) {
      throw new IllegalArgumentException("Object does not identify an ecg streamer device: " + deviceId);
    }

    StreamerDataDevice deviceInstance = DEVICE_CACHE.get(deviceId.getUniqueId());
    if (deviceInstance == null) {
      // A new device gets its own USB connection bound to the same identification; it is not
      // connected here.
      deviceInstance = new StreamerDataDevice(deviceId,
              new UsbStreamerConnection(deviceId));
      DEVICE_CACHE.put(deviceId.getUniqueId(), deviceInstance);
    }

    return deviceInstance;
  }

  /**
   * Looks up all connected and supported devices on the current machine.
   *
   * @return Set containing all currently attached ecg streamer devices.
   */
  public Set<DeviceIdentification> lookupConnectedDevices() {
    final Set<DeviceIdentification> deviceIdentificationSet = new HashSet<>();
    try {
      final HidServices hidServices = HidManager.getHidServices();
      for (HidDevice hidDevice : hidServices.getAttachedHidDevices()) {
        if (hidDevice.getVendorId() == SCHILLER_VENDOR_ID
                && hidDevice.getProductId() == SCHILLER_FT1_PRODUCT_ID) {
          final DeviceIdentification deviceIdentification = fromDevice(hidDevice);
          if (deviceIdentification != null) {
            deviceIdentificationSet.add(deviceIdentification);
          }
        }
      }
    } catch (HidException ex) {
      LOG.error("Couldn't get usb streamer devices", ex);
    }
    return deviceIdentificationSet;
  }

  private DeviceIdentification fromDevice(final HidDevice hidDevice) {
    // The unique id is the HID serial number, so a cached device's identification is returned as
    // is instead of a new equal object.
    final StreamerDataDevice deviceInstance = DEVICE_CACHE.get(hidDevice.getSerialNumber());
    if (deviceInstance != null) {
      return deviceInstance.getDeviceId();
    }

    final String serialNbr = hidDevice.getSerialNumber();
    final String displayName = String.format("FT-1 (S/N: %s)", serialNbr);
    final DeviceIdentification deviceIdent = new DeviceIdentification(DEVICE_TYPE,
            displayName,
            serialNbr);

    return deviceIdent;
  }

  /**
   * Rescans the attached devices on each call; null means no attached streamer has that id.
   */
  public DeviceIdentification getDeviceIdentification(final String uniqueId) {
    for (DeviceIdentification devId : lookupConnectedDevices()) {
      if (devId.getUniqueId().equals(uniqueId)) {
        return devId;
      }
    }
    return null;
  }
}
