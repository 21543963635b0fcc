/*
 * Mutable holder for the event length read from the file; it reads 0 until set.
 */
package ch.schiller.ecg.fileformat.cardbin.data;

public final class EventData {

	private short eventLength;

	public EventData() {
	}

	public short getEventLength() {
		return eventLength;
	}

	public void setEventLength(short eventLength) {
		this.eventLength = eventLength;
	}

	@Override
	public String toString() {
		return "EventData{" +
			   "eventLength=" + eventLength +
			   '}';
	}
}
