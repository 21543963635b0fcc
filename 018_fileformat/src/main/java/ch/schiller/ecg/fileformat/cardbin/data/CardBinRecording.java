package ch.schiller.ecg.fileformat.cardbin.data;

import ch.schiller.ecg.data.event.EEventType;
import ch.schiller.ecg.data.event.Event;
import ch.schiller.ecg.data.event.IEventList;
import ch.schiller.ecg.data.event.IMutableEventList;
import ch.schiller.ecg.data.event.MutableEventList;
import ch.schiller.ecg.data.sample.meta.SamplingFrequency;
import ch.schiller.ecg.fileformat.cardbin.event.CardBinEvent;
import ch.schiller.ecg.pdms.model.event.rescue.AnalysisResultEvent;
import ch.schiller.ecg.pdms.model.event.rescue.MarkerEvent;
import ch.schiller.ecg.pdms.model.event.rescue.SecurityDischargeEvent;
import ch.schiller.ecg.pdms.model.event.rescue.ShockCanceledEvent;
import ch.schiller.ecg.pdms.model.event.rescue.enums.EAnalysisResult;
import ch.schiller.ecg.pdms.model.event.rescue.enums.EDischargeCause;
import ch.schiller.ecg.pdms.model.event.rescue.enums.EShockCanceledState;

import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * One recording segment: its sample start index, frequency, time span and the CardBin events that
 * belong to it.
 */
public final class CardBinRecording {

	private static final Logger LOG = LoggerFactory.getLogger(CardBinRecording.class);

	private final List<CardBinEvent> events = new ArrayList<>();
	private final SamplingFrequency frequency;
	private final int sampleIdx;
	private final ZonedDateTime startTime;
	private int sampleCount;
	private ZonedDateTime endTime;

	public CardBinRecording(final SamplingFrequency frequency, int sampleIdx, ZonedDateTime startTime) {
		this.frequency = frequency;
		this.sampleIdx = sampleIdx;
		this.startTime = startTime;
	}

	public List<CardBinEvent> getEvents() {
		return events;
	}

	/**
	 * Collects the converted event of every CardBin event, in list order, into an immutable list.
	 */
	public IEventList createCardBinEvents() {
		List<Event> semaEvents = new ArrayList<>();
		for (CardBinEvent cardBinEvent : events) {
			semaEvents.add(cardBinEvent.getSemaEvent());
		}

		return new MutableEventList(semaEvents).cloneImmutable();
	}

	public void addEvent(final CardBinEvent event) {
		events.add(event);
	}

	public SamplingFrequency getFrequency() {
		return frequency;
	}

	public int getSampleIdx() {
		return sampleIdx;
	}

	public int getSampleCount() {
		return sampleCount;
	}

	public void setSampleCount(final int sampleCount) {
		this.sampleCount = sampleCount;
	}

	public ZonedDateTime getStartTime() {
		return startTime;
	}

	public ZonedDateTime getEndTime() {
		return endTime;
	}

	public void setEndTime(ZonedDateTime endTime) {
		this.endTime = endTime;
	}

	/**
	 * The input list is left unchanged. Order matters: the charge-end and shock fixes must run
	 * before the analysis fixes, and step 7 relies on the ANALYSIS_START events that step 5 adds
	 * and the ANALYSIS_END events that step 6 adds.
	 */
	public IMutableEventList transformCardBinListToSEMA3(final IEventList originalList) {
		// Apply the fixes in a fixed order on a mutable copy of the list
		IMutableEventList eventList = originalList.cloneMutable();
		// Each pass iterates getAllEvents() while adding events; these passes rely on that call
		// returning a list that is not disturbed by the additions.
		fixFirstElectrodeFailureStartCycles(eventList);
		fixLastElectrodeFailureEndCycles(eventList);
		addMissingChargeEndEvents(eventList);
		fixNoFibrillationResultShockCancellations(eventList);
		fixUnclosedShockCycles(eventList);
		fixAnalyseButtonEvents(eventList);
		addMissingAnalysisEndEvents(eventList);
		fixUnclosedAnalysisStartEvents(eventList);

		return eventList;
	}

	/**
	 * Only the first failure-related event matters; a leading START means nothing needs to be
	 * added.
	 */
	private void fixFirstElectrodeFailureStartCycles(final IMutableEventList eventsToFix) {
		// 1.	If the first electrode failure event is the ELECTRODES_FAILURE_END event,
		// 		a ELECTRODES_FAILURE_START event shall be added at the time of the beginning of the file;
		for (final Event event : eventsToFix.getAllEvents()) {

			switch (event.getEventType()) {
				case ELECTRODES_FAILURE_START:
					// If we encounter an ELECTRODE_FAILURE_START event, then we can stop (otherwise the added event would be unclosed
					return;

				case ELECTRODES_FAILURE_END:
					// Add ELECTRODES_FAILURE_START at time 0
					LOG.debug("Added ELECTRODES_FAILURE_START event at time 0");
					eventsToFix.add(new MarkerEvent(EEventType.ELECTRODES_FAILURE_START, 0));
					return;
			}
		}
	}

