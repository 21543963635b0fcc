/*
 * Carries a byte stream over a USB HID device by wrapping it in 64-byte packets whose first byte
 * holds the count of payload bytes that follow. The device is found lazily from the vendor,
 * product and serial values of the device identification, switched to blocking reads, enabled by
 * one feature report and given its baud rate by another. Only then is it handed to the input and
 * output streams, which share it. Closing drops both streams, disables and releases the device, so
 * the next open repeats the whole setup.
 */
package ch.schiller.ecg.device.ms12.internal;

import ch.schiller.commons.io.IOUtils;
import ch.schiller.ecg.dataprocessor.spi.device.DeviceIdentification;
import ch.schiller.ecg.dataprocessor.spi.device.IDeviceConnection;
import ch.schiller.ecg.device.ms12.messages.EBaudRate;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;

import org.hid4java.HidDevice;
import org.hid4java.HidException;
import org.hid4java.HidManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UsbConnection implements IDeviceConnection {

	/**
	 * Property keys read from the device identification; their values must be decimal integers,
	 * because getDevice parses them with Integer.parseInt.
	 */
	public static final String VENDOR_ID = "vendorId";
	public static final String PRODUCT_ID = "productId";

	private static final Logger LOG = LoggerFactory.getLogger(UsbConnection.class);

	//HID feature report IDs
	private static final byte REPORT_ID_ENABLE_DEVICE = (byte)0x41;
	private static final byte REPORT_ID_SETUP_LINE_CODING = (byte)0x50;

	//HID packet size in bytes
	private static final int PACKET_LENGTH = 64;
	/**
	 * Payload room per packet, since the first of the 64 bytes carries the length prefix.
	 */
	private static final int MAX_DATA_LENGTH = PACKET_LENGTH - 1;

	private final DeviceIdentification deviceId;
	private final EBaudRate baudrate;

	private HidDevice device;
	private InputStream inputStream;
	private OutputStream outputStream;

	public UsbConnection(DeviceIdentification deviceId, EBaudRate baudrate) {
		this.deviceId = deviceId;
		this.baudrate = baudrate;
	}

	@Override
	public String getConnectionName() {
		return "MS-12usb";
	}

	/**
	 * Synchronized so that opening both streams at once still finds and sets up a single device.
	 * If enabling or line coding fails, the device is closed and the field reset to null, so the
	 * next call retries the whole setup instead of returning a half-configured device. A missing
	 * or non-numeric id property fails in parseInt with a NumberFormatException.
	 */
	private synchronized HidDevice getDevice() throws IOException {
		if(device == null) {
			try {
				final int vendorId = Integer.parseInt(deviceId.getProperty(VENDOR_ID));
				final int productId = Integer.parseInt(deviceId.getProperty(PRODUCT_ID));
				final String serialNumber = deviceId.getUniqueId();
	
				device = HidManager.getHidServices().getHidDevice(vendorId, productId, serialNumber);
				if(device == null) {
					throw new IOException(String.format("USB device vid=%d,pid=%d,sn=%s not available", vendorId, productId, serialNumber));
				}
	
				try {
					//set default blocking read
					device.setNonBlocking(false);
					setDeviceEnabled(true);
					setupLineCoding();
				}
				catch(IOException | RuntimeException ex) {
					device.close();
					device = null;
					throw ex;
				}
			}
			catch(HidException ex) {
				//HidException is a RuntimeException: convert to IOException
				throw new IOException(ex);
			}
		}
		return device;
	}

	private void setDeviceEnabled(boolean enabled) throws IOException {
		LOG.debug("Set device enabled {}", enabled);
		final byte[] setEnabled = new byte[1];
		setEnabled[0] = (byte) (enabled ? 0x01 : 0x00);

		if (device.sendFeatureReport(setEnabled, REPORT_ID_ENABLE_DEVICE) == -1) {
			throw new IOException("Error while enabling device. sendFeatureReport returned error: " + device.getLastErrorMessage());
		}
	}

	/**
	 * The baud rate fills the first four bytes, most significant first; for example a rate of
	 * 115200 (0x0001C200) gives 0x00, 0x01, 0xC2, 0x00, and the last four bytes are fixed.
	 */
	private void setupLineCoding() throws IOException {
		LOG.debug("Setup line encoding");
		final byte[] lineCoding = new byte[8];
		final int datarate = baudrate.getBaudrate();
		// baud rate, big-endian
		lineCoding[0] = (byte) ((datarate >> 24) & 0xFF);
		lineCoding[1] = (byte) ((datarate >> 16) & 0xFF);
		lineCoding[2] = (byte) ((datarate >> 8) & 0xFF);
		lineCoding[3] = (byte) ((datarate) & 0xFF);
		lineCoding[4] = 0x00;
		lineCoding[5] = 0x01;
		lineCoding[6] = 0x03;
		lineCoding[7] = 0x00;

		if (device.sendFeatureReport(lineCoding, REPORT_ID_SETUP_LINE_CODING) == -1) {
			throw new IOException("Error while setup line coding. sendFeatureReport returned error: " + device.getLastErrorMessage());
		}
	}

	@Override
	public boolean isSimulationData() {
		return false;
	}

	@Override
	public InputStream openInputStream() throws IOException {
		if(inputStream == null) {
			inputStream = new HIDInputStream(getDevice());
		}
		return inputStream;
	}

	@Override
	public OutputStream openOutputStream() throws IOException {
		if(outputStream == null) {
			outputStream = new HIDOutputStream(getDevice());
		}
		return outputStream;
	}

	/**
	 * Every step runs even if an earlier one fails, because stream closes are quiet and disable or
	 * close errors are only logged. Resetting device to null makes a later open repeat enabling
	 * and line coding.
	 */
	@Override
	public void close() throws IOException {
		IOUtils.closeQuietly(inputStream);
		inputStream = null;
		IOUtils.closeQuietly(outputStream);
		outputStream = null;
		if(device != null && device.isOpen()) {
			try {
				setDeviceEnabled(false);
			}
			catch(Exception e) {
				LOG.error("Error sending disable to device: {}", e.getMessage());
			}
			try {
				device.close();
			}
			catch(Exception e) {
				LOG.error("Error closing device: {}", e.getMessage());
			}
			device = null;
		}
	}

	private static final class HIDInputStream extends InputStream {

		private static final int TIMEOUT_MS = 100;
		private final HidDevice device;
		private final byte[] buffer = new byte[PACKET_LENGTH];
		private int index;
		private int length;

		public HIDInputStream(HidDevice device) {
			this.device = device;
			this.index = 1; //ignore first byte (amount of 'real' data)
		}

		@Override
		public int read() throws IOException {
			// Index walks from 1 to length over the current payload and a new packet is fetched
			// once it passes length; starting at index 1 with length 0 forces a fetch on the first
			// call.
			while(index > length) {
				int readCount;
				// A result of 0 means the 100 ms timeout passed with no packet, and checking the
				// interrupt flag between timeouts lets a waiting reader be cancelled; a negative
				// result is a device error.
				while ((readCount = device.read(buffer, TIMEOUT_MS)) <= 0) {
					if(readCount < 0) {
						throw new IOException(String.format("Error while reading from device: %s", device.getLastErrorMessage()));
					}
					if(Thread.currentThread().isInterrupted()) {
						throw new InterruptedIOException("HID read interrupted");
					}
				}
				index = 1;
				// A packet whose prefix is 0 carries no payload, so the next packet is read.
				length = buffer[0];
			}
			// Masking keeps the value in 0 to 255 as InputStream requires; this stream never
			// signals end of stream with -1.
			return buffer[index++] & 0xFF;
		}
	}

	private static final class HIDOutputStream extends OutputStream {

		private final HidDevice device;
		private final byte[] buffer = new byte[PACKET_LENGTH];

		public HIDOutputStream(HidDevice device) {
			this.device = device;
		}

		@Override
		public void write(int data) throws IOException {
			write(new byte[]{(byte)data});
		}

		@Override
		public void write(byte[] data) throws IOException {
			write(data, 0, data.length);
		}

		@Override
		public void write(byte[] data, int off, int len) throws IOException {
			if(off + len > data.length) {
				throw new IndexOutOfBoundsException("offset [" + off + "] + length [" + len + "] > data length [" + data.length + "]");
			}

			int offset = off;
			int remaining = len;

			// For example 100 bytes go out as a packet with prefix 63 and 63 bytes, then one with
			// prefix 37 and the last 37 bytes. Each packet is sent as a full 64-byte report with
			// report ID 0, and a short write throws after earlier packets have already gone out.
			while(remaining > 0) {
				int length = Math.min(remaining, MAX_DATA_LENGTH);
				buffer[0] = (byte)length;
				System.arraycopy(data, offset, buffer, 1, length);
				final int written = device.write(buffer, PACKET_LENGTH, (byte)0);
				if(written < PACKET_LENGTH) {
					throw new IOException(String.format("MS-12 USB write failed. Written: %d, Expected: %d", written, PACKET_LENGTH));
				}
				remaining = Math.max(0, remaining - length);
				offset += length;
			}
		}
	}
}
