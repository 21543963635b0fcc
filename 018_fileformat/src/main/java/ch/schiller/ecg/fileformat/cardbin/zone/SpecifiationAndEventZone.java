/*
 * Reads the specification zone and then the event zone from the same stream into the same context.
 * The order matters, because the event reader depends on the device code and event length held in
 * that context.
 */
package ch.schiller.ecg.fileformat.cardbin.zone;

import ch.schiller.ecg.fileformat.cardbin.data.CardBinContext;

import java.io.IOException;
import java.io.InputStream;

/**
 * Parse the Event- and Specification-zone.
 */
public final class SpecifiationAndEventZone extends AbstractZone {

	/**
	 * Each instance keeps its own pair of readers and reuses them on every call.
	 */
	private final AbstractZone specificationZone = new SpecificationZone();
	private final AbstractZone eventZone = new EventZone();
	
	@Override
	public CardBinContext readZone(CardBinContext cardBinContext, InputStream inputStream) throws IOException{
		specificationZone.readZone(cardBinContext, inputStream);
		eventZone.readZone(cardBinContext, inputStream);
		
		return cardBinContext;
	}
	
}
