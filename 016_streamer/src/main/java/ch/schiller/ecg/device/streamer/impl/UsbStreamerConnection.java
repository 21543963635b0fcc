/*
 * Connects to a USB HID device chosen by two fixed numeric ids and the serial number from the
 * device identification, and uses 64-byte packets whose first byte counts the valid data bytes
 * that follow. The device is looked up and set to blocking mode when a stream is first requested,
 * then shared by both cached streams. close shuts the streams and then the device; a failure while
 * closing the device is only logged, and the fields are reset so that a later open looks the
 * device up again.
 */
package ch.schiller.ecg.device.streamer.impl;

import ch.schiller.commons.io.IOUtils;
import ch.schiller.ecg.dataprocessor.spi.device.DeviceIdentification;
import ch.schiller.ecg.dataprocessor.spi.device.IDeviceConnection;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;

import org.hid4java.HidDevice;
import org.hid4java.HidException;
import org.hid4java.HidManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UsbStreamerConnection implements IDeviceConnection {
	
	private static final Logger LOG = LoggerFactory.getLogger(UsbStreamerConnection.class);
	
	private static final int PACKET_LENGTH = 64;
	
	private static final int MAX_DATA_LENGTH = PACKET_LENGTH -1; 
	
    private final DeviceIdentification deviceId;

    private HidDevice device;
    
    private InputStream inputStream;
    
    private OutputStream outputStream;
    
    public UsbStreamerConnection(DeviceIdentification deviceId) {
        this.deviceId = deviceId;
    }

    @Override
    public String getConnectionName() {
        return "USB streamer";
    }

    /**
     * Synchronized so that concurrent first calls look up one device. A missing device becomes an
     * IOException naming the serial number, and a HidException is wrapped in an IOException.
     */
    private synchronized HidDevice getDevice() throws IOException {
    
    	if (device == null) {
    		try {
    			
    			final String serialNumber = deviceId.getUniqueId();
    			device = HidManager.getHidServices().getHidDevice(0x3177, 0x1001, serialNumber);
    			
    			if (device == null) {

    				throw new IOException(String.format("USB device sn=%s not available", serialNumber));
    			}
    			device.setNonBlocking(false);
    		}
    		catch (HidException ex) {
    			
    			throw new IOException(ex);
    		}
    	}
    	return device;
    }
    
    @Override
    public boolean isSimulationData() {
    
    	return false;
    }

    @Override
    public InputStream openInputStream() throws IOException {
    
    	if (inputStream == null) {

    		inputStream = new HIDInputStream(getDevice());
    	}
    	return inputStream;
    }

    @Override
    public OutputStream openOutputStream() throws IOException {
    
    	if (outputStream == null) {
    		
    		outputStream = new HIDOutputStream(getDevice());
    	}
    	return outputStream;
    }

    @Override
    public void close() throws IOException {
    	
    	IOUtils.closeQuietly(inputStream);
    	inputStream = null;
    	
    	IOUtils.closeQuietly(outputStream);
    	outputStream = null;
    	
        // The device is closed and the field cleared only while the device reports itself open.
        if (device != null && device.isOpen()) {
            
        	try {
        	
        		device.close();
        	}
        	catch (Exception ex) {
        		
        		LOG.error("Error closing device: {}", ex.getMessage());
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
	        // Index 1 with length 0 forces a packet fetch on the first read.
	        index = 1;
		}

		@Override
		public int read() throws IOException {

			// Keeps fetching until a packet holds at least one data byte.
			while (index > length) {
				
				readNextBlockFromHIDDevice();
			}
			
			return buffer[index++] & 0xFF;
		}
		
        @Override
        public int read(byte[] b, int off, int len) throws IOException
        {
            while (index > length) {
                
            	readNextBlockFromHIDDevice();
            }
            
            // Data occupies positions 1..length, so e.g. length 10 with index 4 leaves 7 bytes; a
            // request for 100 bytes then returns 7, and the next call fetches a new packet.
            int available = length + 1 - index;
            int copy = Math.min(available, len);
            
            System.arraycopy(buffer, index, b, off, copy);
            
            index += copy;
            
            return copy;
        }

        private void readNextBlockFromHIDDevice() throws IOException {
        	
            int readCount;
            // A read that times out after 100 ms returns 0, so the loop checks the interrupt flag
            // at least that often while the device is silent; a negative count throws with the
            // library's last error message.
            while ((readCount = device.read(buffer, TIMEOUT_MS)) <= 0) {

            	if (readCount < 0) {

            		throw new IOException(String.format("Error while reading from device: %s", device.getLastErrorMessage()));
            	}
            	if (Thread.currentThread().isInterrupted()) {

            		throw new InterruptedIOException("HID read interrupted");
            	}
            }

            index = 1;
            // The first byte is taken as the count of data bytes in this packet.
            length = buffer[0];
        }
    }
    
    private static final class HIDOutputStream extends OutputStream {
    	
    	private final HidDevice device;
    	
		private final byte[] buffer = new byte[PACKET_LENGTH];
		
		public HIDOutputStream(HidDevice device) {
			
			this.device = device;
		}

		@Override
		public void write(int data) throws IOException
		{
			write(new byte[] {(byte)data});
		}

		@Override
		public void write(byte[] data) throws IOException {
	        write(data, 0, data.length);
		}

		@Override
		public void write(byte[] data, int off, int len) throws IOException {
	        if (off + len > data.length) {
	        	
	            throw new IndexOutOfBoundsException("offset [" + off +
	                                                "] + length [" + len +
	                                                "] > data length [" + data.length + "]");
	        }
	        
	        int offset = off;
	        int remaining = len;
	        while (remaining > 0) {
	        	
	        	int length = Math.min(remaining, MAX_DATA_LENGTH);
	            
	        	// The tail past length is not cleared and still holds bytes from the preceding
	        	// packet; only the length byte marks which bytes are data.
	        	buffer[0] = (byte)length;
	            System.arraycopy(data, offset, buffer, 1, length);
	            
	            // Sends the 64-byte packet with report id 0; any result below 64, including the
	            // negative error value, throws, and the remaining chunks are not sent.
	            int written = device.write(buffer, PACKET_LENGTH, (byte)0x00);
	            if (written < PACKET_LENGTH) {
	                
	            	throw new IOException(String.format("Streamer device write failed. Written: %d, Expected: %d",
	            			Integer.valueOf(written), Integer.valueOf(PACKET_LENGTH)));
	            }
	            offset += length;
	            // Once all len bytes are sent remaining reaches 0 and the loop ends; with len 0 no
	            // packet is written at all.
	            remaining = Math.max(0, remaining - length);
	        }
		}
    }
}
