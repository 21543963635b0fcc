/*
 * Writes events into the binary event module of a file. writeStartTag opens the module, and each
 * later writeValue call picks a per-type writer from the event's EEventType. Unknown and custom
 * events use the inherited writeHeader with their own stored ids. Every other writer first calls
 * writeEventHeader with a payload size, then writes a 4-byte timestamp and its fields in a fixed
 * order. The size must equal the bytes written after the header, so any change to a writer's
 * fields must change its size to match. The primitive writes (writeInt, writeShort, writeBytes,
 * writeShortArray, writeSignalAsShort) are inherited from AbstractFileWriter and share its output,
 * so the order of calls is the byte order in the file.
 */
package ch.schiller.ecg.fileformat.sema.module.event;

import ch.schiller.ecg.data.event.CustomEvent;
import ch.schiller.ecg.data.event.EEventType;
import ch.schiller.ecg.data.event.Event;
import ch.schiller.ecg.data.event.StringEvent;
import ch.schiller.ecg.data.event.UnknownEvent;
import ch.schiller.ecg.fileformat.sema.entity.EItemType;
import ch.schiller.ecg.fileformat.sema.entity.EMetaDataTag;
import ch.schiller.ecg.fileformat.sema.entity.Item;
import ch.schiller.ecg.fileformat.sema.module.AbstractFileWriter;
import ch.schiller.ecg.fileformat.sema.module.EFileType;
import ch.schiller.ecg.pdms.model.event.AbortCriteriaEvent;
import ch.schiller.ecg.pdms.model.event.AlarmDeprecatedEvent;
import ch.schiller.ecg.pdms.model.event.ArrhythmiaEvent;
import ch.schiller.ecg.pdms.model.event.BorgEvent;
import ch.schiller.ecg.pdms.model.event.CalcMeasurementEvent;
import ch.schiller.ecg.pdms.model.event.CalibrationEvent;
import ch.schiller.ecg.pdms.model.event.DisplayedFilterEvent;
import ch.schiller.ecg.pdms.model.event.DisplayedLeadorderEvent;
import ch.schiller.ecg.pdms.model.event.EndRecordEvent;
import ch.schiller.ecg.pdms.model.event.EndSubrecordEvent;
import ch.schiller.ecg.pdms.model.event.ExternalDeviceTypeEvent;
import ch.schiller.ecg.pdms.model.event.LactateEvent;
import ch.schiller.ecg.pdms.model.event.NIBPEvent;
import ch.schiller.ecg.pdms.model.event.PacemakerConfigEvent;
import ch.schiller.ecg.pdms.model.event.PacerOperationStateEvent;
import ch.schiller.ecg.pdms.model.event.ReinterpretationEvent;
import ch.schiller.ecg.pdms.model.event.SmokingEvent;
import ch.schiller.ecg.pdms.model.event.StartRecordEvent;
import ch.schiller.ecg.pdms.model.event.SymptomEvent;
import ch.schiller.ecg.pdms.model.event.VitalAlarmEvent;
import ch.schiller.ecg.pdms.model.event.exercise.ExerciseRecordConfigEvent;
import ch.schiller.ecg.pdms.model.event.exercise.ExerciseReferenceEvent;
import ch.schiller.ecg.pdms.model.event.exercise.StartExerciseSubrecordEvent;
import ch.schiller.ecg.pdms.model.event.rescue.AdditionalParameterEvent;
import ch.schiller.ecg.pdms.model.event.rescue.AlarmDisabledEvent;
import ch.schiller.ecg.pdms.model.event.rescue.AlarmRejectedEvent;
import ch.schiller.ecg.pdms.model.event.rescue.AnalysisInterruptedEvent;
import ch.schiller.ecg.pdms.model.event.rescue.AnalysisResultEvent;
import ch.schiller.ecg.pdms.model.event.rescue.AsystoleEvent;
import ch.schiller.ecg.pdms.model.event.rescue.BatteryTestEvent;
import ch.schiller.ecg.pdms.model.event.rescue.CCDeprecatedEvent;
import ch.schiller.ecg.pdms.model.event.rescue.CCEvent;
import ch.schiller.ecg.pdms.model.event.rescue.ChargeEvent;
import ch.schiller.ecg.pdms.model.event.rescue.DefiElectrodeConnectedEvent;
import ch.schiller.ecg.pdms.model.event.rescue.DeviceInfoEvent;
import ch.schiller.ecg.pdms.model.event.rescue.EcgElectrodeSwitchDeprecatedEvent;
import ch.schiller.ecg.pdms.model.event.rescue.EcgLeadSwitchEvent;
import ch.schiller.ecg.pdms.model.event.rescue.ElectrodesConnectorDeprecatedEvent;
import ch.schiller.ecg.pdms.model.event.rescue.EndCCEvent;
import ch.schiller.ecg.pdms.model.event.rescue.ErrorEvent;
import ch.schiller.ecg.pdms.model.event.rescue.ImpedanceEvent;
import ch.schiller.ecg.pdms.model.event.rescue.MarkerEvent;
import ch.schiller.ecg.pdms.model.event.rescue.MotionEvent;
import ch.schiller.ecg.pdms.model.event.rescue.OperatingModeEvent;
import ch.schiller.ecg.pdms.model.event.rescue.SecurityDischargeEvent;
import ch.schiller.ecg.pdms.model.event.rescue.ShockCanceledEvent;
import ch.schiller.ecg.pdms.model.event.rescue.ShockEvent;
import ch.schiller.ecg.pdms.model.event.rescue.ShockInfoEvent;
import ch.schiller.ecg.pdms.model.event.rescue.TestResultEvent;
import ch.schiller.ecg.pdms.model.event.rescue.ThresholdOverflowEvent;
import ch.schiller.ecg.pdms.model.event.rescue.VFVTEvent;
import ch.schiller.ecg.pdms.model.event.saecg.SaRecordConfigEvent;
import ch.schiller.ecg.pdms.model.event.spirometry.SpirometryGuidelineEvent;
import ch.schiller.ecg.pdms.model.event.spirometry.SpirometryQualityGradeEvent;
import ch.schiller.ecg.pdms.model.event.spirometry.SpirometryRecordConfigEvent;
import ch.schiller.ecg.pdms.model.event.spirometry.StartSpirometrySubrecordEvent;

import java.io.IOException;

/**
 * Declares no fields of its own, so a writer keeps no per-event state. Each call appends straight
 * to the output held by the base class, and events appear in the file in the order writeValue is
 * called.
 */
public final class EventFileWriter extends AbstractFileWriter<Event> {

	/**
	 * Fixes the module type to EFileType.EVENT for the base class; the writer takes no other
	 * configuration.
	 */
	public EventFileWriter() {
		super(EFileType.EVENT);
	}

	@Override
	public void writeStartTag() throws IOException {
		// Passes a null value. If this item reaches writeComplex, the override below writes only
		// the header for this tag and never reads the value.
		writeItem(new Item(EMetaDataTag.STARTTAG_EVENT_DATA, null));
	}

	@Override
	protected void writeComplex(final EMetaDataTag tag, final Object value) throws IOException {
		// Special case: Event module does not contain a complex object.
		// In this case the following data is directly written after the event header
		if (tag == EMetaDataTag.STARTTAG_EVENT_DATA) {
			// Only the tag is passed on. The value, null when it comes from writeStartTag, is
			// dropped on this path.
			writeHeader(tag);
		} else {
			// Every other tag keeps the base-class handling, so only the event start tag gets a
			// bare header with no complex body.
			super.writeComplex(tag, value);
		}
	}

