/*
 * Moves a buffer's position by n bytes without reading them; ByteBuffer rejects a resulting
 * position that is negative or past the limit.
 */
package ch.schiller.ecg.fileformat.cardbin.util;

import java.nio.ByteBuffer;

public final class CardBinHelper {
	
private CardBinHelper(){}
	
	public static void skip(ByteBuffer byteBuffer, int n) {
		byteBuffer.position(byteBuffer.position() + n);
	}
	
}
