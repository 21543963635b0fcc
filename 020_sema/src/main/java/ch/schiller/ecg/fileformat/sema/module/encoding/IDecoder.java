/*
 * Reads one sample list of type T from a data stream; as a functional interface it can be supplied
 * as a lambda.
 */
package ch.schiller.ecg.fileformat.sema.module.encoding;

import ch.schiller.ecg.data.sample.ISampleList2D;

import java.io.DataInputStream;
import java.io.IOException;

@FunctionalInterface
public interface IDecoder<T extends ISampleList2D>
{
	T decode(DataInputStream inputStream) throws IOException;
}