	/**
	 * Handles exactly one event per call and casts it to the class its EEventType implies. The
	 * cast runs before the writer is entered, so a type/class mismatch throws ClassCastException
	 * with nothing written. A null event throws NullPointerException at getEventType, also before
	 * any output.
	 */
	@Override
	public void writeValue(final Event event) throws IOException {
		switch (event.getEventType()) {

		case END_RECORD:
			writeEndRecordEvent((EndRecordEvent) event);
			break;

		case START_SUBRECORD:
			// START_SUBRECORD is shared by exercise and spirometry subrecords, which are told
			// apart by class here. An event of any other class matches neither branch and is
			// skipped with no output and no error.
			if (event instanceof StartExerciseSubrecordEvent) {
				writeStartExerciseSubrecordEvent((StartExerciseSubrecordEvent) event);
			} else if (event instanceof StartSpirometrySubrecordEvent) {
				writeStartSpirometrySubrecordEvent((StartSpirometrySubrecordEvent) event);
			}
			break;

		case DISPLAYED_LEADORDER:
			writeDisplayedLeadorderEvent((DisplayedLeadorderEvent) event);
			break;

		case DISPLAYED_FILTER:
			writeDisplayedFilterEvent((DisplayedFilterEvent) event);
			break;

		case CALCULATE_MEASUREMENTS:
			writeCalcMeasurementEvent((CalcMeasurementEvent) event);
			break;

		case END_SUBRECORD:
			writeEndSubrecordEvent((EndSubrecordEvent) event);
			break;

		case REINTERPRETATION:
			writeReinterpretEvent((ReinterpretationEvent) event);
			break;

		case REFERENCE:
			// Only exercise references have a layout. A REFERENCE event of another class is
			// skipped with no output.
			if (event instanceof ExerciseReferenceEvent) {
				writeExerciseReferenceEvent((ExerciseReferenceEvent) event);
			}
			break;

		// These six types carry only text and share writeStringEvent. The header id still comes
		// from each event's own type, so a reader can tell them apart, but the object must be a
		// StringEvent.
		case AUDIT:
		case MANUAL:
		case AED_MESSAGE:
		case DEFI_MESSAGE:
		case DSP_MESSAGE:
		case TECHNICAL_ALARM:
			writeStringEvent((StringEvent) event);
			break;

		// Manual and device blood-pressure readings share the NIBPEvent layout. Only the header id
		// distinguishes them.
		case MANUAL_NIBP:
		case DEVICE_NIBP:
			writeNIBPEvent((NIBPEvent) event);
			break;

		// The deprecated alarm types keep their own layout: trend file id, measurement, priority
		// and note, 10 bytes plus note. The current alarm types below use 14 bytes plus note and
		// carry a value and exponent in place of the trend file id.
		case VITAL_ALARM_LOW_TRIP_ON_DEPRECATED:
		case VITAL_ALARM_LOW_TRIP_OFF_DEPRECATED:
		case VITAL_ALARM_LOW_TRIP_MIN_DEPRECATED:
		case VITAL_ALARM_HIGH_TRIP_ON_DEPRECATED:
		case VITAL_ALARM_HIGH_TRIP_OFF_DEPRECATED:
		case VITAL_ALARM_HIGH_TRIP_MAX_DEPRECATED:
		case TECHNICAL_ALARM_DEPRECATED:
			writeAlarmDeprecatedEvent((AlarmDeprecatedEvent) event);
			break;

		case VITAL_ALARM_LOW_TRIP_ON:
		case VITAL_ALARM_LOW_TRIP_OFF:
		case VITAL_ALARM_LOW_TRIP_MIN:
		case VITAL_ALARM_HIGH_TRIP_ON:
		case VITAL_ALARM_HIGH_TRIP_OFF:
		case VITAL_ALARM_HIGH_TRIP_MAX:
			writeAlarmEvent((VitalAlarmEvent) event);
			break;

		case ARRHYTHMIA:
			writeArrhythmiaEvent((ArrhythmiaEvent) event);
			break;

		case START_RECORD:
			writeStartRecordingEvent((StartRecordEvent) event);
			break;

		case EXTERNAL_DEVICETYPE:
			writeExternalDeviceTypeEvent((ExternalDeviceTypeEvent) event);
			break;

		case EXERCISE_RECORD_CONFIG:
			writeExerciseRecordConfigEvent((ExerciseRecordConfigEvent) event);
			break;

		case SA_RECORD_CONFIG:
			writeSaRecordConfigEvent((SaRecordConfigEvent) event);
			break;

		case SPIROMETRY_RECORD_CONFIG:
			writeSpirometryRecordConfigEvent((SpirometryRecordConfigEvent) event);
			break;

		case SPIROMETRY_QUALITY_GRADE:
			writeSpirometryQualityGradeEvent((SpirometryQualityGradeEvent) event);
			break;

		case SPIROMETRY_GUIDELINE:
			writeSpirometryGuidelineEvent((SpirometryGuidelineEvent) event);
			break;

		case ABORT_CRITERIA:
			writeAbortCriteriaEvent((AbortCriteriaEvent) event);
			break;

		case LACTATE:
			writeLactateEvent((LactateEvent) event);
			break;

		case PACEMAKER_CONFIG:
			writePacemakerConfigEvent((PacemakerConfigEvent) event);
			break;

		case CALIBRATION:
			writeCalibrationEvent((CalibrationEvent) event);
			break;

		case SMOKING:
			writeSmokingEvent((SmokingEvent) event);
			break;

		case BORG:
			writeBorgEvent((BorgEvent) event);
			break;

		case SYMPTOM:
			writeSymptomEvent((SymptomEvent) event);
			break;

		// These types carry no data beyond the timestamp, so each one writes a 4-byte payload
		// through writeMarkerEvent. The event objects must be MarkerEvent instances.
		case BATTERY_LOW:
		case DEVICE_OFF:
		case DEVICE_ON:
		case CARD_INSERTION:
		case APNEA:
		case ANALYSIS_RECOMMENDED:
		case ANALYSIS_BUTTON:
		case ANALYSIS_START:
		case START_CC:
		case ELECTRODES_FAILURE_START:
		case ELECTRODES_FAILURE_END:
		case ANALYSIS_END:
		case CHARGE_END:
		case DEFI_ELECTRODE_DISCONNECTED:
		case START_CC_FEEDBACK:
		case START_CC_IMPEDANCE:
		case RESUSCITATION_START:
		case RESUSCITATION_END:
			writeMarkerEvent((MarkerEvent) event);
			break;

		// CC_DEPRECATED and CC use different classes and layouts. The current CC adds an advice
		// field, giving 12 payload bytes against 10.
		case CC_DEPRECATED:
			writeCCDeprecatedEvent((CCDeprecatedEvent) event);
			break;

		case BATTERY_TEST:
			writeBatteryTestEvent((BatteryTestEvent) event);
			break;

		case OPERATING_MODE:
			writeOperatingModeEvent((OperatingModeEvent) event);
			break;

		case ALARM_REJECTED:
			writeAlarmRejectedEvent((AlarmRejectedEvent) event);
			break;

		case ALARM_DISABLED:
			writeAlarmDisabledEvent((AlarmDisabledEvent) event);
			break;

		case ANALYSIS_RESULT:
			writeAnalysisResultEvent((AnalysisResultEvent) event);
			break;

		case CRITICAL_ERROR:
			writeErrorEvent((ErrorEvent) event);
			break;

		case DEVICE_INFOS:
			writeDeviceInfoEvent((DeviceInfoEvent) event);
			break;

		case CHARGE:
			writeChargeEvent((ChargeEvent) event);
			break;

		case SHOCK:
			writeShockEvent((ShockEvent) event);
			break;

		case SECURITY_DISCHARGE:
			writeSecurityDischargeEvent((SecurityDischargeEvent) event);
			break;

		case DEFIBRILLATOR_TEST:
			writeTestResultEvent((TestResultEvent) event);
			break;

		case ASYSTOLE:
			writeAsystoleEvent((AsystoleEvent) event);
			break;

		case MOTION:
			writeMotionEvent((MotionEvent) event);
			break;

		case VF_VT:
			writeVFVTEvent((VFVTEvent) event);
			break;

		case IMPEDANCE:
			writeImpedanceEvent((ImpedanceEvent) event);
			break;

		case ANALYSIS_INTERRUPTED:
			writeAnalysisInterruptedEvent((AnalysisInterruptedEvent) event);
			break;

		case ADDITIONAL_PARAMETER:
			writeAdditionalParameterEvent((AdditionalParameterEvent) event);
			break;

		case ECG_LEAD_SWITCH:
			writeEcgLeadSwitchEvent((EcgLeadSwitchEvent) event);
			break;

		case ECG_ELECTRODE_SWITCH_DEPRECATED:
			writeEcgElectrodeSwitchDeprecatedEvent((EcgElectrodeSwitchDeprecatedEvent) event);
			break;

		case ELECTRODES_CONNECTOR_DEPRECATED:
			writeElectrodesConnectorDeprecatedEvent((ElectrodesConnectorDeprecatedEvent) event);
			break;

		case THRESHOLD_OVERFLOW:
			writeThresholdOverflowEvent((ThresholdOverflowEvent) event);
			break;

		case SHOCK_CANCELED:
			writeShockCanceledEvent((ShockCanceledEvent) event);
			break;

		// END_CC, END_CC_FEEDBACK and END_CC_IMPEDANCE all take an EndCCEvent but write 6, 10 and
		// 8 payload bytes. The header id taken from the event type is what tells a reader which
		// layout follows.
		case END_CC:
			writeEndCCEvent((EndCCEvent) event);
			break;

		// Unknown and custom events are written from their stored raw data and ids rather than
		// from EEventType.
		case UNKNOWN:
			writeUnknownEvent((UnknownEvent) event);
			break;

		case CUSTOM:
			writeCustomEvent((CustomEvent) event);
			break;

		case CC:
			writeCCEvent((CCEvent) event);
			break;

		case SHOCK_INFO:
			writeShockInfoEvent((ShockInfoEvent) event);
			break;

		case DEFI_ELECTRODE_CONNECTED:
			writeDefiElectrodeConnectedEvent((DefiElectrodeConnectedEvent) event);
			break;

		case END_CC_FEEDBACK:
			writeEndCCEventFeedback((EndCCEvent) event);
			break;

		case END_CC_IMPEDANCE:
			writeEndCCEventImpedance((EndCCEvent) event);
			break;

		case PACER_OPERATION_STATE:
			writePacerOperationState((PacerOperationStateEvent) event);
			break;

		// Reached for any EEventType constant not listed above. The exception is thrown before any
		// byte of the event is written, so the output still ends right after the previous event.
		default:
			throw new UnsupportedOperationException("Unsupported event type: " + event.getEventType());
		}
	}

