/*
 * Turns a zone's raw bytes into a single-signal sample list, one sample per byte, centred on 0x80
 * and multiplied by a caller-supplied scale factor.
 */
package ch.schiller.ecg.fileformat.cardbin.zone;

import ch.schiller.ecg.data.sample.IImmutableSampleList2D;
import ch.schiller.ecg.data.sample.IMutableSampleList2D;
import ch.schiller.ecg.data.sample.ImmutableSampleList2D;
import ch.schiller.ecg.data.sample.MutableSampleStorage2D;
import ch.schiller.ecg.data.sample.meta.SignalMetaData2D;

import java.nio.ByteBuffer;

public abstract class AbstractWaveZone extends AbstractZone {
	
	protected IImmutableSampleList2D readSampleList2D(ByteBuffer byteBuffer, SignalMetaData2D metaDataObject, int scaleFactor) {	
		// Absolute gets are used below, so every byte from index 0 up to the limit is read,
		// regardless of the buffer's current position.
		int zoneSize = byteBuffer.limit();
		
		if(zoneSize == 0){
			// An empty zone yields null rather than an empty list.
			return null;
		}
		
		IMutableSampleList2D sampleList2D = MutableSampleStorage2D.createFilledArray(metaDataObject, zoneSize);

		for(int sampleIdx=0;sampleIdx<zoneSize;sampleIdx++){
			byte sample = byteBuffer.get(sampleIdx);
			// The unsigned byte is centred on 0x80. With a scale of 40, 0x80 gives 0, 0x81 gives
			// 40, 0xFF gives 5080 and 0x00 gives -5120.
			int value = scaleFactor * ((sample & 0xFF) - 0x80);

			sampleList2D.setValue(sampleIdx, 0, value);
		}
		
		return ImmutableSampleList2D.createWithoutClone(sampleList2D);
	}

}
