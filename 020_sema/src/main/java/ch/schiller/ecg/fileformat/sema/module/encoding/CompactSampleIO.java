package ch.schiller.ecg.fileformat.sema.module.encoding;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Helper class for reading and writing of samples/states into a compact 7-bit
 * encoding.
 * <p>
 * Only deltas of consecutive samples are encoded.
 */
final class CompactSampleIO
{
	private static final int VALUE_MASK = 0b01111111;
	private static final int CONTINUE_BIT = 0b10000000;

	private CompactSampleIO()
	{
	}

	/**
	 * Creates a new sample reader for the supplied input stream.
	 *
	 * @param input the input stream to read from
	 *
	 * @return the reader
	 */
	static CompactSampleReader createReader(InputStream input)
	{
		return new CompactSampleReader(input);
	}

	/**
	 * Creates a new sample writer for the supplied output stream.
	 *
	 * @param output the output stream to write to
	 *
	 * @return the writer
	 */
	static CompactSampleWriter createWriter(OutputStream output)
	{
		return new CompactSampleWriter(output);
	}

	/**
	 * Encodes the supplied value into a compact data encoding. The value can be up
	 * to 35 bits long.
	 *
	 * @param value  the value to encode
	 * @param output the output stream to write to
	 *
	 * @throws IOException if value cannot be written
	 */
	static void encodeValue(long value, OutputStream output) throws IOException
	{
		final int smallValue = (int) value;

		// Each byte carries 7 payload bits, and all bytes but the last have the continue bit set,
		// most significant group first.
		if (value >= -64 && value <= 63) // 7-bit
		{
			// For -1 this writes 0x7F, which the reader sign-extends from bit 6 back to -1.
			output.write(smallValue & VALUE_MASK);
		}
		// 14-bit
		else if (value >= -8192 && value <= 8191)
		{
			// The high bits pushed out by the shift are dropped by the 8-bit write, so only 7
			// payload bits plus the continue bit remain.
			output.write((smallValue >> 7) | CONTINUE_BIT);
			output.write(smallValue & VALUE_MASK);
		}
		// 21-bit
		else if (value >= -1048576 && value <= 1048575)
		{
			output.write((smallValue >> 14) | CONTINUE_BIT);
			output.write((smallValue >> 7) | CONTINUE_BIT);
			output.write(smallValue & VALUE_MASK);
		}
		// 28-bit
		else if (value >= -134217728 && value <= 134217727)
		{
			output.write((smallValue >> 21) | CONTINUE_BIT);
			output.write((smallValue >> 14) | CONTINUE_BIT);
			output.write((smallValue >> 7) | CONTINUE_BIT);
			output.write(smallValue & VALUE_MASK);
		}
		// >28-bit
		else
		{
			// The top group comes from the long, since the int cast has lost every bit above 31.
			output.write(((int) (value >> 28)) | CONTINUE_BIT);
			output.write((smallValue >> 21) | CONTINUE_BIT);
			output.write((smallValue >> 14) | CONTINUE_BIT);
			output.write((smallValue >> 7) | CONTINUE_BIT);
			output.write(smallValue & VALUE_MASK);
		}
	}

	/**
	 * Decodes a compact-encoded value from the supplied input stream.
	 *
	 * @param input the input stream to read from
	 *
	 * @return the value in the input stream
	 *
	 * @throws IOException if value cannot be read
	 */
	static long decodeValue(InputStream input) throws IOException
	{
		long longValue = 0;
		int bits = 0;

		int nextByte;
		do
		{
			nextByte = input.read();
			// When read returns -1 at end of stream, its continue bit is set, so the loop goes on
			// until 63 bits have been collected.
			longValue = longValue << 7 | nextByte & VALUE_MASK;
			bits += 7;
		}
		while ((nextByte & CONTINUE_BIT) != 0 && bits < 63);

		int extend = 64 - bits;

		// Shifting left then arithmetically right sign-extends from the top collected bit, so 0x7F
		// alone becomes -1.
		return (longValue << extend) >> extend;
	}

	static final class CompactSampleWriter
	{
		final OutputStream output;
		/**
		 * Starts at zero, so the first pushed value is written as its full value.
		 */
		int lastValue;

		public CompactSampleWriter(OutputStream output)
		{
			this.output = output;
		}

		void pushSample(int value) throws IOException
		{
			// Computed in long so a difference such as MAX_VALUE minus MIN_VALUE does not overflow
			// before encoding.
			long diff = (long) value - lastValue;
			encodeValue(diff, output);
			lastValue = value;
		}
	}

	static final class CompactSampleReader
	{
		private final InputStream input;
		private int currentValue;

		private CompactSampleReader(InputStream input)
		{
			this.input = input;
		}

		/**
		 * Returns the running sum of the decoded deltas; the int path covers up to four bytes, and
		 * longer values continue in a long.
		 */
		int readSample() throws IOException
		{
			int value = 0;
			int bits = 0;

			int nextByte = 0;
			do
			{
				nextByte = input.read();
				value = value << 7 | nextByte & VALUE_MASK;
				bits += 7;
			}
			while ((nextByte & CONTINUE_BIT) != 0 && bits < 28);

			if ((nextByte & CONTINUE_BIT) != 0)
			{
				long longValue = value;

				do
				{
					nextByte = input.read();
					longValue = longValue << 7 | nextByte & VALUE_MASK;
					bits += 7;
				}
				while ((nextByte & CONTINUE_BIT) != 0 && bits < 63);

				int extend = 64 - bits;
				longValue = (longValue << extend) >> extend;
				// The compound assignment narrows the sum back to int, so large deltas wrap around
				// just as they did when written.
				currentValue += longValue;
			}
			else
			{
				// Four bytes give 28 bits, so a shift of 4 sign-extends from bit 27.
				int extend = 32 - bits;
				value = (value << extend) >> extend;
				currentValue += value;
			}

			return currentValue;
		}
	}
}