	/**
	 * Writes the 5-byte prefix shared by the typed events: a 2-byte id, a 2-byte size and a 1-byte
	 * COMPLEX marker. The size excludes these 5 bytes and must equal what the caller writes next,
	 * timestamp included; writeEndRecordEvent, for example, passes 4 for its single timestamp.
	 * Callers read their fields only after this returns, so an exception from a getter, such as a
	 * null enum, leaves a header and part of a payload in the output.
	 */
	private void writeEventHeader(final EEventType eventType, final int length) throws IOException {
		/* Header:
		 * eventId(uint16);
		 * eventSize(uint16);
		 * startTag(uint8);
		 */
		writeShort(eventType.getId());	// eventId
		// The size field is uint16 per the layout above, so a caller's computed length, including
		// any note or array bytes, has to stay within 0..65535.
		writeShort(length);

		// The type byte comes last in the prefix, so the timestamp each caller writes next follows
		// it directly.
		writeByte(EItemType.COMPLEX.getId());	// restart complex
	}

	private void writeStartRecordingEvent(final StartRecordEvent startRecordingEvent) throws IOException {
		/* Start recording:
		 * eventRecordingType(uint16);
		 * eventLeadConfiguration(uint16);
		 * eventPowerFilter(uint16);
		 * eventDateTime(utf8);
		 */
		writeEventHeader(startRecordingEvent.getEventType(), 24);
		// The fixed size 24 covers 4 timestamp bytes and three 2-byte ids (10 bytes), leaving 14
		// for the date-time string. The string's UTF-8 form has to be exactly 14 bytes for the
		// size to match the bytes written.
		writeInt(startRecordingEvent.getTimestamp());
		writeShort(startRecordingEvent.getRecordingType().getId());
		writeShort(startRecordingEvent.getLeadConfiguration().getId());
		writeShort(startRecordingEvent.getDisplayPowerlineFilter().getId());
		// The size counts only the string's bytes, with no length prefix. getBytes with a charset
		// name can throw UnsupportedEncodingException, which is an IOException and so is covered
		// by the throws clause.
		writeBytes(startRecordingEvent.getDateTimeString().getBytes("UTF8"));
	}

	private void writeStartExerciseSubrecordEvent(final StartExerciseSubrecordEvent startSubrecordEvent) throws IOException {
		/* Start exercise subrecord
		 * eventFileNumber(uint16);
		 * eventStepType(uint16);
		 */
		writeEventHeader(startSubrecordEvent.getEventType(), 8);
		// Payload 8 = 4 timestamp + 2 file number + 2 step type id.
		writeInt(startSubrecordEvent.getTimestamp());
		writeShort(startSubrecordEvent.getFileNumber());
		writeShort(startSubrecordEvent.getStepType().getId());
	}

	private void writeStartSpirometrySubrecordEvent(final StartSpirometrySubrecordEvent startSubrecordEvent) throws IOException {
		/* Start spirometry subrecord
		 * eventFileNumber(uint16);
		 * eventStepType(uint16);
		 */
		writeEventHeader(startSubrecordEvent.getEventType(), 8);
		// Both subrecord kinds carry the START_SUBRECORD id and the same 8-byte layout, so the
		// written header does not record which class produced them.
		writeInt(startSubrecordEvent.getTimestamp());
		writeShort(startSubrecordEvent.getFileNumber());
		writeShort(startSubrecordEvent.getStepType().getId());
	}

	private void writeDisplayedLeadorderEvent(final DisplayedLeadorderEvent displayedLeadorderEvent) throws IOException {
		/* Set displayed leadorder:
		 * eventLeadorderId(uint16);
		 */
		writeEventHeader(displayedLeadorderEvent.getEventType(), 6);
		// Payload 6 = 4 timestamp + 2 for the lead order id.
		writeInt(displayedLeadorderEvent.getTimestamp());
		writeShort(displayedLeadorderEvent.getLeadorderId());
	}

	private void writeDisplayedFilterEvent(final DisplayedFilterEvent displayedFilterEvent) throws IOException {
		/* Set displayed filter:
		 * eventFilterIds(short[]);
		 */
		writeEventHeader(displayedFilterEvent.getEventType(), 4 + displayedFilterEvent.getFilterIds().length * EItemType.SHORT_ARRAY.getLength());
		// Size is 4 for the timestamp plus one SHORT_ARRAY element length per filter id: three ids
		// give 4 + 3 × that length, and an empty array gives 4. The size has no term for an
		// element count. A null array throws at .length before the header is written.
		writeInt(displayedFilterEvent.getTimestamp());
		writeShortArray(displayedFilterEvent.getFilterIds());
	}

