/*
 * Skips the save zone's declared length in the stream without parsing it, so the next reader
 * starts at the following zone. The context is returned unchanged.
 */
package ch.schiller.ecg.fileformat.cardbin.zone;

import ch.schiller.commons.io.IOUtils;
import ch.schiller.ecg.fileformat.cardbin.data.CardBinContext;

import java.io.IOException;
import java.io.InputStream;

/**
 * In this class the SAVE zone gets skipped.
 */
public final class SaveZone extends AbstractZone {
	

	@Override
	public CardBinContext readZone(CardBinContext cardBinContext, InputStream inputStream) throws IOException {
		// The length is taken from the context, so the zone lengths must be known before this
		// runs.
		IOUtils.skipFully(inputStream, cardBinContext.getZoneLength(EZoneType.Save));
		
		return cardBinContext;
	}

	
}
