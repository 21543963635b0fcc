/*
 * Writes one value of type T to a data stream; it can be supplied as a lambda.
 */
package ch.schiller.ecg.fileformat.sema.module.encoding;

import java.io.DataOutputStream;
import java.io.IOException;

@FunctionalInterface
public interface IEncoder<T>
{
	void encode(T inputData, DataOutputStream output) throws IOException;
}