	private void writeCalcMeasurementEvent(final CalcMeasurementEvent calcMeasurementEvent) throws IOException {
		/* Calculate measurements:
		 * eventFileNumber(uint16);
		 */
		writeEventHeader(calcMeasurementEvent.getEventType(), 6);
		// Payload 6 = 4 timestamp + 2 file number.
		writeInt(calcMeasurementEvent.getTimestamp());
		writeShort(calcMeasurementEvent.getFileNumber());
	}

	private void writeEndSubrecordEvent(final EndSubrecordEvent endSubrecordEvent) throws IOException {
		/* End Subrecord:
		 * eventFileNumber(uint16);
		 */
		writeEventHeader(endSubrecordEvent.getEventType(), 6);
		// Same 6-byte layout as the calculate-measurements event; only the header id differs.
		writeInt(endSubrecordEvent.getTimestamp());
		writeShort(endSubrecordEvent.getFileNumber());
	}

	private void writeReinterpretEvent(final ReinterpretationEvent eventReinterpret) throws IOException {
		/* Reinterpret:
		 * eventFileNumber(uint16);
		 * eventDateTime(utf8);
		 */
		writeEventHeader(eventReinterpret.getEventType(), 20);
		// Payload 20 = 4 timestamp + 2 file number + 14 for the date-time string. As in the
		// start-record event, the string has to encode to exactly 14 UTF-8 bytes.
		writeInt(eventReinterpret.getTimestamp());
		writeShort(eventReinterpret.getFileNumber());
		writeBytes(eventReinterpret.getDateTimeString().getBytes("UTF8"));
	}

	private void writeExerciseReferenceEvent(final ExerciseReferenceEvent exerciseReferenceEvent) throws IOException {
		/* Exercise reference:
		 * eventFileNumber(uint16);
		 * eventReferenceType(uint16);
		 * eventDescription(utf8)
		 */
		final byte[] desc = exerciseReferenceEvent.getDescription() != null ? exerciseReferenceEvent.getDescription().getBytes("UTF8") : new byte[0];
		// The description is encoded before the header because its byte count feeds the size: 8
		// fixed bytes plus the description. A 5-character ASCII text gives 13; a null description
		// gives 8 with nothing appended.
		writeEventHeader(exerciseReferenceEvent.getEventType(), 8 + desc.length);
		writeInt(exerciseReferenceEvent.getTimestamp());
		writeShort(exerciseReferenceEvent.getFileNumber());
		writeShort(exerciseReferenceEvent.getReferenceType().getId());
		writeBytes(desc);
	}

	private void writeNIBPEvent(final NIBPEvent nibpEvent) throws IOException {
		/* NIBP:
		 * eventSystolic(uint32);
		 * eventMean(uint32);
		 * eventDiastolic(uint32);
		 * eventHeartrate(uint32);
		 * eventNote(utf8);
		 */
		final byte[] note = nibpEvent.getNote() != null ? nibpEvent.getNote().getBytes("UTF8") : new byte[0];
		// Payload 20 = 4 timestamp + four 4-byte readings. The note adds its UTF-8 byte count, not
		// its character count, so a one-character note "é" adds 2.
		writeEventHeader(nibpEvent.getEventType(), 20 + note.length);
		writeInt(nibpEvent.getTimestamp());
		writeInt(nibpEvent.getSystolic());
		writeInt(nibpEvent.getMean());
		writeInt(nibpEvent.getDiastolic());
		writeInt(nibpEvent.getHeartrate());
		writeBytes(note);
	}

	private void writeStringEvent(final StringEvent stringEvent) throws IOException {
		/* String Event:
		 * eventString(utf8);
		 * It is used for event types: Audit, Manual, AEDMessage, DEFIMessage, DSPMessage, TechnicalAlarm
		 */

		final byte[] desc = stringEvent.getValue().getBytes("UTF8");
		// Unlike the optional notes elsewhere, the value has no null fallback. A null value throws
		// NullPointerException during encoding, before the header, so nothing of the event is
		// written.
		writeEventHeader(stringEvent.getEventType(), 4 + desc.length);
		writeInt(stringEvent.getTimestamp());
		writeBytes(desc);
	}

	@Deprecated
	private void writeAlarmDeprecatedEvent(final AlarmDeprecatedEvent alarmEvent) throws IOException {
		@SuppressWarnings("deprecation")
		final byte[] note = alarmEvent.getNote() != null ? alarmEvent.getNote().getBytes("UTF8") : new byte[0];
		// Payload 10 = 4 timestamp + trend file id, measurement id and priority at 2 bytes each,
		// plus the note bytes. The count allots 2 bytes to writeSignalAsShort.
		writeEventHeader(alarmEvent.getEventType(), 10 + note.length);
		writeInt(alarmEvent.getTimestamp());
		writeShort(alarmEvent.getTrendFileId());
		writeSignalAsShort(alarmEvent.getMeasurementId());
		writeShort(alarmEvent.getPriority().getId());
		writeBytes(note);
	}

	private void writeAlarmEvent(final VitalAlarmEvent alarmEvent) throws IOException {
		/* Alarm:
		 * eventMessurementId(uint16);
		 * eventDataValue(uint32);
		 * eventDataExponent(uint16);
		 * eventPriority(uint16);
		 * eventNote(utf8);
		 */
		final byte[] note = alarmEvent.getNote() != null ? alarmEvent.getNote().getBytes("UTF8") : new byte[0];
		// Payload 14 = 4 timestamp + 2 measurement + 4 value + 2 exponent + 2 priority, plus the
		// note. The write order below must match this sum field by field.
		writeEventHeader(alarmEvent.getEventType(), 14 + note.length);
		writeInt(alarmEvent.getTimestamp());
		writeSignalAsShort(alarmEvent.getMeasurementId());
		writeInt(alarmEvent.getDataValue());
		writeShort(alarmEvent.getDataExponent());
		writeShort(alarmEvent.getPriority().getId());
		writeBytes(note);
	}

	private void writeArrhythmiaEvent(final ArrhythmiaEvent eventArrhythmia) throws IOException {
		/* Arrhythmia:
		 * eventArrhythmiaId(uint16);
		 * arrhythmiaNote(utf8);
		 */
		final byte[] note = eventArrhythmia.getNote() != null ? eventArrhythmia.getNote().getBytes("UTF8") : new byte[0];
		// Payload 6 + note: the timestamp and arrhythmia id, then the optional note, with a null
		// note written as zero bytes.
		writeEventHeader(eventArrhythmia.getEventType(), 6 + note.length);
		writeInt(eventArrhythmia.getTimestamp());
		writeShort(eventArrhythmia.getArrhythmiaId());
		writeBytes(note);
	}

	private void writeUnknownEvent(final UnknownEvent unknownEvent) throws IOException {
		/* Unknown Event:
		 * eventData(byte[]);
		 */
		final byte[] eventData = unknownEvent.getData();
		// Takes the event's own id and type id instead of writeEventHeader, so ids outside
		// EEventType are written back unchanged. The size is the data length plus 4 timestamp
		// bytes: 10 data bytes give 14. The cast to short keeps the low 16 bits, so the data has
		// to stay within 32763 bytes for the value to remain positive as a short.
		writeHeader(unknownEvent.getEventId(), (short) (eventData.length + 4), unknownEvent.getTypeId());
		writeInt(unknownEvent.getTimestamp());
		writeBytes(eventData);
	}

