/*
 * Base class for the zone readers. Each readZone gets the shared context and the stream positioned
 * at its zone, and returns the context. Subclasses call generateZoneBuffer to pull a zone's bytes
 * into a little-endian buffer, either exactly len bytes or everything left in the stream.
 * readAsciiString then decodes fixed-length text from such a buffer.
 */
package ch.schiller.ecg.fileformat.cardbin.zone;

import ch.schiller.ecg.fileformat.cardbin.data.CardBinContext;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;

public abstract class AbstractZone {

	protected static final Charset CHARSET_ASCII = Charset.forName("US-ASCII");

	public abstract CardBinContext readZone(final CardBinContext cardBinContext, final InputStream inputStream) throws IOException;

	protected final ByteBuffer generateZoneBuffer(final InputStream inputStream, final Integer len)  throws IOException {
		byte[] byteArray;

		// A null length means the zone runs to the end of the stream.
		if(len != null) {
			byteArray = generateZoneBufferByLenOfStream(inputStream, len);
		}else {
			byteArray = generateZoneBufferByEntireStream(inputStream);
		}

		final ByteBuffer byteBuffer = ByteBuffer.wrap(byteArray);
		byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
		
		return byteBuffer;
	}

	private byte[] generateZoneBufferByLenOfStream(final InputStream inputStream, final int len) throws IOException{
		if(len < 0){
			// A negative length is rejected before anything is read.
			throw new IOException("Invalid zone length: " + len);
		}
		
		// The chunk is capped at 8192 bytes, so a large declared length is not allocated up front.
		// A length of 0 skips the loop and returns an empty array.
		final byte[] byteArray = new byte[Math.min(len, 8192)];
		final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(byteArray.length);
		int readSum = 0;
		
		while(readSum < len) {
			// No read asks for more than what remains of len, so bytes after the zone stay in the
			// stream for the next reader. For example, len 10000 is read as up to 8192 bytes and
			// then the remaining 1808.
			int read = inputStream.read(byteArray, 0, Math.min(byteArray.length, len - readSum));
			if(read == -1){
				// A stream that ends before len bytes arrive fails instead of returning a short
				// zone.
				throw new IOException("Cannot read the number of bytes requested");
			}
			
			byteArrayOutputStream.write(byteArray, 0, read);
			readSum += read;
		}
		
		return byteArrayOutputStream.toByteArray();
	}
	
	private byte[] generateZoneBufferByEntireStream(final InputStream inputStream)  throws IOException {	
		final byte[] byteArray = new byte[8192];

		int read;
		final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

		while((read = inputStream.read(byteArray)) != -1) {
			byteArrayOutputStream.write(byteArray, 0, read);
		}

		return byteArrayOutputStream.toByteArray();
	}
	
	/**
	 * Takes exactly stringLength bytes from the current position and advances past them. It throws
	 * BufferUnderflowException if fewer bytes remain. Bytes outside ASCII decode to replacement
	 * characters.
	 */
	protected String readAsciiString(final ByteBuffer buffer, final int stringLength) {	
		byte[] deviceSerialNrBuffer = new byte[stringLength];
		
		buffer.get(deviceSerialNrBuffer, 0, deviceSerialNrBuffer.length);
		
		return new String(deviceSerialNrBuffer, CHARSET_ASCII);
	}
	
}
