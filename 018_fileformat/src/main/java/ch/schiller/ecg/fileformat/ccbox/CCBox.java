/*
 * Runs the native CCBox analysis on a byte buffer and turns its detection results into START_CC
 * and END_CC events timed by the sampling frequency. calculateCCEvents checks the frequency,
 * allocates the result block and calls the native entry point; transferToEventList then filters
 * and converts the entries.
 */
package ch.schiller.ecg.fileformat.ccbox;

import ch.schiller.ecg.data.event.EEventType;
import ch.schiller.ecg.data.event.IEventList;
import ch.schiller.ecg.data.event.IMutableEventList;
import ch.schiller.ecg.data.event.MutableEventList;
import ch.schiller.ecg.data.sample.meta.SamplingFrequency;
import ch.schiller.ecg.pdms.model.event.rescue.EndCCEvent;
import ch.schiller.ecg.pdms.model.event.rescue.MarkerEvent;

public class CCBox {

	public IEventList calculateCCEvents(final byte[] dzBytes, final SamplingFrequency frequency) {
		final byte samplingFreq;
		if(SamplingFrequency._125HZ.equals(frequency)) {
			samplingFreq = 125;
		} else if (SamplingFrequency._250HZ.equals(frequency)) {
			// 250 does not fit a signed byte, so the cast stores the bit pattern 0xFA, which Java
			// reads as -6.
			samplingFreq = (byte)250;
		} else {
			throw new IllegalArgumentException("CCBox does only support 125 or 250Hz sampling frequency!");
		}
		
		// JNA toArray allocates 3000 structures in one contiguous block, and passing results[0]
		// hands the native call the start of that block.
		DetectionResult[] results = (DetectionResult[]) new DetectionResult().toArray(3000);
		int calcResult = CCBoxInterface.CCBoxInterfaceSEMA3_Main(dzBytes, dzBytes.length, samplingFreq, results[0]);

		if(calcResult != 0) {
			throw new IllegalStateException("CCBox calculation failed with errorcode " + calcResult);
		}

		return transferToEventList(results, frequency);
	}

	private IMutableEventList transferToEventList(final DetectionResult[] results, final SamplingFrequency sampleFreq) {
		MutableEventList eventList = new MutableEventList();

		for(DetectionResult result : results) {
			// Entries with index 0 or motion_type 0 are skipped. An unknown motion_type with a
			// positive index throws from getEventType.
			if(result.isValid()) {
				if(result.getEventType() == EEventType.START_CC) {
					eventList.add(new MarkerEvent(result.getEventType(), (int)result.getTimestamp(sampleFreq)));
				} else if(result.getEventType() == EEventType.END_CC) {
					eventList.add(new EndCCEvent(EEventType.END_CC, (int)result.getTimestamp(sampleFreq), result.getCCRate(), (short)-1, (short)-1));
				}
			}
		}

		return eventList;
	}
}