	private void writeCustomEvent(final CustomEvent customEvent) throws IOException {
		/* Custom Event:
		 * eventData(byte[]);
		 */
		final byte[] eventData = customEvent.getData();
		// Same raw layout as writeUnknownEvent. The stored bytes go back out unchanged after the
		// timestamp, and this writer never interprets them.
		writeHeader(customEvent.getEventId(), (short) (eventData.length + 4), customEvent.getTypeId());
		writeInt(customEvent.getTimestamp());
		writeBytes(eventData);
	}

	private void writeEndRecordEvent(final EndRecordEvent endRecordEvent) throws IOException {
		/* End recording:
		 * eventTimestamp(uint32);
		 */
		writeEventHeader(endRecordEvent.getEventType(), 4);
		// 4-byte payload; the timestamp is the only field.
		writeInt(endRecordEvent.getTimestamp());
	}

	private void writeMarkerEvent(final MarkerEvent markerEvent) throws IOException {
		/* Marker event:
		 * eventTimestamp(uint32);
		 */
		writeEventHeader(markerEvent.getEventType(), 4);
		// Shared by each marker type listed in writeValue. The header id alone distinguishes them.
		writeInt(markerEvent.getTimestamp());
	}

	private void writeCCDeprecatedEvent(final CCDeprecatedEvent cprEvent) throws IOException {
		/* CPR Event:
		 * eventTimestamp(uint32);
		 * eventCompressionRate(uint16);
		 * eventCompressionDepth(uint16);
		 * eventRecoil(uint16);
		 */
		writeEventHeader(cprEvent.getEventType(), 10);
		// Payload 10 = 4 timestamp + rate and depth as raw shorts + recoil as its enum id.
		writeInt(cprEvent.getTimestamp());
		writeShort(cprEvent.getCompressionRate());
		writeShort(cprEvent.getCompressionDepth());
		writeShort(cprEvent.getRecoil().getId());
	}

	private void writeBatteryTestEvent(final BatteryTestEvent batteryTestEvent) throws IOException {
		/* Battery Test
		 * eventTimestamp(uint32);
		 * eventBatteryTestResult(uint16);
		 */
		writeEventHeader(batteryTestEvent.getEventType(), 6);
		// Payload 6 = 4 timestamp + 2 for the test result's enum id.
		writeInt(batteryTestEvent.getTimestamp());
		writeShort(batteryTestEvent.getBatteryTestResult().getId());
	}

	private void writeOperatingModeEvent(final OperatingModeEvent operatingModeEvent) throws IOException {
		/* Operating mode
		 * eventTimestamp(uint32);
		 * eventState(uint16);
		 */
		writeEventHeader(operatingModeEvent.getEventType(), 6);
		// Payload 6; the state is written through its enum id.
		writeInt(operatingModeEvent.getTimestamp());
		writeShort(operatingModeEvent.getState().getId());
	}

	private void writeAlarmRejectedEvent(final AlarmRejectedEvent alarmRejectedEvent) throws IOException {
		/* Alarm rejected
		 * eventTimestamp(uint32);
		 * eventState(uint16);
		 */
		writeEventHeader(alarmRejectedEvent.getEventType(), 6);
		// Same 6-byte timestamp-plus-state layout as the operating-mode event, told apart by
		// header id.
		writeInt(alarmRejectedEvent.getTimestamp());
		writeShort(alarmRejectedEvent.getState().getId());
	}

	private void writeAlarmDisabledEvent(final AlarmDisabledEvent alarmDisabledEvent) throws IOException {
		/* Alarm disabled
		 * eventTimestamp(uint32);
		 * eventState(uint16);
		 */
		writeEventHeader(alarmDisabledEvent.getEventType(), 6);
		// Payload 6 again: timestamp and state enum id.
		writeInt(alarmDisabledEvent.getTimestamp());
		writeShort(alarmDisabledEvent.getState().getId());
	}

	private void writeAnalysisResultEvent(final AnalysisResultEvent analysisResultEvent) throws IOException {
		/* Analysis result
		 * eventTimestamp(uint32);
		 * eventAnalysisResult(uint16);
		 */
		writeEventHeader(analysisResultEvent.getEventType(), 6);
		// Payload 6 = timestamp + analysis result enum id.
		writeInt(analysisResultEvent.getTimestamp());
		writeShort(analysisResultEvent.getAnalysisResult().getId());
	}

	private void writeErrorEvent(final ErrorEvent errorEvent) throws IOException {
		/* Error Event:
		 * eventType(uint16);
		 * eventCode(uint16);
		 */
		writeEventHeader(errorEvent.getEventType(), 8);
		// Payload 8 = timestamp + error type id + error code. Both come from the nested error
		// object, so a null getError() throws after the header and timestamp are already written.
		writeInt(errorEvent.getTimestamp());
		writeShort(errorEvent.getError().getType().getId());
		writeShort(errorEvent.getError().getCode());
	}

	private void writeDeviceInfoEvent(final DeviceInfoEvent deviceInfoEvent) throws IOException {
		/* Device Info Event:
		 * eventTimestamp(uint32);
		 * eventAutoTestResult(uint16);
		 * eventDeviAlarm(uint16);
		 * eventBatteryLevel(uint16);
		 * eventHostVersionMajor(uint16);
		 * eventHostVersionMinor(uint16);
		 * eventLanguage(uint16);
		 */
		writeEventHeader(deviceInfoEvent.getEventType(), 16);
		// Payload 16 = 4 timestamp + six 2-byte fields. Battery level and the host version numbers
		// go out as raw shorts; the rest go out as enum ids.
		writeInt(deviceInfoEvent.getTimestamp());
		writeShort(deviceInfoEvent.getAutoTestResult().getId());
		writeShort(deviceInfoEvent.getDeviAlarm().getId());
		writeShort(deviceInfoEvent.getBatteryLevel());
		writeShort(deviceInfoEvent.getHostVersionMajor());
		writeShort(deviceInfoEvent.getHostVersionMinor());
		writeShort(deviceInfoEvent.getLanguage().getId());
	}

	private void writeChargeEvent(final ChargeEvent chargeEvent) throws IOException {
		/* Charge Event:
		 * eventTimestamp(uint32);
		 * eventEnergy(uint16);
		 */
		writeEventHeader(chargeEvent.getEventType(), 6);
		// Payload 6 = timestamp + energy as a raw short.
		writeInt(chargeEvent.getTimestamp());
		writeShort(chargeEvent.getEnergy());
	}

	private void writeShockEvent(final ShockEvent shockEvent) throws IOException {
		/* Shock Event:
		 * eventTimestamp(uint32);
		 * eventEnergy(uint16);
		 * eventCurrent(uint16);
		 * eventElectrodeType(uint16);
		 * eventShockType(uint16);
		 * eventImpedance(uint16);
		 * eventShockIndex(uint16);
		 */
		writeEventHeader(shockEvent.getEventType(), 16);
		// Payload 16 = 4 + six shorts: energy, current, electrode type id, shock type id,
		// impedance, shock index.
		writeInt(shockEvent.getTimestamp());
		writeShort(shockEvent.getEnergy());
		writeShort(shockEvent.getCurrent());
		writeShort(shockEvent.getElectrodeType().getId());
		writeShort(shockEvent.getShockType().getId());
		writeShort(shockEvent.getImpedance());
		writeShort(shockEvent.getShockIndex());
	}

	private void writeSecurityDischargeEvent(final SecurityDischargeEvent securityDischargeEvent) throws IOException {
		/* security discharge Event:
		 * eventTimestamp(uint32);
		 * eventCause(uint16);
		 */
		writeEventHeader(securityDischargeEvent.getEventType(), 6);
		// Payload 6 = timestamp + cause enum id.
		writeInt(securityDischargeEvent.getTimestamp());
		writeShort(securityDischargeEvent.getCause().getId());
	}

