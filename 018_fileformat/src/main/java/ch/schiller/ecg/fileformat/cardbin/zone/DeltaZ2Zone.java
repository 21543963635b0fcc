/*
 * Reads the DeltaZ2 zone from everything left in the stream. When the context holds a DeltaZ2
 * sampling frequency, it stores the bytes as one unscaled DEFI_DELTA_Z2 signal at one-micro
 * resolution with raw 16-bit bandwidth and no powerline filter.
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
 * This class is responsible to read the DeltaZ2-Zone.
 *
 * The data is read in 8Bit format.
 */
public final class DeltaZ2Zone extends AbstractWaveZone {


	@Override
	public CardBinContext readZone(CardBinContext cardBinContext, InputStream inputStream) throws IOException {	
		// A null length consumes the rest of the stream, so no zone can be read after this one.
		// The bytes are consumed even when the frequency check below fails.
		ByteBuffer byteBuffer = generateZoneBuffer(inputStream, null);

		final WaveData deltaZ2Data = cardBinContext.getDeltaZ2Data();
		
		// Without a frequency, the bytes are discarded and the existing sample data is left
		// untouched.
		if(deltaZ2Data.getFrequency() != null) {
			SignalMetaData2DBuilder metaDataBuilder = new SignalMetaData2DBuilder();
			metaDataBuilder.frequency(deltaZ2Data.getFrequency());

			metaDataBuilder.resolution(Resolution.ONE_MICRO);
			metaDataBuilder.powerline(EPowerlineFilter.OFF);
			metaDataBuilder.bandwidth(SignalBandwidthFactory.RAW_DATA_16BIT);

			metaDataBuilder.addSignal(EECGSignal.DEFI_DELTA_Z2);

			SignalMetaData2D toMetaDataObject = metaDataBuilder.toMetaDataObject();

			deltaZ2Data.setSampleData(
					readSampleList2D(byteBuffer, toMetaDataObject, 1));
		}
		
		return cardBinContext;
	}
	
}
