/*
 * Connects to a device through a file opened read-write with RandomAccessFile, and frames all
 * traffic in fixed 64-byte packets whose first byte counts the valid data bytes that follow.
 * openInputStream and openOutputStream open the shared file on first use and cache their streams,
 * so repeated calls return the same objects. close shuts both streams and then the file, and sets
 * all three to null, so a later open starts from a fresh file. Reads unpack packets one byte at a
 * time, and writes are buffered so that a full buffer goes out as one packet.
 */
package ch.schiller.ecg.device.streamer;

import ch.schiller.commons.io.IOUtils;
import ch.schiller.ecg.dataprocessor.spi.device.IDeviceConnection;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.Arrays;

public class StreamerServerConnection implements IDeviceConnection {

	private static final int PACKET_LENGTH = 64;
	
	/**
	 * The first byte of each packet holds the length, which leaves 63 bytes for data.
	 */
	private static final int MAX_DATA_LENGTH = PACKET_LENGTH -1; 
	
    private final String deviceFile;

    private RandomAccessFile file;
    
    private InputStream inputStream;
    
    private OutputStream outputStream;
    
    public StreamerServerConnection(String deviceFile) {
        this.deviceFile = deviceFile;
    }

    @Override
    public String getConnectionName() {
        return "StreamerServer[" + deviceFile + "]";
    }

    @Override
    public boolean isSimulationData() {
    
    	return false;
    }

    @Override
    public InputStream openInputStream() throws IOException {
    
    	if (inputStream == null) {
    		
    		ensureFileOpen();
    		inputStream = new HIDInputStream(file);
    	}
    	return inputStream;
    }

    @Override
    public OutputStream openOutputStream() throws IOException {
    
    	if (outputStream == null) {
    		
    		ensureFileOpen();
    		// A buffer size of 63 means a full buffer flushes as exactly one packet; data stays
    		// buffered until a flush or until the buffer fills.
    		outputStream = new BufferedOutputStream(new HIDOutputStream(file), MAX_DATA_LENGTH);
    	}
    	return outputStream;
    }

    @Override
    public void close() throws IOException {
    	
    	IOUtils.closeQuietly(inputStream);
    	inputStream = null;
    	
    	IOUtils.closeQuietly(outputStream);
    	outputStream = null;
    	
        IOUtils.closeQuietly(file);
        file = null;
    }

    private void ensureFileOpen() throws IOException {
    	
    	if (file == null) {
    		
    		file = new RandomAccessFile(deviceFile, "rw");    		
    	}
    }
    
    private static final class HIDInputStream extends InputStream {
    	
    	private final RandomAccessFile device;

		private final byte[] buffer = new byte[PACKET_LENGTH];
		
		private int index;
		private int length;
		
		public HIDInputStream(RandomAccessFile device) {

			this.device = device;
	        // Starting with index 1 and length 0 makes the first read see index > length and fetch
	        // a packet.
	        index = 1;
		}

		@Override
		public int read() throws IOException
		{
			// Data sits at positions 1..length; e.g. buffer[0]=5 serves bytes 1 to 5, after which
			// index is 6 and the next packet is fetched. A packet whose length is 0 is skipped the
			// same way.
			while (index > length) {
				
				int readCount;
				// A read of zero bytes retries, and the interrupt flag is checked only then; a
				// negative count means end of file and is turned into an IOException.
				while ((readCount = device.read(buffer)) <= 0) {
					
					if (readCount < 0) {
						
						throw new IOException(String.format("Error while reading from device"));
					}
					if (Thread.currentThread().isInterrupted()) {
						
						throw new InterruptedIOException("HID read interrupted");
					}
				}
				
		        index = 1;
		        // The length byte is signed, so a value above 127 would read as negative and make
		        // the read keep fetching packets.
		        length = buffer[0];
			}
			// Masking gives the 0..255 range InputStream requires; this method never returns -1.
			return buffer[index++] & 0xFF;
		}
		
    }
    
    private static final class HIDOutputStream extends OutputStream {
    	
    	private final RandomAccessFile device;
    	
		private final byte[] buffer = new byte[PACKET_LENGTH];
		
		public HIDOutputStream(RandomAccessFile device) {
			
			this.device = device;
		}

		@Override
		public void write(int data) throws IOException
		{
			write(new byte[] {(byte)data});
		}

		@Override
		public void write(byte[] data) throws IOException
		{
	        write(data, 0, data.length);
		}

		@Override
		public void write(byte[] data, int off, int len) throws IOException
		{
	        // The range is checked before any packet is written, so an oversized request sends
	        // nothing.
	        if (off + len > data.length) {
	            throw new IndexOutOfBoundsException("offset [" + off +
	                                                "] + length [" + len +
	                                                "] > data length [" + data.length + "]");
	        }
	        
	        int offset = off;
	        int remaining = len;
	        while (remaining > 0) {
	        	
	        	// Splits the data into chunks of at most 63 bytes; e.g. 100 bytes go out as
	        	// packets of 63 and 37.
	        	int length = Math.min(remaining, MAX_DATA_LENGTH);
	            
	        	buffer[0] = (byte)length;
	            System.arraycopy(data, offset, buffer, 1, length);
	            // Clears the unused tail so that no bytes from the previous packet go out with
	            // this one.
	            Arrays.fill(buffer, length+1, buffer.length, (byte)0);
				
	            // All 64 bytes are written every time, whatever the chunk length; the receiver
	            // relies on the length byte.
	            device.write(buffer, 0, PACKET_LENGTH);
	            
	            offset += length;
	            remaining = Math.max(0, remaining - length);
	        }
		}

    }
}