	private void writeTestResultEvent(final TestResultEvent testResultEvent) throws IOException {
		/* Test Result Event:
		 * eventTimestamp(uint32);
		 * eventEnergyExpected(uint16);
		 * eventEnergyActual(uint16);
		 * eventCurrent(uint16);
		 * eventTestResult(uint16);
		 */
		writeEventHeader(testResultEvent.getEventType(), 12);
		// Payload 12 = 4 + expected energy, actual energy, current and result id.
		writeInt(testResultEvent.getTimestamp());
		writeShort(testResultEvent.getEnergyExpected());
		writeShort(testResultEvent.getEnergyActual());
		writeShort(testResultEvent.getCurrent());
		writeShort(testResultEvent.getTestResult().getId());
	}

	private void writeAsystoleEvent(final AsystoleEvent asystoleEvent) throws IOException {
		/* Asystole Event:
		 * eventTimestamp(uint32);
		 * eventHeartrate(uint16);
		 * eventLimitHigh(uint16);
		 * eventLimitLow(uint16);
		 */
		writeEventHeader(asystoleEvent.getEventType(), 10);
		// Payload 10 = 4 + heart rate and the two limits. The high limit is written before the low
		// one, while writeThresholdOverflowEvent writes low before high.
		writeInt(asystoleEvent.getTimestamp());
		writeShort(asystoleEvent.getHeartrate());
		writeShort(asystoleEvent.getLimitHigh());
		writeShort(asystoleEvent.getLimitLow());
	}

	private void writeMotionEvent(final MotionEvent motionEvent) throws IOException {
		/* Motion Event:
		 * eventTimestamp(uint32);
		 * eventStatus(uint16);
		 * eventSource(uint16);
		 */
		writeEventHeader(motionEvent.getEventType(), 8);
		// Payload 8 = 4 + status id + source id, in that order.
		writeInt(motionEvent.getTimestamp());
		writeShort(motionEvent.getStatus().getId());
		writeShort(motionEvent.getSource().getId());
	}

	private void writeVFVTEvent(final VFVTEvent vfvtEvent) throws IOException {
		/* VF/VT Event:
		 * eventTimestamp(uint32);
		 * eventHeartrate(uint16);
		 */
		writeEventHeader(vfvtEvent.getEventType(), 6);
		// Payload 6 = timestamp + heart rate.
		writeInt(vfvtEvent.getTimestamp());
		writeShort(vfvtEvent.getHeartrate());
	}

	private void writeAnalysisInterruptedEvent(final AnalysisInterruptedEvent analysisInterruptedEvent) throws IOException {
		/* Analysis Interrupted Event:
		 * eventTimestamp(uint32);
		 * eventImpedance(uint16);
		 */
		writeEventHeader(analysisInterruptedEvent.getEventType(), 6);
		// Payload 6 = timestamp + impedance as a raw short.
		writeInt(analysisInterruptedEvent.getTimestamp());
		writeShort(analysisInterruptedEvent.getImpedance());
	}

	private void writeAdditionalParameterEvent(final AdditionalParameterEvent additionalParameterEvent) throws IOException {
		/* Additional Parameter Event:
		 * eventTimestamp(uint32);
		 * eventState(uint16);
		 * eventType(uint16);
		 */
		writeEventHeader(additionalParameterEvent.getEventType(), 8);
		// Payload 8 = 4 + state id + type id. getType is a field of the event and is separate from
		// getEventType, which supplies the header id.
		writeInt(additionalParameterEvent.getTimestamp());
		writeShort(additionalParameterEvent.getState().getId());
		writeShort(additionalParameterEvent.getType().getId());
	}

	private void writeEcgLeadSwitchEvent(final EcgLeadSwitchEvent ecgLeadSwitchEvent) throws IOException {
		/* ECG lead switch event:
		 * eventTimestamp(uint32);
		 * eventLead(uint16);
		 */
		writeEventHeader(ecgLeadSwitchEvent.getEventType(), 6);
		// Payload 6 = timestamp + lead enum id.
		writeInt(ecgLeadSwitchEvent.getTimestamp());
		writeShort(ecgLeadSwitchEvent.getLead().getId());
	}

	private void writeEcgElectrodeSwitchDeprecatedEvent(final EcgElectrodeSwitchDeprecatedEvent ecgElectrodeSwitchEvent) throws IOException {
		/* ECG electrode event:
		 * eventTimestamp(uint32);
		 * eventElectrodeType(uint16);
		 */
		writeEventHeader(ecgElectrodeSwitchEvent.getEventType(), 6);
		// Payload 6 = timestamp + electrode type enum id.
		writeInt(ecgElectrodeSwitchEvent.getTimestamp());
		writeShort(ecgElectrodeSwitchEvent.getElectrodeType().getId());
	}

	private void writeElectrodesConnectorDeprecatedEvent(final ElectrodesConnectorDeprecatedEvent electrodesConnectorEvent) throws IOException {
		/* Electrodes connector Event:
		 * eventTimestamp(uint32);
		 * eventElectrodeState(uint16);
		 * eventElectrodeType(uint16);
		 */
		writeEventHeader(electrodesConnectorEvent.getEventType(), 8);
		writeInt(electrodesConnectorEvent.getTimestamp());
		// The electrode state goes out as a raw short and the electrode type as an enum id;
		// payload 8 = 4 + 2 + 2.
		writeShort(electrodesConnectorEvent.getElectrodeState());
		writeShort(electrodesConnectorEvent.getElectrodeType().getId());
	}

	private void writeThresholdOverflowEvent(final ThresholdOverflowEvent thresholdOverflowEvent) throws IOException {
		/* Threshold Overflow Event:
		 * eventTimestamp(uint32);
		 * eventParameter(uint16);
		 * eventValue(uint16);
		 * eventLimitLow(uint16);
		 * eventLimitHigh(uint16);
		 */
		writeEventHeader(thresholdOverflowEvent.getEventType(), 12);
		// Payload 12 = 4 + parameter id + value + low limit + high limit.
		writeInt(thresholdOverflowEvent.getTimestamp());
		writeShort(thresholdOverflowEvent.getParameter().getId());
		writeShort(thresholdOverflowEvent.getValue());
		writeShort(thresholdOverflowEvent.getLimitLow());
		writeShort(thresholdOverflowEvent.getLimitHigh());
	}

	private void writeImpedanceEvent(final ImpedanceEvent impedanceEvent) throws IOException {
		/* Impedance Event:
		 * eventTimestamp(uint32);
		 * eventImpedanceState(uint16);
		 * eventImpedance(uint16);
		 */
		writeEventHeader(impedanceEvent.getEventType(), 8);
		// Payload 8 = 4 + impedance state id + impedance value.
		writeInt(impedanceEvent.getTimestamp());
		writeShort(impedanceEvent.getImpedanceState().getId());
		writeShort(impedanceEvent.getImpedance());
	}

	private void writeShockCanceledEvent(final ShockCanceledEvent shockCanceledEvent) throws IOException {
		/* Shock Canceled Event:
		 * eventTimestamp(uint32);
		 * eventCanceledState(uint16);
		 * eventImpedance(uint16);
		 */
		writeEventHeader(shockCanceledEvent.getEventType(), 8);
		// Payload 8 = 4 + canceled state id + impedance.
		writeInt(shockCanceledEvent.getTimestamp());
		writeShort(shockCanceledEvent.getCanceledState().getId());
		writeShort(shockCanceledEvent.getImpedance());
	}

