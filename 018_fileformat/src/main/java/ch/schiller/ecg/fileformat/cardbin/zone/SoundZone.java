/*
 * Skips the sound zone's declared length in the stream without decoding it, so the next zone's
 * reader starts in the right place. The context is returned unchanged.
 */
package ch.schiller.ecg.fileformat.cardbin.zone;

import ch.schiller.commons.io.IOUtils;
import ch.schiller.ecg.fileformat.cardbin.data.CardBinContext;

import java.io.IOException;
import java.io.InputStream;

/**
 * This class is responsible for skipping the sound zone.
 */
public final class SoundZone extends AbstractZone {
	

	@Override
	public CardBinContext readZone(CardBinContext cardBinContext, InputStream inputStream) throws IOException {
		// The skip uses the length the context already holds for the sound zone.
		IOUtils.skipFully(inputStream, cardBinContext.getZoneLength(EZoneType.Sound));
		
		return cardBinContext;
	}

	
}
