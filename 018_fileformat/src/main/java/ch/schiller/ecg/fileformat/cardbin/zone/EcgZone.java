/*
 * Reads exactly the ECG zone's declared length and stores it as one ECG_DEFI signal at one-micro
 * resolution with monitoring bandwidth, scaled by 40.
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
 * This class is responsible for reading the ECG zone.
 */
public final class EcgZone extends AbstractWaveZone {

	/**
	 * For example, byte 0x7F becomes -1 * 40 = -40 and 0x84 becomes 160.
	 */
	private static final int ECG_DATA_SCALE_FACTOR = 40;
	
	@Override
	public CardBinContext readZone(CardBinContext cardBinContext, InputStream inputStream) throws IOException {
		// The int length is boxed, so it is never null here and the read stops at the zone
		// boundary.
		ByteBuffer byteBuffer = generateZoneBuffer(inputStream, 
				cardBinContext.getZoneLength(EZoneType.Ecg));
		
		final WaveData ecgData = cardBinContext.getEcgData();
		
		final SignalMetaData2DBuilder metaDataBuilder = new SignalMetaData2DBuilder();
		// The frequency is passed on without the null check that the DeltaZ readers make.
		metaDataBuilder.frequency(ecgData.getFrequency());

		metaDataBuilder.resolution(Resolution.ONE_MICRO);
		metaDataBuilder.powerline(EPowerlineFilter.OFF);
		metaDataBuilder.bandwidth(SignalBandwidthFactory.MONITORING);

		metaDataBuilder.addSignal(EECGSignal.ECG_DEFI);

		final SignalMetaData2D toMetaDataObject = metaDataBuilder.toMetaDataObject();

		ecgData.setSampleData(readSampleList2D(byteBuffer, toMetaDataObject, ECG_DATA_SCALE_FACTOR));
		
		return cardBinContext;
	}
	
}