	private void writeEndCCEvent(final EndCCEvent endCCEvent) throws IOException {
		/* End CC Event:
		 * eventTimestamp(uint32);
		 * eventCCRate(uint16);
		 */
		writeEventHeader(endCCEvent.getEventType(), 6);
		// The 6-byte layout for plain END_CC. The feedback and impedance variants of the same
		// class add compression counts after the rate.
		writeInt(endCCEvent.getTimestamp());
		writeShort(endCCEvent.getCCRate());
	}

	private void writeExternalDeviceTypeEvent(final ExternalDeviceTypeEvent externalDeviceTypeEvent) throws IOException {
		/* External device type
		 * eventTimestamp(uint32); Timestamp
		 * eventType(uint16); External device type
		 * eventCommunicationTypeId(uint16);
		 * eventName(utf8); Type name as string
		 */
		final byte[] note = externalDeviceTypeEvent.getName() != null ? externalDeviceTypeEvent.getName().getBytes("UTF8") : new byte[0];
		// Payload 8 + name bytes: timestamp, device type id, communication type id, then the
		// optional name.
		writeEventHeader(externalDeviceTypeEvent.getEventType(), 8 + note.length);
		writeInt(externalDeviceTypeEvent.getTimestamp());
		writeShort(externalDeviceTypeEvent.getExternalDeviceType().getId());
		writeShort(externalDeviceTypeEvent.getCommunicationTypeId());
		writeBytes(note);
	}

	private void writeExerciseRecordConfigEvent(final ExerciseRecordConfigEvent exerciseRecordConfigEvent) throws IOException {
		/* Exercise Record Configuration Event:
		 * eventTimestamp(uint32);
		 * eventLastJPoint(uint16);
		 * eventExerciseType(uint16);
		 * eventProtocol(utf8);
		 */
		final byte[] note = exerciseRecordConfigEvent.getProtocol() != null ? exerciseRecordConfigEvent.getProtocol().getBytes("UTF8") : new byte[0];
		// Payload 8 + protocol bytes. A null protocol writes only the 8 fixed bytes.
		writeEventHeader(exerciseRecordConfigEvent.getEventType(), 8 + note.length);
		writeInt(exerciseRecordConfigEvent.getTimestamp());
		writeShort(exerciseRecordConfigEvent.getLastJPoint());
		writeShort(exerciseRecordConfigEvent.getExerciseType().getId());
		writeBytes(note);
	}

	// Event::SaRecordConfigEvent
	// Creation: creation of a SA record
	private void writeSaRecordConfigEvent(final SaRecordConfigEvent saRecordConfigEvent) throws IOException {
		// Payload 8 = 4 timestamp + master lead + polarity. These two are written with getValue,
		// not getId.
		writeEventHeader(saRecordConfigEvent.getEventType(), 8);
		writeInt(saRecordConfigEvent.getTimestamp());
		// Master Lead
		writeShort(saRecordConfigEvent.getMasterlead().getValue());
		// Polarity
		writeShort(saRecordConfigEvent.getPolarity().getValue());
	}

	private void writeSpirometryRecordConfigEvent(final SpirometryRecordConfigEvent spirometryRecordConfigEvent) throws IOException {
		/* Spirometry Record Configuration Event:
		 * eventTimestamp(uint32);
		 * eventNormal(uint16);
		 * eventStandard(uint16);
		 * eventEthnicCorrection(uint16);
		*/
		writeEventHeader(spirometryRecordConfigEvent.getEventType(), 10);
		// Payload 10 = 4 + normal id + standard id + ethnic correction, the last as a raw short.
		writeInt(spirometryRecordConfigEvent.getTimestamp());
		writeShort(spirometryRecordConfigEvent.getNormal().getId());
		writeShort(spirometryRecordConfigEvent.getStandard().getId());
		writeShort(spirometryRecordConfigEvent.getEthnicCorrection());
	}

	private void writeSpirometryQualityGradeEvent(final SpirometryQualityGradeEvent spirometryQualityGradeEvent) throws IOException {
		/* Spirometry quality grade Event:
		 * eventTimestamp(uint32);
		 * eventStepType(uint16);
		 * eventQualityGrade(uint16);
		*/
		writeEventHeader(spirometryQualityGradeEvent.getEventType(), 8);
		// Payload 8 = 4 + step type id + quality grade id.
		writeInt(spirometryQualityGradeEvent.getTimestamp());
		writeShort(spirometryQualityGradeEvent.getStepType().getId());
		writeShort(spirometryQualityGradeEvent.getQualityGrade().getId());
	}

	private void writeSpirometryGuidelineEvent(final SpirometryGuidelineEvent spirometryGuidelineEvent) throws IOException {
		/* Spirometry guideline Event:
		 * eventTimestamp(uint32);
		 * eventGuideline(uint16);
		*/
		writeEventHeader(spirometryGuidelineEvent.getEventType(), 6);
		// Payload 6 = timestamp + guideline enum id.
		writeInt(spirometryGuidelineEvent.getTimestamp());
		writeShort(spirometryGuidelineEvent.getGuideline().getId());
	}

	private void writeCalibrationEvent(final CalibrationEvent calibrationEvent) throws IOException {
		/* Calibration Event:
		 * eventTimestamp(uint32);
		 * calibrationDateTime(utf8);
		 * calibrationRelHumidity = calibrationRelHumidity(uint16);
		 * calibrationTemperature = calibrationTemperature(uint16);
		 * calibrationAltitude = calibrationAltitude(uint16);
		 * calibrationAbsPressure = calibrationAbsPressure(uint16);
		 * calibrationAcceptedDeviation = calibrationAcceptedDeviation(uint16);
		 */
		writeEventHeader(calibrationEvent.getEventType(), 28);
		// Payload 28 = 4 timestamp + 14 for the date-time string + five 2-byte readings. Here the
		// string sits between the timestamp and the readings, so the readings begin 14 bytes after
		// the timestamp only when the string encodes to exactly 14 UTF-8 bytes.
		writeInt(calibrationEvent.getTimestamp());
		writeBytes(calibrationEvent.getDateTimeString().getBytes("UTF8"));
		writeShort(calibrationEvent.getCalibrationRelHumidity());
		writeShort(calibrationEvent.getCalibrationTemperature());
		writeShort(calibrationEvent.getCalibrationAltitude());
		writeShort(calibrationEvent.getCalibrationAbsPressure());
		writeShort(calibrationEvent.getCalibrationAcceptedDeviation());
	}

	private void writeSmokingEvent(final SmokingEvent smokingEvent) throws IOException {
		/* Smoking Event:
		 * eventTimestamp(uint32);
		 * smokingHistory = smokingHistory(uint16);
		 * smokingYears = smokingYears(uint16);
		 * cigarettesPerDay = cigarettesPerDay(uint16);
		 */
		writeEventHeader(smokingEvent.getEventType(), 10);
		// Payload 10 = 4 + history, years and cigarettes per day, all raw shorts.
		writeInt(smokingEvent.getTimestamp());
		writeShort(smokingEvent.getSmokingHistory());
		writeShort(smokingEvent.getSmokingYears());
		writeShort(smokingEvent.getCigarettesPerDay());
	}