	/**
	 * Without an END_RECORD no closing event is added, even if a failure is still open.
	 */
	private void fixLastElectrodeFailureEndCycles(final IMutableEventList eventsToFix) {
		// 2.	If the last event regarding electrode failure is a ELECTRODES_FAILURE_START,
		//		then a ELECTRODES_FAILURE_END event shall be added at the time of the event END_RECORD
		boolean lastIsFailureStart = false;
		Event endEvent = null;
		for (final Event event : eventsToFix.getAllEvents()) {

			switch (event.getEventType()) {

				case ELECTRODES_FAILURE_START:
					lastIsFailureStart = true;
					break;

				case ELECTRODES_FAILURE_END:
					lastIsFailureStart = false;
					break;

				case END_RECORD:
					endEvent = event;
					break;

				default:
					break;
			}
		}

		if (lastIsFailureStart && endEvent != null) {
			Event originalEndEvent = endEvent;
			// First remove original END_RECORD from list, then add ELECTRODES_FAILURE_END
			// and finally re-add the original END_RECORD so that it stays after ELECTRODES_FAILURE_END
			eventsToFix.remove(originalEndEvent);
			LOG.debug("Added ELECTRODES_FAILURE_END event at time {}", originalEndEvent.getTimestamp());

			// Add ELECTRODES_FAILURE_END using the timestamp of the original END_RECORD
			eventsToFix.add(new MarkerEvent(EEventType.ELECTRODES_FAILURE_END, originalEndEvent.getTimestamp()));

			// Re-add the original END_RECORD
			eventsToFix.add(originalEndEvent);
		}
	}

	/**
	 * Every CHARGE gets its own CHARGE_END at the same timestamp, so a list with n CHARGE events
	 * gains n markers.
	 */
	private void addMissingChargeEndEvents(final IMutableEventList eventsToFix) {
		// 3.	A CHARGE_END event is added at the time of every CHARGE event.

		for (final Event event : eventsToFix.getAllEvents()) {

			switch (event.getEventType()) {
				case CHARGE:
					eventsToFix.add(new MarkerEvent(EEventType.CHARGE_END, event.getTimestamp()));
					break;

				default:
					break;
			}
		}
	}

	private void addSecurityDischargeEvent(final IMutableEventList eventsToFix, final int chargeTimestamp) {
		LOG.debug("Added Security_Discharge event at time {}", chargeTimestamp);
		eventsToFix.add(new SecurityDischargeEvent(chargeTimestamp, EDischargeCause.Timeout));
	}

	/**
	 * -1 means no CHARGE is pending; a CHARGE at timestamp 0 still counts as pending.
	 */
	private void fixUnclosedShockCycles(final IMutableEventList eventsToFix) {
		// 4.	If a CHARGE is not closed by a SHOCK, SHOCK_CANCELED or SECURITY_DISCHARGE
		//		before the next CHARGE or the end of the list,
		//		then a SECURITY_DISCHARGE (timeout) is added at the time of that CHARGE.
		int chargeTimestamp = -1;
		for (final Event event : eventsToFix.getAllEvents()) {

			switch (event.getEventType()) {
				case CHARGE:
					// A second CHARGE before any closing event closes the earlier one with a
					// timeout discharge at the earlier charge time.
					if (chargeTimestamp != -1) {
						addSecurityDischargeEvent(eventsToFix, chargeTimestamp);
					}
					// Remember timestamp for potential later use
					chargeTimestamp = event.getTimestamp();
					break;

				case SHOCK:
				case SHOCK_CANCELED:
				case SECURITY_DISCHARGE:
					// Current CHARGE is correctly closed by a SHOCK, SHOCK_CANCELED or SECURITY_DISCHARGE
					chargeTimestamp = -1;
					break;

				default:
					break;
			}
		}

		// If file ends in an unclosed CHARGE event, we should also handle this case
		if (chargeTimestamp != -1) {
			addSecurityDischargeEvent(eventsToFix, chargeTimestamp);
		}
	}

