/*
 * JNA structure mirroring one native CCBox detection entry. The order in FIELDS defines the memory
 * layout, and the getters read the raw fields as unsigned values and map motion_type to an event
 * type.
 */
package ch.schiller.ecg.fileformat.ccbox;

import ch.schiller.ecg.data.event.EEventType;
import ch.schiller.ecg.data.sample.meta.SamplingFrequency;

import com.sun.jna.Structure;

import java.util.List;

public class DetectionResult extends Structure {

	private static final List<String> FIELDS = createFieldsOrder(
			"index", "motion_type", "cc_rate", "offset");

	public short index;
	public byte motion_type;
	public byte cc_rate;
	public int offset;

	@Override
	protected List<String> getFieldOrder() {
		return FIELDS;
	}
	
	public boolean isValid() {
		return getIndex() > 0 && getEventType() != null;
	}
	
	public EEventType getEventType() {
		switch(motion_type) {
		case 0:
			return null;
		case 1:
			return EEventType.START_CC;
		case 2:
			return EEventType.END_CC;
		default:
			throw new IllegalArgumentException("Unknown motion_type [" + motion_type + "] in CCBox analysis result.");
		}
	}
	
	public int getIndex() {
		// Index is an unsigned 16-bit value, so values above 32767 stay positive.
		return index & 0xFFFF;
	}
	
	public short getCCRate() {
		return (short)(cc_rate & 0xFF);
	}
	
	public long getTimestamp(final SamplingFrequency sampleFreq) {
		// Masking treats offset as an unsigned sample count, so a raw -1 becomes 4294967295
		// samples before conversion to milliseconds.
		return sampleFreq.getMillisecondsForSamples(offset & 0xFFFFFFFFL);
	}
}
