/*
 * Reads the DeltaZ zone by its declared length. When the context holds a DeltaZ sampling
 * frequency, it stores the bytes as one DEFI_DELTA_Z1 signal at one-milli resolution, scaled by
 * 29.
 */
package ch.schiller.ecg.fileformat.cardbin.zone;

import ch.schiller.ecg.data.EECGSignal;
import ch.schiller.ecg.data.sample.meta.EPowerlineFilter;
import ch.schiller.ecg.data.sample.meta.Resolution;
import ch.schiller.ecg.data.sample.meta.SignalBandwidthFactory;
import ch.schiller.ecg.data.sample.meta.SignalMetaData2D;
import ch.schiller.ecg.data.sample.meta.SignalMetaData2DBuilder;
import ch.schiller.ecg.fileformat.cardbin.data.CardBinContext;
import ch.schiller.ecg.fileformat.cardbin.data.WaveData;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * This class is responsible to read the DeltaZ-Zone.
 *
 * The data is read in 8Bit format and scaled with {@link #DZ_DATA_SCALE_FACTOR}.
 */
public final class DeltaZZone extends AbstractWaveZone {
	
	/**
	 * Multiplies each byte after it has been centred on 0x80. For example, byte 0x82 becomes 2 *
	 * 29 = 58 and 0x7E becomes -58.
	 */
	public static final int DZ_DATA_SCALE_FACTOR = 29;
	
	@Override
	public CardBinContext readZone(CardBinContext cardBinContext, InputStream inputStream) throws IOException {
		int zoneLength = cardBinContext.getZoneLength(EZoneType.DeltaZ);
		// A zero length reads nothing from the stream, so the stream stays at the start of the
		// following zone.
		if(zoneLength == 0) {
			return cardBinContext;
		}

		// Exactly zoneLength bytes are taken, leaving later zones in the stream.
		ByteBuffer byteBuffer = generateZoneBuffer(inputStream, zoneLength);

		final WaveData deltaZData = cardBinContext.getDeltaZData();
		
		// Without a frequency, the zone's bytes are consumed but discarded.
		if(deltaZData.getFrequency() != null) {
			SignalMetaData2DBuilder metaDataBuilder = new SignalMetaData2DBuilder();
			metaDataBuilder.frequency(deltaZData.getFrequency());
			
			// Unlike the DeltaZ2 and ECG readers, this signal uses one-milli resolution.
			metaDataBuilder.resolution(Resolution.ONE_MILLI);
			metaDataBuilder.powerline(EPowerlineFilter.OFF);
			metaDataBuilder.bandwidth(SignalBandwidthFactory.RAW_DATA_16BIT);

			metaDataBuilder.addSignal(EECGSignal.DEFI_DELTA_Z1);

			SignalMetaData2D toMetaDataObject = metaDataBuilder.toMetaDataObject();

			deltaZData.setSampleData(readSampleList2D(byteBuffer, toMetaDataObject, DZ_DATA_SCALE_FACTOR));
		}
		
		return cardBinContext;
	}

}