	private void writeAbortCriteriaEvent(final AbortCriteriaEvent abortCriteriaEvent) throws IOException {
		/* Abort Criteria Event:
		 * eventTimestamp(uint32);
		 * eventAbortCriteriaCount(uint16);
		 * eventAbortCriteria(short[]);
		 * eventDescription(utf8);
		 */
		final byte[] note = abortCriteriaEvent.getDescription() != null ? abortCriteriaEvent.getDescription().getBytes("UTF8") : new byte[0];
		// Size = 6 (timestamp and count) + count × SHORT_ARRAY element length + description bytes.
		// The count term comes from getCriteriaCount while the array written is getCriteriaIds, so
		// the two have to agree for the size to match. For example, count 2 with no description
		// gives 6 + 2 × the element length.
		writeEventHeader(abortCriteriaEvent.getEventType(), 6 + abortCriteriaEvent.getCriteriaCount() * EItemType.SHORT_ARRAY.getLength() + note.length);
		writeInt(abortCriteriaEvent.getTimestamp());
		// The count is written before the ids. The displayed-filter event has no such count field.
		writeShort(abortCriteriaEvent.getCriteriaCount());
		writeShortArray(abortCriteriaEvent.getCriteriaIds());
		writeBytes(note);
	}

	private void writeLactateEvent(final LactateEvent lactateEvent) throws IOException {
		/* Lactate Event:
		 * eventTimestamp(uint32);
		 * eventLactateMeasurement(uint16);
		 * eventDescription(utf8);
		 */
		final byte[] note = lactateEvent.getDescription() != null ? lactateEvent.getDescription().getBytes("UTF8") : new byte[0];
		// Payload 6 + description bytes: timestamp, lactate measurement, optional description.
		writeEventHeader(lactateEvent.getEventType(), 6 + note.length);
		writeInt(lactateEvent.getTimestamp());
		writeShort(lactateEvent.getLactateMeasurement());
		writeBytes(note);
	}

	private void writePacemakerConfigEvent(final PacemakerConfigEvent pacemakerConfigEvent) throws IOException {
		/* PacemakerConfigEvent Event:
		 * eventTimestamp(int32);
		 * eventLeadSelection(uint16);
		 */
		writeEventHeader(EEventType.PACEMAKER_CONFIG, 6);
		// The header id is the constant PACEMAKER_CONFIG rather than the event's type. writeValue
		// reaches this only for that type, so the bytes are the same. The lead selection is
		// written by its index; payload 6 = 4 + 2.
		writeInt(pacemakerConfigEvent.getTimestamp());
		writeShort(pacemakerConfigEvent.getLeadSelection().getIndex());
	}

	private void writeBorgEvent(final BorgEvent borgEvent) throws IOException {
		/* Borg Event:
		 * eventTimestamp(int32);
		 * eventBorgLevel(uint16);
		 * eventDescription(utf8);
		 */
		final byte[] note = borgEvent.getDescription() != null ? borgEvent.getDescription().getBytes("UTF8") : new byte[0];
		// Payload 6 + description bytes: timestamp, Borg level, optional description.
		writeEventHeader(borgEvent.getEventType(), 6 + note.length);
		writeInt(borgEvent.getTimestamp());
		writeShort(borgEvent.getBorgLevel());
		writeBytes(note);
	}

	private void writeSymptomEvent(final SymptomEvent symptomEvent) throws IOException {
		/* Symptom Event:
		 * eventTimestamp(int32);
		 * eventSymptomType(uint16);
		 * eventLevelOfIntensity(uint16);
		 * eventDescription(utf8);
		 */
		final byte[] description = symptomEvent.getDescription() != null ? symptomEvent.getDescription().getBytes("UTF8") : new byte[0];
		// Payload 8 + description bytes: timestamp, symptom type id, intensity level, optional
		// description.
		writeEventHeader(symptomEvent.getEventType(), 8 + description.length);
		writeInt(symptomEvent.getTimestamp());
		writeShort(symptomEvent.getSymptomType().getId());
		writeShort(symptomEvent.getLevelOfIntensity());
		writeBytes(description);
	}

	private void writeCCEvent(final CCEvent event) throws IOException {
		/* CC Event:
		 * eventTimestamp(int32);
		 * eventCompressionRate(uint16);
		 * eventCompressionDepth(uint16);
		 * eventRecoil(uint16);
		 * eventAdvice(uint16);
		 */
		writeEventHeader(event.getEventType(), 12);
		// Payload 12 = 4 + rate, depth, recoil id, advice id. The advice field is what the
		// deprecated CC layout lacks.
		writeInt(event.getTimestamp());
		writeShort(event.getCompressionRate());
		writeShort(event.getCompressionDepth());
		writeShort(event.getRecoil().getId());
		writeShort(event.getAdvice().getId());
	}

	private void writeShockInfoEvent(final ShockInfoEvent shockInfoEvent) throws IOException {
		/* Shock Info Event:
		 * eventTimestamp(int32);
		 * eventEnergy(uint16);
		 * eventCurrent(uint16);
		 * eventShockType(uint16);
		 * eventImpedance(uint16);
		 * eventShockIndex(uint16);
		 * eventSelectedEnergy(uint16);
		 */
		writeEventHeader(shockInfoEvent.getEventType(), 16);
		// Payload 16 = 4 + six shorts. Compared with writeShockEvent, the electrode type is
		// dropped and the selected energy is added at the end.
		writeInt(shockInfoEvent.getTimestamp());
		writeShort(shockInfoEvent.getEnergy());
		writeShort(shockInfoEvent.getCurrent());
		writeShort(shockInfoEvent.getShockType().getId());
		writeShort(shockInfoEvent.getImpedance());
		writeShort(shockInfoEvent.getShockIndex());
		writeShort(shockInfoEvent.getSelectedEnergy());
	}

	// Defi Electrode Connected Event
	private void writeDefiElectrodeConnectedEvent(final DefiElectrodeConnectedEvent event) throws IOException {
		/* Defi Electrode Connected Event:
		 * eventTimestamp(int32);
		 * eventElectrode(uint16);
		 */
		writeEventHeader(event.getEventType(), 6);
		// Payload 6 = timestamp + electrode type enum id.
		writeInt(event.getTimestamp());
		writeShort(event.getElectrodeType().getId());
	}

	// EndCCEvent with Feedback
	private void writeEndCCEventFeedback(final EndCCEvent event) throws IOException {
		/* End CC Feedback Event:
		 * eventTimestamp(int32);
		 * eventCCRate(uint16);
		 * eventCompressions(uint16);
		 * eventGoodCompressions(uint16);
		 */
		writeEventHeader(event.getEventType(), 10);
		// Payload 10 = 4 + CC rate + compressions + good compressions.
		writeInt(event.getTimestamp());
		writeShort(event.getCCRate());
		writeShort(event.getCompressions());
		writeShort(event.getGoodCompressions());
	}

	// EndCCEvent with Impedance
	private void writeEndCCEventImpedance(final EndCCEvent event) throws IOException {
		/* End CC Impedance Event:
		 * eventTimestamp(int32);
		 * eventCCRate(uint16);
		 * eventCompressions(uint16);
		 */
		writeEventHeader(event.getEventType(), 8);
		// Payload 8 = 4 + CC rate + compressions; this variant does not write the
		// good-compressions count.
		writeInt(event.getTimestamp());
		writeShort(event.getCCRate());
		writeShort(event.getCompressions());
	}

	// Pacer Operation State event
	private void writePacerOperationState(final PacerOperationStateEvent event) throws IOException {
		/* Pacer Operation State Event:
		 * eventTimestamp(uint32);
		 * eventPacerOperationState(uint16);
		 * eventCurrent(uint16);
		 * eventFrequency(uint16);
		 */
		writeEventHeader(event.getEventType(), 10);
		// Payload 10 = 4 + operation state id + current + frequency.
		writeInt(event.getTimestamp());
		writeShort(event.getPacerOperationState().getId());
		writeShort(event.getCurrent());
		writeShort(event.getFrequency());
	}

}
