package ch.schiller.ecg.fileformat.cardbin.zone;

import ch.schiller.ecg.data.sample.meta.SamplingFrequency;
import ch.schiller.ecg.fileformat.cardbin.data.CardBinContext;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * This class is responsible to read the ExtendedSpecification-Zone.
 */
public final class ExtendedSpecificationZone extends AbstractZone {
	
	@Override
	public CardBinContext readZone(CardBinContext cardBinContext, InputStream inputStream) throws IOException {
		int zoneLength = cardBinContext.getZoneLength(EZoneType.ExtendedSpecification);
		// Returns before reading, so a zero-length zone consumes no stream bytes and leaves both
		// DeltaZ frequencies and offsets unset.
		if(zoneLength == 0) {
			return cardBinContext;
		}
		
		final ByteBuffer byteBuffer = generateZoneBuffer(inputStream, 
				cardBinContext.getZoneLength(EZoneType.ExtendedSpecification));
		
		// The field order is fixed: int, int, short, int, short, then 8 ASCII bytes, which is 22
		// bytes. A shorter zone throws BufferUnderflowException.
		byteBuffer.getInt(); // Ignore ECG offset
		final int offsetDeltaZZone = byteBuffer.getInt(); // offset to DeltaZ-Zone
		cardBinContext.getDeltaZData().setFrequency(readFrequency(byteBuffer));
		final int offsetDeltaZ2Zone = byteBuffer.getInt(); // offset to DeltaZ2-Zone
		cardBinContext.getDeltaZ2Data().setFrequency(readFrequency(byteBuffer));
		
		cardBinContext.setVersion(readAsciiString(byteBuffer, 8)); // Version of file format
		
		//
		// Set offsets
		//
		cardBinContext.getZoneDirectory().setZoneOffset(EZoneType.DeltaZ, offsetDeltaZZone);
		cardBinContext.getZoneDirectory().setZoneOffset(EZoneType.DeltaZ2, offsetDeltaZ2Zone);
		
		return cardBinContext;
	}
	
	private SamplingFrequency readFrequency(final ByteBuffer buffer) {
		final short frequency = buffer.getShort();
		
		//
		// Set the sampling frequency. If the frequency is -1, we have no samplingfrequency (null) for DZ/DGZ
		//
		return frequency > -1 ? SamplingFrequency.fromHertz(frequency) : null;
	}

}