	/**
	 * 0 means no pending press, so a button press at timestamp 0 is never tracked.
	 */
	private void fixAnalyseButtonEvents(final IMutableEventList eventsToFix) {
		// 5.	If the first event following an ANALYSIS_BUTTON_PRESSED event is not an
		//		ANALYSIS_START_EVENT event (i.e. another ANALYSIS_BUTTON_PRESSED)
		//		then an ANALYSIS_START event shall be added at the time of the first ANALYSIS_BUTTON_PRESSED.
		int lastButtonTime = 0;
		for (final Event event : eventsToFix.getAllEvents()) {

			switch (event.getEventType()) {
				case ANALYSIS_BUTTON:
					// Two presses in a row: the earlier press gets the ANALYSIS_START and the
					// later one becomes pending.
					if (lastButtonTime > 0) {
						addAnalysisStartEvent(eventsToFix, lastButtonTime);
					}
					// Remember timestamp of current button press for potential later use
					lastButtonTime = event.getTimestamp();
					break;

				case ANALYSIS_START:
					// Current ANALYSIS_BUTTON has been correctly closed -> remember to not add an
					// ANALSIS_START later on
					lastButtonTime = 0;
					break;

				case ANALYSIS_RESULT:
					// A result or interruption after a pending button press without ANALYSIS_START
					// means that the ANALYSIS_START is missing
				case ANALYSIS_INTERRUPTED:
					if (lastButtonTime > 0) {
						addAnalysisStartEvent(eventsToFix, lastButtonTime);
						lastButtonTime = 0;
					}
					break;

				default:
					break;
			}
		}

		// If file ends with a ANALYSIS_BUTTON, we should also handle this case
		if (lastButtonTime > 0) {
			addAnalysisStartEvent(eventsToFix, lastButtonTime);
		}
	}

	private void addAnalysisStartEvent(final IMutableEventList eventList, final int lastButtonTime) {
		LOG.debug("Added ANALYSIS_START event at time {}", lastButtonTime);
		eventList.add(new MarkerEvent(EEventType.ANALYSIS_START, lastButtonTime));
	}

	/**
	 * Only the most recent result or interruption before the next ANALYSIS_START sets the end
	 * time; a timestamp of 0 is treated as none.
	 */
	private void addMissingAnalysisEndEvents(IMutableEventList eventsToFix) {
		// 6.	An ANALYSIS_END is added at the time of the last ANALYSIS_RESULT or
		//		ANALYSIS_INTERRUPTED before the next ANALYSIS_START or the end of the list.
		int closingTime = 0;
		for (final Event event : eventsToFix.getAllEvents()) {

			switch (event.getEventType()) {
				case ANALYSIS_START:
					// If a result/interruption timestamp is pending,
					// then add an ANALYSIS_END event at that time
					if (closingTime > 0) {
						addAnalysisEnd(eventsToFix, closingTime);
						closingTime = 0;
					}
					break;

				case ANALYSIS_RESULT:
				case ANALYSIS_INTERRUPTED:
					// Remember result/interruption timestamp for potential later use
					closingTime = event.getTimestamp();
					break;

				default:
					break;
			}
		}

		// If we end with an unclosed analysis, we should also add an end event
		if (closingTime > 0) {
			addAnalysisEnd(eventsToFix, closingTime);
		}
	}

	private void addAnalysisEnd(IMutableEventList eventList, int closingTime) {
		LOG.debug("Added ANALYSIS_END event at time {}", closingTime);
		eventList.add(new MarkerEvent(EEventType.ANALYSIS_END, closingTime));
	}

