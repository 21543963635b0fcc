package ch.schiller.ecg.device.streamer.impl;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * <p>This utility class represents a simple encoding for the ECG data stream.
 * Samples are written as the difference to the previous sample, using a 7-bit
 * variable length encoding of signed values.
 * </p>
 * The first bit of each byte indicates whether more bytes follow to encode the
 * current value. The final byte must start with 0.<br/>
 * The remaining 7 bits are concatenated and interpreted as signed value. 
 */
final public class CompactSampleIO {
	
	private static final int VALUE_MASK = 0x7F;
	
	private static final int CONTINUE_BIT = 0x80;
	
	private CompactSampleIO() {
	
	}
	
	public static CompactSampleReader createReader(InputStream input) {
		
		return new CompactSampleReader(input);
	}
	
	public static CompactSampleWriter createWriter(OutputStream output) {
		
		return new CompactSampleWriter(output);
	}
	
	static void encodeValue(long value, OutputStream output) throws IOException {
	
		int smallValue = (int)value;
		
		// Range checks pick the fewest 7-bit groups that hold the value in two's complement; for
		// example -64..63 fit one byte.
		if (value >= -0x40L && value <= 0x3FL) {
			
			// one byte
			output.write(smallValue & VALUE_MASK);
		}
		else if (value >= -0x2000L && value <= 0x1FFFL) {

			// two bytes
			output.write((smallValue >> 7) | CONTINUE_BIT);
			// Writes the low 7 bits last without the continue bit, which ends the value for the
			// reader.
			output.write(smallValue & VALUE_MASK);
		}
		else if (value >= -0x100000L && value <= 0xFFFFFL) {

			// three bytes
			output.write((smallValue >> 14) | CONTINUE_BIT);
			output.write((smallValue >> 7) | CONTINUE_BIT);
			output.write(smallValue & VALUE_MASK);
		}
		else if (value >= -0x8000000L && value <= 0x7FFFFFFL) {

			// four bytes
			output.write((smallValue >> 21) | CONTINUE_BIT);
			output.write((smallValue >> 14) | CONTINUE_BIT);
			output.write((smallValue >> 7) | CONTINUE_BIT);
			output.write(smallValue & VALUE_MASK);
		}
		else {
			// five bytes
			output.write((int)(value >> 28) | CONTINUE_BIT);
			output.write((smallValue >> 21) | CONTINUE_BIT);
			output.write((smallValue >> 14) | CONTINUE_BIT);
			output.write((smallValue >> 7) | CONTINUE_BIT);
			output.write(smallValue & VALUE_MASK);
		}
	}
	
	static long decodeValue(InputStream input) throws IOException {
		
		long longValue = 0;
		int currentByte;
		int bits = 0;
		do {
			currentByte = input.read();
			// Groups arrive most significant first and are shifted in from the right.
			longValue = (longValue << 7) | (currentByte & VALUE_MASK);
			bits += 7;
		}
		while ((currentByte & CONTINUE_BIT) != 0 && bits < 63);
		
		int shift = 64 - bits;
		// Sign-extends from the top decoded bit; for example a single byte 0x7F gives bits=7 and
		// returns -1.
		return (longValue << shift) >> shift;
	}
	
	public static final class CompactSampleWriter {
		
		final OutputStream output;
		
		int lastValue;
		
		public CompactSampleWriter(OutputStream output) {
			
			this.output = output;
		}
		
		/**
		 * Encodes the difference to the previous sample as a long so int overflow cannot occur;
		 * the first sample is taken relative to 0.
		 */
		public void pushSample(int value) throws IOException {
			
			long diff = (long)value - lastValue;
			encodeValue(diff, output);
			lastValue = value;
		}
	}
	
	public static final class CompactSampleReader {
	
		private final InputStream input;
		
		private int currentValue;
		
		private CompactSampleReader(InputStream input) {
			
			this.input = input;
		}
		
		/**
		 * Decodes one difference and adds it to the running value; the reader must start at the
		 * same sample as the writer.
		 */
		public int readSample() throws IOException {
			
			int value = 0;
			int currentByte;
			int bits = 0;
			do {
				currentByte = input.read();
				if (currentByte < 0) {
					throw new EOFException();
				}
				value = (value << 7) | (currentByte & VALUE_MASK);
				bits += 7;
			}
			while ((currentByte & CONTINUE_BIT) != 0 && bits < 28);

			// more than 28 bits: continue decoding as long value
			if ((currentByte & CONTINUE_BIT) != 0) {

				long longValue = value;
				do {
					currentByte = input.read();
					if (currentByte < 0) {
						throw new EOFException();
					}
					longValue = (longValue << 7) | (currentByte & VALUE_MASK);
					bits += 7;
				}
				while ((currentByte & CONTINUE_BIT) != 0 && bits < (Long.SIZE -1));
				
				int shift = 64 - bits;
				longValue = (longValue << shift) >> shift;
				
				// The long difference is narrowed into the int running value.
				currentValue += longValue;
			}
			else {

				int shift = 32 - bits;
				// Sign-extends within the int; for example bits=14 shifts by 18.
				value = (value << shift) >> shift;			
				currentValue += value;
			}
			return currentValue;			
		}
	}
}
