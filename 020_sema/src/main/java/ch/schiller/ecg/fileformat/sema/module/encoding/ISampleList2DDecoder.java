package ch.schiller.ecg.fileformat.sema.module.encoding;

import ch.schiller.ecg.data.sample.IMutableSampleList2D;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.OptionalInt;

/**
 * A sample decoder that can also report the sample count without decoding the samples.
 */
public interface ISampleList2DDecoder extends IDecoder<IMutableSampleList2D>
{
	/**
	 * Decode only the sample count of the data in the supplied input stream.<br>
	 * If the implementation does not know the sample count it must return
	 * {@link OptionalInt#empty()}.
	 *
	 * @param inputStream the input stream to read from
	 *
	 * @return the number of samples in the data block (might be unknown)
	 *
	 * @throws IOException if stream cannot be read completely
	 */
	OptionalInt decodeSampleCountOnly(DataInputStream inputStream) throws IOException;
}
