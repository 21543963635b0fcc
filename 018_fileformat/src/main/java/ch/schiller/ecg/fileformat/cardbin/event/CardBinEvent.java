/*
 * Immutable holder that pairs a decoded model event with the record's absolute timestamp and ECG
 * data pointer, as returned by AbstractEventFactory.buildEvent.
 */
package ch.schiller.ecg.fileformat.cardbin.event;

import ch.schiller.ecg.data.event.Event;

import java.time.ZonedDateTime;

public final class CardBinEvent {

	/**
	 * The event built from the record's type and payload; builders other than type 7 give it a
	 * millisecond offset relative to the recording.
	 */
	private final Event semaEvent;

	/** the timestamp of the CardBin event */
	private final ZonedDateTime timestamp;
	/** the address in the ECG data file for this event */
	private final int ecgPtrAddress;

	public CardBinEvent(final Event semaEvent, final ZonedDateTime timestamp, final int ecgPtrAddress) {
		this.semaEvent = semaEvent;
		this.timestamp = timestamp;
		this.ecgPtrAddress = ecgPtrAddress;
	}

	public ZonedDateTime getTimestamp() {
		return timestamp;
	}

	public int getEcgPtrAddress() {
		return ecgPtrAddress;
	}

	public Event getSemaEvent() {
		return semaEvent;
	}

	@Override
	public String toString() {
		return "CardBinEvent{" + "semaEvent=" + semaEvent + ", timestamp=" + timestamp + ", ecgPtrAddress="
				+ ecgPtrAddress + '}';
	}

}