	private void fixUnclosedAnalysisStartEvents(IMutableEventList eventsToFix) {
		// 7.	If an ANALYSIS_START follows an ANALYSIS_START without an ANALYSIS_END in between,
		//		an ANALYSIS_END is added at the time of the first START_CC or ELECTRODES_FAILURE_START
		//		after the open ANALYSIS_START, or otherwise at the time of the second ANALYSIS_START.
		//		An analysis cycle still open at the end is closed before the END_RECORD event.

		boolean isOpen = false;
		// Holds the first START_CC or ELECTRODES_FAILURE_START seen after the open ANALYSIS_START;
		// 0 means none was found yet.
		int closeTimeStamp = 0;
		Event endEvent = null;
		for (final Event event : eventsToFix.getAllEvents()) {

			switch (event.getEventType()) {
				case ELECTRODES_FAILURE_START:
				case START_CC:
					if (isOpen && closeTimeStamp == 0) {
						closeTimeStamp = event.getTimestamp();
					}
					break;

				case END_RECORD:
					endEvent = event;
					break;

				case ANALYSIS_START:
					// Unclosed analysis cycle encountered -> add an ANALYSIS_END event on: either the closing
					// ELECTRODE_FAILURE_START or START_CC time (if available) or at the current ANALYSIS_START time
					if (isOpen) {
						// Example: START at 10, START_CC at 15, START at 20 gives an END at 15;
						// without the START_CC the END would be at 20.
						MarkerEvent analysisEnd = new MarkerEvent(EEventType.ANALYSIS_END, closeTimeStamp == 0 ? event.getTimestamp() : closeTimeStamp);
						if (closeTimeStamp == 0) {
							// If no close timestamp was found, then add the ANALYSIS_END event before the current
							// ANALYSIS_START
							eventsToFix.remove(event);
							LOG.debug("Added ANALYSIS_END event at time {}", analysisEnd.getTimestamp());
							eventsToFix.add(analysisEnd);
							eventsToFix.add(event);
						} else {
							// Otherwise add it directly to keep the original ordering of the previous events
							LOG.debug("Added ANALYSIS_END event at time {}", analysisEnd.getTimestamp());
							eventsToFix.add(analysisEnd);
						}
						closeTimeStamp = 0;
					}
					// Set current new analysis cycle to be open
					isOpen = true;
					break;

				case ANALYSIS_END:
					// New cycle closed (if not already closed)
					closeTimeStamp = 0;
					isOpen = false;
					break;

				default:
					break;
			}
		}

		// A cycle left open with no END_RECORD stays open.
		if (isOpen && endEvent != null) {

			Event originalEndEvent = endEvent;
			// First remove original END_RECORD from list, then add ANALYSIS_END
			// and finally re-add the original END_RECORD so that it stays after ANALYSIS_END
			eventsToFix.remove(originalEndEvent);
			LOG.debug("Added ANALYSIS_END event at time {}", closeTimeStamp == 0 ? originalEndEvent.getTimestamp() : closeTimeStamp);
			eventsToFix.add(new MarkerEvent(EEventType.ANALYSIS_END,
											closeTimeStamp == 0 ? originalEndEvent.getTimestamp() : closeTimeStamp));

			// Re-add the original END_RECORD
			eventsToFix.add(originalEndEvent);
		}
	}

	/**
	 * Only the first NoFibrillation result inside an open cycle is kept, and it is dropped once
	 * the cycle is closed.
	 */
	private void fixNoFibrillationResultShockCancellations(final IMutableEventList eventsToFix) {
		// 8.	A "No Fibrillation" analysis result inside an open shock cycle gets a SHOCK_CANCELED
		//		(Rhythm_Changed) event at its time, unless the cycle is closed by a SHOCK,
		//		SHOCK_CANCELED or SECURITY_DISCHARGE first.
		boolean isOpen = false;
		Event lastResultEvent = null;
		for (final Event event : eventsToFix.getAllEvents()) {

			switch (event.getEventType()) {
				case CHARGE:
					// The next CHARGE while a result is pending means the earlier cycle was never
					// closed by a shock.
					if (isOpen && lastResultEvent != null) {
						// Add a cancellation event using timestamp from last result event
						// and then add the original result event after.
						// This ensures that the shock cancellation is correctly ordered
						eventsToFix.remove(lastResultEvent);
						eventsToFix.add(new ShockCanceledEvent(
							lastResultEvent.getTimestamp(),
							EShockCanceledState.Rhythm_Changed,
							(short) 0xFF
						));
						eventsToFix.add(lastResultEvent);
						lastResultEvent = null;
					}
					// Mark new shock cycle as open
					isOpen = true;
					break;

				case SHOCK:
				case SHOCK_CANCELED:
				case SECURITY_DISCHARGE:
					// Shock cycle closed -> forget a pending result
					lastResultEvent = null;
					isOpen = false;
					break;

				case ANALYSIS_RESULT:
					// This cast assumes every ANALYSIS_RESULT event is an AnalysisResultEvent; any
					// other class would throw ClassCastException here.
					AnalysisResultEvent resultEvent = (AnalysisResultEvent) event;
					if (resultEvent.getAnalysisResult() == EAnalysisResult.NoFibrillation) {
						if (isOpen && lastResultEvent == null) {
							lastResultEvent = event;
						}
					}
					break;

				default:
					break;
			}
		}

		// If a "No Fibrillation" result is still pending at the end, handle it here.
		if (lastResultEvent != null) {
			// Add a cancellation event using timestamp from last result event
			// and then add the original result event after.
			// This ensures that the shock cancellation is correctly ordered
			eventsToFix.remove(lastResultEvent);
			eventsToFix.add(new ShockCanceledEvent(
				lastResultEvent.getTimestamp(),
				EShockCanceledState.Rhythm_Changed,
				(short) 0xFF
			));
			eventsToFix.add(lastResultEvent);
		}
	}
}
