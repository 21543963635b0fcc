/*
 * Presents a LinuxSerialPort as an IDeviceConnection whose port is opened lazily on the first
 * stream or status request. The port is reopened whenever it has flagged a read, write or poll
 * error. All calls share the one serialPort field: the synchronized methods guard its replacement,
 * and close() drops it so the next request opens a fresh port with the stored settings. Data is
 * always reported as real, not simulated.
 */
package ch.schiller.ecg.dataprocessor.spi.device;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class LinuxSerialConnection implements IDeviceConnection {
  private final String portName;
  private final int baudrate;
  private final boolean hardwareFlowControl;
  private final String connectionName;
  private LinuxSerialPort serialPort;

  public LinuxSerialConnection(String portName, int baudrate, boolean hardwareFlowControl) {
    this.portName = portName;
    this.baudrate = baudrate;
    this.hardwareFlowControl = hardwareFlowControl;
    // For port P at 115200 baud with flow control on, the name reads "UART(P @115200, HW-FC:
    // true)".
    this.connectionName =
        String.format("UART(%s @%d, HW-FC: %s)", portName, baudrate, hardwareFlowControl);
  }

  @Override
  public String getConnectionName() {
    return connectionName;
  }

  @Override
  public boolean isSimulationData() {
    return false;
  }

  /**
   * The erroneous port is closed before it is replaced so its file descriptor is released. Streams
   * obtained before a reopen still belong to the closed port, so callers must request new ones.
   */
  private synchronized void ensureSerialPortOpen() throws IOException {
    if (serialPort == null) {
      // We are connected for the first time.
      serialPort = new LinuxSerialPort(portName, baudrate, hardwareFlowControl);
    } else {
      if (serialPort.hasError()) {
        serialPort.close();
        // We are already connected but an error has occurred.
        serialPort = new LinuxSerialPort(portName, baudrate, hardwareFlowControl);
      }
    }
  }

  /*
   * @see ch.schiller.ecg.dataprocessor.spi.device.IDeviceConnection#openInputStream()
   */
  @Override
  public synchronized InputStream openInputStream() throws IOException {
    ensureSerialPortOpen();
    return serialPort.getInputStream();
  }

  /*
   * @see ch.schiller.ecg.dataprocessor.spi.device.IDeviceConnection#openOutputStream()
   */
  @Override
  public synchronized OutputStream openOutputStream() throws IOException {
    ensureSerialPortOpen();
    // The 1024-byte buffer holds small writes until it fills or is flushed, so callers must flush
    // for the data to reach the port; the underlying stream's own flush does nothing.
    return new BufferedOutputStream(serialPort.getOutputStream(), 1024);
  }

  /*
   * @see ch.schiller.ecg.dataprocessor.spi.device.IDeviceConnection#close()
   */
  @Override
  public synchronized void close() {
    // Clearing the field is what makes the next open call create a new port instead of reusing the
    // closed one.
    if (serialPort != null) {
      serialPort.close();
      serialPort = null;
    }
  }

  /**
   * Like the two accessors below, this opens the port first if needed, so a status query can
   * itself open the device.
   */
  public int getBufferFillSize() throws IOException {
    ensureSerialPortOpen();
    return serialPort.getBufferFillSize();
  }

  public int getModemBits() throws IOException {
    ensureSerialPortOpen();
    return serialPort.getModemBits();
  }

  public long getOverallBytesWritten() throws IOException {
    ensureSerialPortOpen();
    return serialPort.getOverallBytesWritten();
  }
}
