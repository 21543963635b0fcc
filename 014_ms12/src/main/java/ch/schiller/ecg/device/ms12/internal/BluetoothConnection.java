/*
 * Implements the device connection for MS-12blue as a Bluetooth serial-port stream, opened from
 * the URL stored in the identification under the factory's URL property. The stream connection is
 * opened lazily on the first request for an input or output stream, and both streams share it.
 * close releases it, so the next stream request opens it again. Every method that reads or changes
 * the connection field is synchronized on the instance.
 */
package ch.schiller.ecg.device.ms12.internal;

import ch.schiller.ecg.dataprocessor.spi.DataProcessorException;
import ch.schiller.ecg.dataprocessor.spi.device.DeviceIdentification;
import ch.schiller.ecg.dataprocessor.spi.device.IDeviceConnection;
import ch.schiller.ecg.device.ms12.MS12blueDeviceFactory;

import com.intel.bluetooth.RemoteDeviceHelper;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.bluetooth.RemoteDevice;
import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class BluetoothConnection implements IDeviceConnection {
    private static final Logger LOG = LoggerFactory.getLogger(BluetoothConnection.class);

    private final DeviceIdentification deviceId;
    private StreamConnection connection;

    public BluetoothConnection(final DeviceIdentification deviceId) {
        this.deviceId = deviceId;
    }

    public String getConnectionName() {
        return MS12blueDeviceFactory.MS12BLUE_DEVICE_TYPE;
    }

    /**
     * A missing URL raises DataProcessorException; failures from Connector.open propagate as
     * IOException and leave the field null.
     */
    private synchronized StreamConnection getConnection() throws IOException {
        if (this.connection == null) {

            // remote adapter has been provided?
            final String connectionURL = this.deviceId.getProperty(MS12blueDeviceFactory.MS12BLUE_PROP_URL);

            if (connectionURL == null) {
                throw new DataProcessorException("MS-12blue device does not define a connection URL");
            }

            LOG.info("Connect to device: {}", connectionURL);

            this.connection = (StreamConnection) Connector.open(connectionURL);
        }
        return this.connection;
    }

    /**
     * Returns Integer.MIN_VALUE when no connection is open or no remote device is found; it never
     * opens a connection itself.
     */
    public synchronized int getSignalQuality() throws IOException {
        int quality = Integer.MIN_VALUE;
        if (this.connection != null) {
            final RemoteDevice remoteDevice = RemoteDevice.getRemoteDevice(this.connection);
            if (remoteDevice != null) {
                // The RSSI is read through the BlueCove helper for the remote device behind the
                // open connection.
                quality = RemoteDeviceHelper.readRSSI(remoteDevice);
            }
        }
        return quality;
    }

    /**
     * Each call wraps a newly opened stream in a 128-byte buffer and may trigger the lazy open of
     * the connection.
     */
    public InputStream openInputStream() throws IOException {
        // we are using a bufferd stream to minimize the given overhead on read of each byte on the jobs which are reading.
        return new BufferedInputStream(getConnection().openInputStream(), 128);
    }

    public OutputStream openOutputStream() throws IOException {
        return this.getConnection().openOutputStream();
    }

    @Override
    public synchronized void close() throws IOException {
        LOG.debug("Closing bluetooth connection to {}", this.deviceId.getUniqueId());
        if (this.connection != null) {
            try {
                this.connection.close();
            } finally {
                // Cleared in finally, so even if closing fails the next stream request opens a new
                // connection.
                this.connection = null;
            }
        }
    }

    @Override
    public boolean isSimulationData() {
        return false; //NOSONAR
    }
}
