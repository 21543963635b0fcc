package ch.schiller.ecg.device.spiroscout.impl;

import ch.schiller.ecg.dataprocessor.spi.DataProcessorException;
import ch.schiller.ecg.dataprocessor.spi.device.DeviceIdentification;
import ch.schiller.ecg.dataprocessor.spi.device.IDeviceConnection;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.bluetooth.RemoteDevice;
import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <code>IDeviceConnection</code> implementation for SpiroScoutBlue, using serial connections over bluetooth.<p>
 *
 * The connection is opened lazily from the connection URL stored in the device identification.
 *
 */
public final class BluetoothConnection implements IDeviceConnection {

    private static final Logger LOG = LoggerFactory.getLogger(BluetoothConnection.class);

    private final DeviceIdentification deviceId;
    private StreamConnection connection;

    public BluetoothConnection(DeviceIdentification deviceId) {
        this.deviceId = deviceId;
    }

    public String getConnectionName() {
        return "SpiroScoutBlue";
    }

    /**
     * Gets the device connection for this device identification, opening it if necessary.
     * @return the connection object
     * @throws IOException if anything goes wrong while connecting
     */
    private synchronized StreamConnection getConnection() throws IOException {
        if (connection == null) {
            // Create a connection to the bluetooth url stored as property under SPIRO_SCOUT_BLUE_PROP_URL.
            String connectionURL = deviceId.getProperty(SpiroScoutBlueDeviceFactory.SPIRO_SCOUT_BLUE_PROP_URL);
            // A missing URL is reported as a DataProcessorException, so callers see it as an
            // IOException like any other connect failure.
            if (connectionURL == null) {
                // This error should never occur if using the device factory
                throw new DataProcessorException("SpiroScoutBlue device does not define a connection URL");
            }

            LOG.info("Connect to device: {}", connectionURL);
            // Only the first caller opens the link; later callers reuse the same StreamConnection
            // until close() sets the field back to null, after which the next call reconnects.
            connection = (StreamConnection) Connector.open(connectionURL);
        }
        return connection;
    }

    /**
     * @return always Integer.MIN_VALUE, the signal quality is not determined
     */
    public synchronized int getSignalQuality() throws IOException {
        int quality = Integer.MIN_VALUE;
        if (connection != null) {
            // The looked-up device is discarded, so the returned value is Integer.MIN_VALUE
            // whether or not a connection is open.
            RemoteDevice.getRemoteDevice(connection);
        }
        return quality;
    }

    @Override
    public InputStream openInputStream() throws IOException {
        // Each call wraps a new stream from the same connection, so bytes buffered by an earlier
        // wrapper are not seen by a later one.
        return new BufferedInputStream(getConnection().openInputStream(),
                // Use input buffer of 128 bytes
                128);
    }

    @Override
    public OutputStream openOutputStream() throws IOException {
        // Not synchronized itself, but getConnection() is, so concurrent callers still share one
        // connection.
        return getConnection().openOutputStream();
    }

    /**
     * If this object has an open connection, closes the connection.
     * @throws IOException if an exception occured while closing the connection.
     */
    @Override
    public synchronized void close() throws IOException {
        LOG.debug("Closing bluetooth connection to {}", deviceId.getUniqueId());
        if (connection != null) {
            try {
                // Close the connection
                connection.close();
            } finally {
                // Cleared in finally so a failed close still leaves the object able to reconnect
                // on the next stream request.
                connection = null;
            }
        }
    }

    /**
     *  @return always false, as this is a bluetooth device.
     */
    public boolean isSimulationData() {
        return false;
    }
}
