/*
 * Turns the binary records of an event file into Event objects, one per readValue call.
 * readMetaData first collects metadata items into tagMap and stops right after the event-data
 * start tag, so the stream is left at the first event record. Each record is a short event id, a
 * short payload length and a one-byte item type that must be COMPLEX, followed by a payload. The
 * payload's layout is picked from the event type, and every handler reads an int timestamp first.
 * The recordingType given to the constructor decides which classes subrecord and reference events
 * become. A fixed or minimum payload length that is not met raises FileFormatException before any
 * payload field is read.
 */
package ch.schiller.ecg.fileformat.sema.module.event;

import ch.schiller.ecg.ELeadConfiguration;
import ch.schiller.ecg.data.ISignal;
import ch.schiller.ecg.data.event.CustomEvent;
import ch.schiller.ecg.data.event.EEventType;
import ch.schiller.ecg.data.event.Event;
import ch.schiller.ecg.data.event.StringEvent;
import ch.schiller.ecg.data.event.UnknownEvent;
import ch.schiller.ecg.data.sample.meta.EPowerlineFilter;
import ch.schiller.ecg.fileformat.sema.entity.EItemType;
import ch.schiller.ecg.fileformat.sema.entity.EMetaDataTag;
import ch.schiller.ecg.fileformat.sema.entity.Item;
import ch.schiller.ecg.fileformat.sema.module.AbstractFileReader;
import ch.schiller.ecg.fileformat.sema.module.EFileType;
import ch.schiller.ecg.fileformat.spi.FileFormatException;
import ch.schiller.ecg.pdms.model.EExerciseReferenceType;
import ch.schiller.ecg.pdms.model.EExerciseStepType;
import ch.schiller.ecg.pdms.model.EExerciseType;
import ch.schiller.ecg.pdms.model.EExternalDeviceType;
import ch.schiller.ecg.pdms.model.ERecordingType;
import ch.schiller.ecg.pdms.model.ESpirometryStepType;
import ch.schiller.ecg.pdms.model.event.AbortCriteriaEvent;
import ch.schiller.ecg.pdms.model.event.AlarmDeprecatedEvent;
import ch.schiller.ecg.pdms.model.event.ArrhythmiaEvent;
import ch.schiller.ecg.pdms.model.event.BorgEvent;
import ch.schiller.ecg.pdms.model.event.CalcMeasurementEvent;
import ch.schiller.ecg.pdms.model.event.CalibrationEvent;
import ch.schiller.ecg.pdms.model.event.DisplayedFilterEvent;
import ch.schiller.ecg.pdms.model.event.DisplayedLeadorderEvent;
import ch.schiller.ecg.pdms.model.event.EAlarmEventPriority;
import ch.schiller.ecg.pdms.model.event.EPacerOperationState;
import ch.schiller.ecg.pdms.model.event.ESymptomType;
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
import ch.schiller.ecg.pdms.model.event.StartSubrecordEvent;
import ch.schiller.ecg.pdms.model.event.SymptomEvent;
import ch.schiller.ecg.pdms.model.event.VitalAlarmEvent;
import ch.schiller.ecg.pdms.model.event.exercise.ExerciseRecordConfigEvent;
import ch.schiller.ecg.pdms.model.event.exercise.ExerciseReferenceEvent;
import ch.schiller.ecg.pdms.model.event.exercise.StartExerciseSubrecordEvent;
import ch.schiller.ecg.pdms.model.event.monitoring.StartMonitoringSubrecordEvent;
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
import ch.schiller.ecg.pdms.model.event.rescue.enums.EAdditionalParameterState;
import ch.schiller.ecg.pdms.model.event.rescue.enums.EAdditionalParameterType;
import ch.schiller.ecg.pdms.model.event.rescue.enums.EAlarmDisabled;
import ch.schiller.ecg.pdms.model.event.rescue.enums.EAlarmRejected;
import ch.schiller.ecg.pdms.model.event.rescue.enums.EAnalysisResult;
import ch.schiller.ecg.pdms.model.event.rescue.enums.EAutoTestResult;
import ch.schiller.ecg.pdms.model.event.rescue.enums.EBatteryLevel;
import ch.schiller.ecg.pdms.model.event.rescue.enums.ECCAdvice;
import ch.schiller.ecg.pdms.model.event.rescue.enums.ECCRecoil;
import ch.schiller.ecg.pdms.model.event.rescue.enums.ECriticalError;
import ch.schiller.ecg.pdms.model.event.rescue.enums.EDefibrillatorLanguage;
import ch.schiller.ecg.pdms.model.event.rescue.enums.EDeviceAlarm;
import ch.schiller.ecg.pdms.model.event.rescue.enums.EDischargeCause;
import ch.schiller.ecg.pdms.model.event.rescue.enums.EEcgLead;
import ch.schiller.ecg.pdms.model.event.rescue.enums.EElectrodeType;
import ch.schiller.ecg.pdms.model.event.rescue.enums.EErrorType;
import ch.schiller.ecg.pdms.model.event.rescue.enums.EImpedanceState;
import ch.schiller.ecg.pdms.model.event.rescue.enums.EMotionSource;
import ch.schiller.ecg.pdms.model.event.rescue.enums.EMotionStatus;
import ch.schiller.ecg.pdms.model.event.rescue.enums.EOperatingModeState;
import ch.schiller.ecg.pdms.model.event.rescue.enums.EShockCanceledState;
import ch.schiller.ecg.pdms.model.event.rescue.enums.EShockType;
import ch.schiller.ecg.pdms.model.event.rescue.enums.ETestResult;
import ch.schiller.ecg.pdms.model.event.rescue.enums.EThresholdOverflowParameter;
import ch.schiller.ecg.pdms.model.event.saecg.ESaMasterlead;
import ch.schiller.ecg.pdms.model.event.saecg.ESaPolarity;
import ch.schiller.ecg.pdms.model.event.saecg.SaRecordConfigEvent;
import ch.schiller.ecg.pdms.model.event.spirometry.ESpirometryGuideline;
import ch.schiller.ecg.pdms.model.event.spirometry.ESpirometryNormals;
import ch.schiller.ecg.pdms.model.event.spirometry.ESpirometryQualityGrade;
import ch.schiller.ecg.pdms.model.event.spirometry.ESpirometryStandard;
import ch.schiller.ecg.pdms.model.event.spirometry.SpirometryGuidelineEvent;
import ch.schiller.ecg.pdms.model.event.spirometry.SpirometryQualityGradeEvent;
import ch.schiller.ecg.pdms.model.event.spirometry.SpirometryRecordConfigEvent;
import ch.schiller.ecg.pdms.model.event.spirometry.StartSpirometrySubrecordEvent;

import java.io.IOException;
import java.nio.file.Path;

/**
 * Reader for sema event files.
 */
public final class EventFileReader extends AbstractFileReader<Event> {

	/** the recording type of this event file */
	private final ERecordingType recordingType;

	/**
	 * The EVENT file type and entry path go to the base reader. recordingType is kept for
	 * readStartSubrecordEvent and readReferenceEvent, which choose or reject an event class by it.
	 */
	public EventFileReader(final Path entryName, final ERecordingType recordingType) {
		super(EFileType.EVENT, entryName);
		this.recordingType = recordingType;
	}

	/** reads meta data items up to and including the event data start tag */
	@Override
	protected void readMetaData() throws IOException {
		// Reads items until readItem returns null or the event-data start tag is seen. Everything
		// read before the tag, and the tag itself, lands in tagMap.
		for (Item item = readItem(); item != null; item = readItem()) {
			tagMap.add(item);
			// Stopping here matters because any further readItem call would parse event records as
			// metadata items and consume them before readValue sees them.
			if (item.getTag() == EMetaDataTag.STARTTAG_EVENT_DATA) {
				// consider starting tag to be part of the meta data
				break;
			}
		}
	}

	@Override
	protected Object readComplex(final EMetaDataTag tag, final short dataLength) throws IOException {
		// The event-data start tag has no value of its own: the events that follow are its
		// content. Returning null without touching the stream keeps those bytes for readValue
		// instead of letting the base reader consume dataLength bytes as a complex value.
		if (tag == EMetaDataTag.STARTTAG_EVENT_DATA) {
			return null;
		} else {
			return super.readComplex(tag, dataLength);
		}
	}


	@Override
	public Event readValue() throws IOException {
		// A null result tells the caller there are no more events. available() is the only end
		// test, so a new record is started whenever at least one byte is reported.
		if (inputStream.available() <= 0) {
			return null;
		}

		return readEvent();
	}

	private Event readEvent() throws IOException {
		// The header is read in a fixed order: id (short), payload length (short), then the type
		// byte. The dataLength passed on excludes these header bytes and counts only the payload.
		final short eventId = readShort();
		final short dataLength = readShort();

		// event type is COMPLEX by definition
		final byte type = readByte();
		// The type byte is checked but not used to choose a parser. Only custom and unknown events
		// keep it, so it can be stored in the raw event.
		if (EItemType.fromId(type) != EItemType.COMPLEX) {
			throw new FileFormatException("Event must be of type COMPLEX, but was " + EItemType.fromId(type));
		}

		// The id is mapped to an enum once, and all branches below use that enum. Constants
		// without a case of their own fall to the default branch and are kept as raw UnknownEvent
		// payloads.
		final EEventType eventType = EEventType.fromId(eventId);
		switch (eventType) {
			case END_RECORD:
				return readEndRecordEvent(dataLength);
			case START_SUBRECORD:
				return readStartSubrecordEvent(dataLength);
			case DISPLAYED_LEADORDER:
				return readDisplayedLeadorderEvent(dataLength);
			case DISPLAYED_FILTER:
				return readDisplayedFilterEvent(dataLength);
			case CALCULATE_MEASUREMENTS:
				return readCalcMeasurementEvent(dataLength);
			case END_SUBRECORD:
				return readEndSubrecordEvent(dataLength);
			case REINTERPRETATION:
				return readReinterpretationEvent(dataLength);
			case REFERENCE:
				return readReferenceEvent(dataLength);
			case REFERENCE_DEPRECATED:
				return readReferenceDeprecatedEvent(dataLength);

			// Several event types share one payload layout, so each such group is handled by one
			// method that gets the eventType and stamps it on the result.
			case AUDIT:
			case MANUAL:
			case AED_MESSAGE:
			case DEFI_MESSAGE:
			case DSP_MESSAGE:
			case TECHNICAL_ALARM:
				return readStringEvent(eventType, dataLength);
			case MANUAL_NIBP:
			case DEVICE_NIBP:
				return readNIBPEvent(eventType, dataLength);

			// The deprecated alarm ids use the older layout with a trend file id, read by
			// readAlarmDeprecatedEvent. The current ids below use readAlarmEvent's layout with a
			// value and exponent.
			case VITAL_ALARM_LOW_TRIP_ON_DEPRECATED:
			case VITAL_ALARM_LOW_TRIP_OFF_DEPRECATED:
			case VITAL_ALARM_LOW_TRIP_MIN_DEPRECATED:
			case VITAL_ALARM_HIGH_TRIP_ON_DEPRECATED:
			case VITAL_ALARM_HIGH_TRIP_OFF_DEPRECATED:
			case VITAL_ALARM_HIGH_TRIP_MAX_DEPRECATED:
			case TECHNICAL_ALARM_DEPRECATED:
				return readAlarmDeprecatedEvent(eventType, dataLength);

			case VITAL_ALARM_LOW_TRIP_ON:
			case VITAL_ALARM_LOW_TRIP_OFF:
			case VITAL_ALARM_LOW_TRIP_MIN:
			case VITAL_ALARM_HIGH_TRIP_ON:
			case VITAL_ALARM_HIGH_TRIP_OFF:
			case VITAL_ALARM_HIGH_TRIP_MAX:
				return readAlarmEvent(eventType, dataLength);

			case ARRHYTHMIA:
				return readArrhythmiaEvent(dataLength);
			case START_RECORD:
				return readStartRecordEvent(dataLength);
			case EXTERNAL_DEVICETYPE:
				return readExternalDeviceTypeEvent(dataLength);
			case EXERCISE_RECORD_CONFIG:
				return readExerciseRecordConfigEvent(dataLength);

			case SA_RECORD_CONFIG:
				return readSaRecordConfigEvent(dataLength);
			case SPIROMETRY_RECORD_CONFIG:
				return readSpirometryRecordConfigEvent(dataLength);
			case ABORT_CRITERIA:
				return readAbortCriteriaEvent(dataLength);
			case LACTATE:
				return readLactateEvent(dataLength);
			case PACEMAKER_CONFIG:
				// Unlike the other handlers, this one is not given dataLength and always consumes
				// 6 payload bytes.
				return readPacemakerConfigEvent();
			case CALIBRATION:
				return readCalibrationEvent(dataLength);
			case SPIROMETRY_QUALITY_GRADE:
				return readSpirometryQualityGradeEvent(dataLength);
			case SPIROMETRY_GUIDELINE:
				return readSpirometryGuidelineEvent(dataLength);
			case SMOKING:
				return readSmokingEvent(dataLength);
			case BORG:
				return readBorgEvent(dataLength);
			case SYMPTOM:
				return readSymptomEvent(dataLength);

			// These marker types carry only a timestamp, so one handler builds a MarkerEvent
			// tagged with the event type.
			case BATTERY_LOW:
			case DEVICE_OFF:
			case DEVICE_ON:
			case CARD_INSERTION:
			case APNEA:
			case ANALYSIS_RECOMMENDED:
			case ANALYSIS_BUTTON:
			case ANALYSIS_START:
			case ANALYSIS_END:
			case ELECTRODES_FAILURE_START:
			case ELECTRODES_FAILURE_END:
			case CHARGE_END:
			case START_CC:
			case DEFI_ELECTRODE_DISCONNECTED:
			case START_CC_FEEDBACK:
			case START_CC_IMPEDANCE:
			case RESUSCITATION_START:
			case RESUSCITATION_END:
				return readMarkerEvent(eventType);

			case CC_DEPRECATED:
				return readCCDeprecatedEvent(dataLength);
			case MOTION:
				return readMotionEvent(dataLength);

			case BATTERY_TEST:
				return readBatteryTestEvent(dataLength);
			case OPERATING_MODE:
				return readOperatingModeEvent(dataLength);
			case ALARM_REJECTED:
				return readAlarmRejectedEvent(dataLength);
			case ALARM_DISABLED:
				return readAlarmDisabledEvent(dataLength);
			case ANALYSIS_RESULT:
				return readAnalysisResultEvent(dataLength);
			case CRITICAL_ERROR:
				return readErrorEvent(dataLength);
			case DEVICE_INFOS_DEPRECATED:
				return readDeviceInfoDeprecatedEvent(dataLength);
			case DEVICE_INFOS:
				return readDeviceInfoEvent(dataLength);

			case CHARGE:
				return readChargeEvent(dataLength);
			case SHOCK:
				return readShockEvent(dataLength);
			case CC:
				return readCCEvent(dataLength);
			case SHOCK_INFO:
				return readShockInfoEvent(dataLength);
			case DEFI_ELECTRODE_CONNECTED:
				return readDefiElectrodeConnectedEvent(dataLength);
			case END_CC_FEEDBACK:
				return readCCEndFeedbackEvent(dataLength);
			case END_CC_IMPEDANCE:
				return readCCEndImpedanceEvent(dataLength);
			case SECURITY_DISCHARGE:
				return readSecurityDischargeEvent(dataLength);
			case DEFIBRILLATOR_TEST:
				return readTestResultEvent(dataLength);
			case ASYSTOLE:
				return readAsystoleEvent(dataLength);
			case VF_VT:
				return readVFVTEvent(dataLength);
			case SHOCK_CANCELED:
				return readShockCancelledEvent(dataLength);
			case IMPEDANCE:
				return readImpedanceEvent(dataLength);
			case ANALYSIS_INTERRUPTED:
				return readAnalysisInterruptedEvent(dataLength);

			case ADDITIONAL_PARAMETER:
				return readAdditionalParameterEvent(dataLength);
			case ECG_LEAD_SWITCH:
				return readEcgLeadSwitchEvent(dataLength);
			case ECG_ELECTRODE_SWITCH_DEPRECATED:
				return readEcgElectrodeSwitchDeprecatedEvent(dataLength);
			case ELECTRODES_CONNECTOR_DEPRECATED:
				return readElectrodesConnectorDeprecatedEvent(dataLength);
			case THRESHOLD_OVERFLOW:
				return readThresholdOverflowEvent(dataLength);
			case END_CC:
				return readEndCprEvent(dataLength);
			case PACER_OPERATION_STATE:
				return readPacerOperationState(dataLength);

			// Custom and unknown events keep the original id and type byte along with the raw
			// payload, so nothing is lost for types this reader does not parse.
			case CUSTOM:
				return readCustomEvent(eventId, type, dataLength);
			default:
				return readUnknownEvent(eventId, type, dataLength);
		}
	}

	private ReinterpretationEvent readReinterpretationEvent(final short dataLength) throws IOException {
		// The 20-byte layout is timestamp (4) + file reference (2) + date-time string (14).
		if (dataLength != 20) {
			throw new FileFormatException("Invalid ReinterpretationEvent data length: " + dataLength);
		}

		final int timestamp = readInt();
		// Besides the length, this event type is also checked against a sentinel timestamp, so a
		// record with a different timestamp is rejected even though its length fits.
		if (timestamp != Integer.MAX_VALUE) {
			// reinterpretation events must carry the timestamp 0x7FFFFFFF
			throw new FileFormatException("Invalid reinterpretation timestamp: 0x" + Integer.toHexString(timestamp));
		}

		final short fileReference = readShort();
		// The date-time is a fixed 14-byte string field; it is read after the file reference,
		// matching the order the length check assumes.
		final String dateTime = readString(14);

		return new ReinterpretationEvent(dateTime, fileReference);
	}

	private ExerciseReferenceEvent readReferenceEvent(final short dataLength) throws IOException {
		// The 8-byte minimum covers timestamp (4), file reference (2) and reference type (2).
		// Anything beyond that is the description, e.g. dataLength 20 leaves a 12-byte
		// description.
		if (dataLength < 8) {
			throw new FileFormatException("Invalid ExerciseReferenceEvent data length: " + dataLength);
		}

		final int timestamp = readInt();
		final short fileReference = readShort();
		final short referenceTypeId = readShort();
		final String desc = readString(dataLength - 8);

		// All payload fields are read before the recording type is checked. So when this throws,
		// the whole record has already been consumed.
		switch (recordingType) {
			case ExerciseECG:
			case ErgoSpirometry:
				return new ExerciseReferenceEvent(timestamp, fileReference, EExerciseReferenceType.fromId(referenceTypeId), desc);
			default:
				throw new FileFormatException("Reference event not allowed for recording type " + recordingType);
		}
	}

	@Deprecated
	private ExerciseReferenceEvent readReferenceDeprecatedEvent(final short dataLength) throws IOException {
		// The older layout has no reference type short, so the fixed part is 6 bytes and the type
		// is always set to PreStressReference. For example, dataLength 10 gives a 4-byte
		// description.
		if (dataLength < 6) {
			throw new FileFormatException("Invalid ExerciseReferenceEvent data length: " + dataLength);
		}

		final int timestamp = readInt();
		final short fileReference = readShort();
		final String desc = readString(dataLength - 6);
		return new ExerciseReferenceEvent(timestamp, fileReference, EExerciseReferenceType.PreStressReference, desc);
	}

	private ArrhythmiaEvent readArrhythmiaEvent(final short dataLength) throws IOException {
		// The 6-byte minimum is timestamp (4) + arrhythmia id (2). The note takes whatever
		// remains, e.g. dataLength 6 gives a zero-length note.
		if (dataLength < 6) {
			throw new FileFormatException("Invalid ArrhythmiaEvent data length: " + dataLength);
		}

		final int timestamp = readInt();
		final short arrhythmiaId = readShort();
		final String note = readString(dataLength - 6);
		return new ArrhythmiaEvent(timestamp, arrhythmiaId, note);
	}

	private EndRecordEvent readEndRecordEvent(final short dataLength) throws IOException {
		// The payload is the timestamp alone, so exactly 4 bytes are accepted.
		if (dataLength != 4) {
			throw new FileFormatException("Invalid EndRecordEvent data length: " + dataLength);
		}

		final int timestamp = readInt();
		return new EndRecordEvent(timestamp);
	}

	private StartRecordEvent readStartRecordEvent(final short dataLength) throws IOException {
		// The 24 bytes are timestamp (4), recording type, lead configuration and powerline filter
		// (2 each), then a 14-byte date-time string.
		if (dataLength != 24) {
			throw new FileFormatException("Invalid StartRecordEvent data length: " + dataLength);
		}

		final int timestamp = readInt();
		// This recording type comes from the record itself. It is separate from the recordingType
		// field, which is what drives subrecord and reference decoding.
		final ERecordingType recType = ERecordingType.fromId(readShort());
		final ELeadConfiguration leadConfig = ELeadConfiguration.fromId(readShort());
		final EPowerlineFilter filter = EPowerlineFilter.fromId(readShort());
		final String dateTime = readString(14);

		return new StartRecordEvent(timestamp, dateTime, recType, leadConfig, filter);
	}

	private StartSubrecordEvent readStartSubrecordEvent(final short dataLength) throws IOException {
		// Exactly 8 bytes: timestamp (4) + file reference (2) + step type id (2).
		if (dataLength != 8) {
			throw new FileFormatException("Invalid StartSubrecordEvent data length: " + dataLength);
		}

		final int timestamp = readInt();
		final short fileReference = readShort();
		// The step type id is always read, even for Monitoring, which ignores it. That keeps the
		// stream aligned for the next record.
		final short stepTypeId = readShort();

		// The same payload becomes an exercise, monitoring or spirometry subrecord event depending
		// on recordingType. Exercise and spirometry interpret the step id with different enums,
		// and any other recording type is rejected.
		switch (recordingType) {
			case ExerciseECG:
			case ErgoSpirometry:
				return new StartExerciseSubrecordEvent(timestamp, fileReference, EExerciseStepType.fromId(stepTypeId));
			case Monitoring:
				return new StartMonitoringSubrecordEvent(timestamp, fileReference);
			case Spirometry:
				return new StartSpirometrySubrecordEvent(timestamp, fileReference, ESpirometryStepType.fromId(stepTypeId));
			default:
				throw new FileFormatException("StartSubRecord event not allowed for recording type " + recordingType);
		}
	}

	private DisplayedLeadorderEvent readDisplayedLeadorderEvent(final short dataLength) throws IOException {
		// Exactly 6 bytes: timestamp (4) + lead order id (2).
		if (dataLength != 6) {
			throw new FileFormatException("Invalid DisplayedLeadorderEvent data length: " + dataLength);
		}

		final int timestamp = readInt();
		final short leadorderId = readShort();
		return new DisplayedLeadorderEvent(timestamp, leadorderId);
	}

	private DisplayedFilterEvent readDisplayedFilterEvent(final short dataLength) throws IOException {
		// Only the timestamp is mandatory; the rest is a list of filter ids whose count follows
		// from the length.
		if (dataLength < 4) {
			throw new FileFormatException("Invalid DisplayedFilterEvent data length: " + dataLength);
		}

		final int timestamp = readInt();
		// readShortArray takes a byte count, as readAbortCriteriaEvent's count times element
		// length shows. For example, dataLength 10 passes 6 bytes, which is three ids if each
		// short takes 2 bytes. A length of exactly 4 passes zero.
		final short[] filterIds = readShortArray(dataLength - 4);
		return new DisplayedFilterEvent(timestamp, filterIds);
	}

	private EndSubrecordEvent readEndSubrecordEvent(final short dataLength) throws IOException {
		// Exactly 6 bytes: timestamp (4) + the file reference (2) of the subrecord being closed.
		if (dataLength != 6) {
			throw new FileFormatException("Invalid EndSubrecordEvent data length: " + dataLength);
		}

		final int timestamp = readInt();
		final short fileReference = readShort();
		return new EndSubrecordEvent(timestamp, fileReference);
	}

	private CalcMeasurementEvent readCalcMeasurementEvent(final short dataLength) throws IOException {
		// Same 6-byte layout as the end-subrecord event: timestamp plus a file reference.
		if (dataLength != 6) {
			throw new FileFormatException("Invalid CalcMeasurementEvent data length: " + dataLength);
		}

		final int timestamp = readInt();
		final short fileReference = readShort();
		return new CalcMeasurementEvent(timestamp, fileReference);
	}

	private StringEvent readStringEvent(final EEventType eventType, final short dataLength) throws IOException {
		// The text is everything after the 4-byte timestamp. For example, dataLength 12 leaves 8
		// bytes of string.
		if (dataLength < 4) {
			throw new FileFormatException("Invalid StringEvent data length: " + dataLength);
		}

		final int timestamp = readInt();
		String value = readString(dataLength - 4);
		// readString can yield null, which the code guards against here. An empty string is stored
		// instead, so consumers of StringEvent get a non-null value.
		return new StringEvent(eventType, timestamp, value == null ? "" : value);
	}

	private NIBPEvent readNIBPEvent(final EEventType eventType, final short dataLength) throws IOException {
		// The 20-byte minimum is five ints: timestamp, systolic, mean, diastolic and heart rate.
		// For example, dataLength 26 leaves a 6-byte note.
		if (dataLength < 20) {
			throw new FileFormatException("Invalid NIBPEvent data length: " + dataLength);
		}

		final int timestamp = readInt();
		// Field order matters here: mean is read between systolic and diastolic, and the
		// constructor receives them in that same order.
		final int systolicBP = readInt();
		final int mean = readInt();
		final int diastolicBP = readInt();
		final int heartrate = readInt();

		final String note = readString(dataLength - 20);
		return new NIBPEvent(eventType, timestamp, systolicBP, mean, diastolicBP, heartrate, note);
	}

	@Deprecated
	private AlarmDeprecatedEvent readAlarmDeprecatedEvent(final EEventType eventType, final short dataLength) throws IOException {
		// The 10-byte fixed part is timestamp (4), trend file id (2), signal and priority (2). So
		// the note length dataLength - 10 holds only if readSignal consumes two bytes.
		if (dataLength < 10) {
			throw new FileFormatException("Invalid AlarmDeprecatedEvent data length: " + dataLength);
		}

		final int timestamp = readInt();
		final short trendFileId = readShort();
		final ISignal measurementId = readSignal();
		final EAlarmEventPriority priority = EAlarmEventPriority.fromId(readShort());
		final String note = readString(dataLength - 10);
		return new AlarmDeprecatedEvent(eventType, timestamp, trendFileId, measurementId, priority, note);
	}

	private VitalAlarmEvent readAlarmEvent(final EEventType eventType, final short dataLength) throws IOException {
		// The 14-byte fixed part is timestamp (4), signal, value (4), exponent (2) and priority
		// (2). As in the deprecated layout, the note length dataLength - 14 relies on readSignal
		// taking two bytes.
		if (dataLength < 14) {
			throw new FileFormatException("Invalid VitalAlarmEvent data length: " + dataLength);
		}

		final int timestamp = readInt();
		final ISignal measurementId = readSignal();
		// The measured value is kept as an int mantissa plus a separate short exponent. The two
		// are passed through without being combined.
		final int dataValue = readInt();
		final short dataExponent = readShort();
		final EAlarmEventPriority priority = EAlarmEventPriority.fromId(readShort());
		final String note = readString(dataLength - 14);
		return new VitalAlarmEvent(eventType, timestamp, measurementId, dataValue, dataExponent, priority, note);
	}

	private UnknownEvent readUnknownEvent(final short eventId, final byte type, final short dataLength) throws IOException {
		// No length check is made; the bytes after the 4-byte timestamp are copied verbatim. For
		// example, dataLength 12 reads 8 raw bytes.
		final int timestamp = readInt();
		final byte[] data = new byte[dataLength - 4];
		// readFully fills the whole array, so the stream ends up exactly at the next record
		// header.
		inputStream.readFully(data);
		return new UnknownEvent(timestamp, eventId, type, data);
	}

	private CustomEvent readCustomEvent(final short eventId, final byte type, final short dataLength) throws IOException {
		// Same raw handling as unknown events. CUSTOM is recognised as a type, but its payload
		// layout is not interpreted here.
		final int timestamp = readInt();
		final byte[] data = new byte[dataLength - 4];
		inputStream.readFully(data);
		return new CustomEvent(timestamp, eventId, type, data);
	}

	private MarkerEvent readMarkerEvent(final EEventType eventType) throws IOException {
		// Only the timestamp is read; dataLength is not consulted, so the stream advances by
		// exactly 4 payload bytes whatever length the header declares.
		final int timestamp = readInt();
		return new MarkerEvent(eventType, timestamp);
	}

	private OperatingModeEvent readOperatingModeEvent(final short dataLength) throws IOException {
		// This and the following one-state events share one 6-byte layout: timestamp (4) + enum id
		// (2).
		if (dataLength != 6) {
			throw new FileFormatException("Invalid OperatingModeEvent data length: " + dataLength);
		}

		final int timestamp = readInt();
		final short state = readShort();
		return new OperatingModeEvent(timestamp, EOperatingModeState.fromId(state));
	}

	private AlarmRejectedEvent readAlarmRejectedEvent(final short dataLength) throws IOException {
		// Exactly 6 bytes: timestamp (4) + rejection state id (2), mapped through EAlarmRejected.
		if (dataLength != 6) {
			throw new FileFormatException("Invalid AlarmRejectedEvent data length: " + dataLength);
		}

		final int timestamp = readInt();
		final short state = readShort();
		return new AlarmRejectedEvent(timestamp, EAlarmRejected.fromId(state));
	}

	private AlarmDisabledEvent readAlarmDisabledEvent(final short dataLength) throws IOException {
		// Exactly 6 bytes: timestamp (4) + disabled state id (2), mapped through EAlarmDisabled.
		if (dataLength != 6) {
			throw new FileFormatException("Invalid AlarmDisabledEvent data length: " + dataLength);
		}

		final int timestamp = readInt();
		final short state = readShort();
		return new AlarmDisabledEvent(timestamp, EAlarmDisabled.fromId(state));
	}

	private AnalysisResultEvent readAnalysisResultEvent(final short dataLength) throws IOException {
		// Exactly 6 bytes: timestamp (4) + analysis result id (2).
		if (dataLength != 6) {
			throw new FileFormatException("Invalid AnalysisResultEvent data length: " + dataLength);
		}

		final int timestamp = readInt();
		final short resultId = readShort();
		return new AnalysisResultEvent(timestamp, EAnalysisResult.fromId(resultId));
	}

	private ErrorEvent readErrorEvent(final short dataLength) throws IOException {
		// Exactly 8 bytes: timestamp (4) + error type id (2) + error code (2).
		if (dataLength != 8) {
			throw new FileFormatException("Invalid ErrorEvent data length: " + dataLength);
		}

		final int timestamp = readInt();
		final short errorTypeId = readShort();
		final short errorCodeId = readShort();
		// The error code alone does not identify the error. ECriticalError is looked up from the
		// pair, with the type resolved first and the code looked up within it.
		return new ErrorEvent(timestamp, ECriticalError.fromId(EErrorType.fromId(errorTypeId), errorCodeId));
	}

	@Deprecated
	private DeviceInfoEvent readDeviceInfoDeprecatedEvent(final short dataLength) throws IOException {
		// This 12-byte layout is timestamp plus four shorts and has no host version fields, unlike
		// the 16-byte layout read by readDeviceInfoEvent.
		if (dataLength != 12) {
			throw new FileFormatException("Invalid DeviceInfoEvent data length: " + dataLength);
		}

		final int timestamp = readInt();
		final short resultId = readShort();
		final short alarmId = readShort();
		final short batteryLevel = readShort();
		final short languageId = readShort();
		// Both layouts build the same DeviceInfoEvent. Here -1 is passed for the major and minor
		// host version because this payload has no such fields.
		return new DeviceInfoEvent(timestamp, EAutoTestResult.fromId(resultId),
				EDeviceAlarm.fromId(alarmId), batteryLevel,
				(short) -1, (short) -1,
				EDefibrillatorLanguage.fromId(languageId));
	}

	private DeviceInfoEvent readDeviceInfoEvent(final short dataLength) throws IOException {
		// The 16 bytes are timestamp (4) + six shorts. The host version pair sits between battery
		// level and language, so the language id comes last.
		if (dataLength != 16) {
			throw new FileFormatException("Invalid DeviceInfoEvent data length: " + dataLength);
		}

		final int timestamp = readInt();
		final short resultId = readShort();
		final short alarmId = readShort();
		final short batteryLevel = readShort();
		final short hostVersionMajor = readShort();
		final short hostVersionMinor = readShort();
		final short languageId = readShort();
		return new DeviceInfoEvent(timestamp, EAutoTestResult.fromId(resultId),
				EDeviceAlarm.fromId(alarmId), batteryLevel,
				hostVersionMajor, hostVersionMinor,
				EDefibrillatorLanguage.fromId(languageId));
	}

	private ChargeEvent readChargeEvent(final short dataLength) throws IOException {
		// Exactly 6 bytes: timestamp (4) + energy (2).
		if (dataLength != 6) {
			throw new FileFormatException("Invalid ChargeEvent data length: " + dataLength);
		}

		final int timestamp = readInt();
		final short energy = readShort();
		return new ChargeEvent(timestamp, energy);
	}

	private ShockEvent readShockEvent(final short dataLength) throws IOException {
		// The 16 bytes are timestamp (4) + six shorts: energy, current, electrode type, shock
		// type, impedance and shock index, in that order.
		if (dataLength != 16) {
			throw new FileFormatException("Invalid ShockEvent data length: " + dataLength);
		}

		final int timestamp = readInt();
		final short energy = readShort();
		final short current = readShort();
		final short electrodeTypeId = readShort();
		final short shockTypeId = readShort();
		final short impedance = readShort();
		final short shockIndex = readShort();
		return new ShockEvent(timestamp, energy, current,
				EElectrodeType.fromId(electrodeTypeId), EShockType.fromId(shockTypeId),
				impedance, shockIndex);
	}

	private SecurityDischargeEvent readSecurityDischargeEvent(final short dataLength) throws IOException {
		// Exactly 6 bytes: timestamp (4) + discharge cause id (2).
		if (dataLength != 6) {
			throw new FileFormatException("Invalid SecurityDischargeEvent data length: " + dataLength);
		}

		final int timestamp = readInt();
		final short causeId = readShort();
		return new SecurityDischargeEvent(timestamp, EDischargeCause.fromId(causeId));
	}

	private TestResultEvent readTestResultEvent(final short dataLength) throws IOException {
		// The 12 bytes are timestamp (4) + expected energy, actual energy, current and test result
		// id (2 each).
		if (dataLength != 12) {
			throw new FileFormatException("Invalid TestResultEvent data length: " + dataLength);
		}

		final int timestamp = readInt();
		final short energyExpected = readShort();
		final short energyActual = readShort();
		final short current = readShort();
		final short testResultId = readShort();
		return new TestResultEvent(timestamp, energyExpected, energyActual, current, ETestResult.fromId(testResultId));
	}

	private AsystoleEvent readAsystoleEvent(final short dataLength) throws IOException {
		// The 10 bytes are timestamp (4) + heart rate, upper limit and lower limit (2 each). Note
		// that the upper limit comes before the lower one.
		if (dataLength != 10) {
			throw new FileFormatException("Invalid AsystoleEvent data length: " + dataLength);
		}

		final int timestamp = readInt();
		final short heartrate = readShort();
		final short limitHi = readShort();
		final short limitLo = readShort();
		return new AsystoleEvent(timestamp, heartrate, limitHi, limitLo);
	}

	private VFVTEvent readVFVTEvent(final short dataLength) throws IOException {
		// Exactly 6 bytes: timestamp (4) + heart rate (2).
		if (dataLength != 6) {
			throw new FileFormatException("Invalid VFVTEvent data length: " + dataLength);
		}

		final int timestamp = readInt();
		final short heartrate = readShort();
		return new VFVTEvent(timestamp, heartrate);
	}

	private AnalysisInterruptedEvent readAnalysisInterruptedEvent(final short dataLength) throws IOException {
		// Exactly 6 bytes: timestamp (4) + impedance (2).
		if (dataLength != 6) {
			throw new FileFormatException("Invalid AnalysisInterruptedEvent data length: " + dataLength);
		}

		final int timestamp = readInt();
		final short impedance = readShort();
		return new AnalysisInterruptedEvent(timestamp, impedance);
	}

	private AdditionalParameterEvent readAdditionalParameterEvent(final short dataLength) throws IOException {
		// Exactly 8 bytes: timestamp (4) + parameter state id (2) + parameter type id (2). The
		// state is read before the type.
		if (dataLength != 8) {
			throw new FileFormatException("Invalid AdditionalParameterEvent data length: " + dataLength);
		}

		final int timestamp = readInt();
		final short stateId = readShort();
		final short typeId = readShort();
		return new AdditionalParameterEvent(timestamp, EAdditionalParameterState.fromId(stateId), EAdditionalParameterType.fromId(typeId));
	}


	private EcgLeadSwitchEvent readEcgLeadSwitchEvent(final short dataLength) throws IOException {
		// Exactly 6 bytes: timestamp (4) + lead id (2), mapped through EEcgLead.
		if (dataLength != 6) {
			throw new FileFormatException("Invalid EcgLeadSwitchEvent data length: " + dataLength);
		}

		final int timestamp = readInt();
		final short leadId = readShort();
		return new EcgLeadSwitchEvent(timestamp, EEcgLead.fromId(leadId));
	}

	private EcgElectrodeSwitchDeprecatedEvent readEcgElectrodeSwitchDeprecatedEvent(final short dataLength) throws IOException {
		// Exactly 6 bytes: timestamp (4) + electrode type id (2).
		if (dataLength != 6) {
			throw new FileFormatException("Invalid EcgElectrodeSwitchEvent data length: " + dataLength);
		}

		final int timestamp = readInt();
		final short electrodeTypeId = readShort();
		return new EcgElectrodeSwitchDeprecatedEvent(timestamp, EElectrodeType.fromId(electrodeTypeId));
	}

	private ElectrodesConnectorDeprecatedEvent readElectrodesConnectorDeprecatedEvent(final short dataLength) throws IOException {
		// Exactly 8 bytes. The state is kept as a raw short, while the following short is mapped
		// to an electrode type.
		if (dataLength != 8) {
			throw new FileFormatException("Invalid ElectrodesConnectorDeprecatedEvent data length: " + dataLength);
		}

		final int timestamp = readInt();
		final short stateId = readShort();
		final short typeId = readShort();
		return new ElectrodesConnectorDeprecatedEvent(timestamp, stateId, EElectrodeType.fromId(typeId));
	}


	private ThresholdOverflowEvent readThresholdOverflowEvent(final short dataLength) throws IOException {
		// The 12 bytes are timestamp (4) + parameter id, value, low limit and high limit (2 each).
		if (dataLength != 12) {
			throw new FileFormatException("Invalid ThresholdOverflowEvent data length: " + dataLength);
		}

		final int timestamp = readInt();
		final short parameterId = readShort();
		final short value = readShort();
		final short limitLow = readShort();
		final short limitHigh = readShort();
		return new ThresholdOverflowEvent(timestamp, EThresholdOverflowParameter.fromId(parameterId), value, limitLow, limitHigh);
	}

	private EndCCEvent readEndCprEvent(final short dataLength) throws IOException {
		// The plain END_CC layout is 6 bytes, carrying only the compression rate after the
		// timestamp.
		if (dataLength != 6) {
			throw new FileFormatException("Invalid EndCCEvent data length: " + dataLength);
		}

		final int timestamp = readInt();
		final short ccRate = readShort();
		// END_CC, END_CC_FEEDBACK and END_CC_IMPEDANCE all produce EndCCEvent and differ only in
		// how many counters their payload carries. Here the compression count and good-compression
		// count are given as -1 because this payload holds neither.
		return new EndCCEvent(EEventType.END_CC, timestamp, ccRate, (short) -1, (short) -1);
	}

	private PacerOperationStateEvent readPacerOperationState(final short dataLength) throws IOException {
		// The 10 bytes are timestamp (4) + operation state, current and frequency (2 each).
		if (dataLength != 10) {
			throw new FileFormatException("Invalid PacerOperationStateEvent data length: " + dataLength);
		}

		final int timestamp = readInt();
		final short operationState = readShort();
		final short current = readShort();
		final short frequency = readShort();
		return new PacerOperationStateEvent(timestamp, EPacerOperationState.fromId(operationState), current, frequency);
	}

	private ShockCanceledEvent readShockCancelledEvent(final short dataLength) throws IOException {
		// Exactly 8 bytes: timestamp (4) + cancel state id (2) + a value (2) that is kept as a raw
		// short.
		if (dataLength != 8) {
			throw new FileFormatException("Invalid ShockCanceledEvent data length: " + dataLength);
		}

		final int timestamp = readInt();
		final short state = readShort();
		final short value = readShort();
		return new ShockCanceledEvent(timestamp, EShockCanceledState.fromId(state), value);
	}

	private ImpedanceEvent readImpedanceEvent(final short dataLength) throws IOException {
		// Exactly 8 bytes: timestamp (4) + impedance state id (2) + impedance value (2).
		if (dataLength != 8) {
			throw new FileFormatException("Invalid ImpedanceEvent data length: " + dataLength);
		}

		final int timestamp = readInt();
		final short stateId = readShort();
		final short value = readShort();
		return new ImpedanceEvent(timestamp, EImpedanceState.fromId(stateId), value);
	}

	private ExternalDeviceTypeEvent readExternalDeviceTypeEvent(final short dataLength) throws IOException {
		// No length check. The fixed part is 8 bytes (timestamp, device type, communication type),
		// and the name takes the remainder, e.g. dataLength 20 leaves a 12-byte name.
		final int timestamp = readInt();
		final short deviceTypeId = readShort();
		final EExternalDeviceType deviceType = EExternalDeviceType.fromId(deviceTypeId);
		// The communication type stays a raw short, while the device type before it is mapped to
		// EExternalDeviceType.
		final short communicationTypeId = readShort();
		final String name = readString(dataLength - 8);
		return new ExternalDeviceTypeEvent(timestamp, deviceType, communicationTypeId, name);
	}

	private ExerciseRecordConfigEvent readExerciseRecordConfigEvent(final short dataLength) throws IOException {
		// Same shape as the external device record: 8 fixed bytes (timestamp, last J point id,
		// exercise type), then the protocol string in the remaining dataLength - 8 bytes.
		final int timestamp = readInt();
		final short lastJPointId = readShort();
		final short exerciseTypeId = readShort();
		final EExerciseType exerciseType = EExerciseType.fromId(exerciseTypeId);
		final String protocol = readString(dataLength - 8);
		return new ExerciseRecordConfigEvent(timestamp, lastJPointId, exerciseType, protocol);
	}

	private SaRecordConfigEvent readSaRecordConfigEvent(final short dataLength) throws IOException {
		// Exactly 8 bytes: timestamp (4) + master lead id (2) + polarity id (2).
		if (dataLength != 8) {
			throw new FileFormatException("Invalid SaRecordConfigEvent data length: " + dataLength);
		}

		final int timestamp = readInt();
		final short masterleadId = readShort();
		final short polarityId = readShort();
		final ESaMasterlead masterlead = ESaMasterlead.fromId(masterleadId);
		final ESaPolarity polarity = ESaPolarity.fromId(polarityId);
		return new SaRecordConfigEvent(timestamp, masterlead, polarity);
	}

	private SpirometryRecordConfigEvent readSpirometryRecordConfigEvent(final short dataLength) throws IOException {
		// The 10 bytes are timestamp (4) + normals id, standard id and ethnic correction (2 each).
		// The correction is kept as a raw short.
		if (dataLength != 10) {
			throw new FileFormatException("Invalid SpirometryRecordConfigEvent data length: " + dataLength);
		}

		final int timestamp = readInt();
		final short normalId = readShort();
		final short standardId = readShort();
		final short ethnicCorrection = readShort();
		return new SpirometryRecordConfigEvent(timestamp, ESpirometryNormals.fromId(normalId), ESpirometryStandard.fromId(standardId), ethnicCorrection);
	}

	private CalibrationEvent readCalibrationEvent(final short dataLength) throws IOException {
		// The 28 bytes are timestamp (4) + 14-byte date-time string + five shorts (10). The string
		// sits before the numeric fields.
		if (dataLength != 28) {
			throw new FileFormatException("Invalid CalibrationEvent data length: " + dataLength);
		}

		final int timestamp = readInt();
		final String dateTime = readString(14);
		final short calibrationRelHumidity = readShort();
		final short calibrationTemperature = readShort();
		final short calibrationAltitude = readShort();
		final short calibrationRelPressure = readShort();
		final short calibrationAcceptedDeviation = readShort();

		return new CalibrationEvent(timestamp, dateTime, calibrationRelHumidity, calibrationTemperature, calibrationAltitude, calibrationRelPressure, calibrationAcceptedDeviation);
	}

	private SpirometryQualityGradeEvent readSpirometryQualityGradeEvent(final short dataLength) throws IOException {
		// Exactly 8 bytes. The step type uses the same ESpirometryStepType mapping as spirometry
		// subrecords.
		if (dataLength != 8) {
			throw new FileFormatException("Invalid SpirometryQualityGradeEvent data length: " + dataLength);
		}

		final int timestamp = readInt();
		final short stepType = readShort();
		final short qualityGrade = readShort();
		return new SpirometryQualityGradeEvent(timestamp, ESpirometryStepType.fromId(stepType), ESpirometryQualityGrade.fromId(qualityGrade));
	}

	private SpirometryGuidelineEvent readSpirometryGuidelineEvent(final short dataLength) throws IOException {
		// Exactly 6 bytes: timestamp (4) + guideline id (2).
		if (dataLength != 6) {
			throw new FileFormatException("Invalid SpirometryGuidelineEvent data length: " + dataLength);
		}

		final int timestamp = readInt();
		final short guideline = readShort();
		return new SpirometryGuidelineEvent(timestamp, ESpirometryGuideline.fromId(guideline));
	}

	private SmokingEvent readSmokingEvent(final short dataLength) throws IOException {
		// The 10 bytes are timestamp (4) + smoking history, years and cigarettes per day, all kept
		// as raw shorts.
		if (dataLength != 10) {
			throw new FileFormatException("Invalid SmokingEvent data length: " + dataLength);
		}

		final int timestamp = readInt();
		final short smokingHistory = readShort();
		final short smokingYears = readShort();
		final short cigarettesPerDay = readShort();

		return new SmokingEvent(timestamp, smokingHistory, smokingYears, cigarettesPerDay);
	}

	private AbortCriteriaEvent readAbortCriteriaEvent(final short dataLength) throws IOException {
		// No length check. The count read here fixes how many id bytes follow, and the description
		// gets whatever is left after the 6-byte header and the ids.
		final int timestamp = readInt();
		final short criteriaCount = readShort();
		final short[] criteriaIds = readShortArray(criteriaCount * EItemType.SHORT_ARRAY.getLength());
		// For example, if SHORT_ARRAY.getLength() is 2, then dataLength 16 with a count of 3 reads
		// 6 bytes of ids and leaves 16 - 6 - 6 = 4 bytes of description.
		final String description = readString(dataLength - criteriaCount * EItemType.SHORT_ARRAY.getLength() - 6);
		return new AbortCriteriaEvent(timestamp, criteriaCount, criteriaIds, description);
	}

	private LactateEvent readLactateEvent(final short dataLength) throws IOException {
		// No length check. The 6 fixed bytes are timestamp plus measurement, and the description
		// length is dataLength - 6.
		final int timestamp = readInt();
		final short lactateMeasurement = readShort();
		final String description = readString(dataLength - 6);
		return new LactateEvent(timestamp, lactateMeasurement, description);
	}

	private PacemakerConfigEvent readPacemakerConfigEvent() throws IOException {
		// The payload length is not passed in, so exactly 6 bytes are read: timestamp (4) + lead
		// selection (2).
		final int timestamp = readInt();
		final short leadSelectionIndex = readShort();
		// The short is treated as an index into ELeadSelection, via fromIndex, rather than as an
		// id as most fields in this file are.
		return new PacemakerConfigEvent(timestamp, PacemakerConfigEvent.ELeadSelection.fromIndex(leadSelectionIndex));
	}

	private BorgEvent readBorgEvent(final short dataLength) throws IOException {
		// No length check. This is the same 6-byte fixed part as the lactate event, with the Borg
		// level in place of the measurement.
		final int timestamp = readInt();
		final short borgLevel = readShort();
		final String description = readString(dataLength - 6);
		return new BorgEvent(timestamp, borgLevel, description);
	}

	private SymptomEvent readSymptomEvent(final short dataLength) throws IOException {
		// No length check. The fixed part is 8 bytes (timestamp, symptom type, intensity), and the
		// description takes the rest.
		final int timestamp = readInt();
		final short symptomTypeId = readShort();
		final short levelOfIntensity = readShort();
		final String description = readString(dataLength - 8);
		return new SymptomEvent(timestamp, ESymptomType.fromId(symptomTypeId), levelOfIntensity, description);
	}

	private BatteryTestEvent readBatteryTestEvent(final short dataLength) throws IOException {
		// Exactly 6 bytes: timestamp (4) + battery level id (2).
		if (dataLength != 6) {
			throw new FileFormatException("Invalid BatteryTestEvent data length: " + dataLength);
		}

		final int timestamp = readInt();
		final short batteryTestId = readShort();
		return new BatteryTestEvent(timestamp, EBatteryLevel.fromId(batteryTestId));
	}

	private CCDeprecatedEvent readCCDeprecatedEvent(final short dataLength) throws IOException {
		// The older compression layout is 10 bytes: rate, depth and recoil after the timestamp.
		// CCEvent adds an advice id, making 12.
		if (dataLength != 10) {
			throw new FileFormatException("Invalid CprEvent data length: " + dataLength);
		}

		final int timestamp = readInt();
		final short compressionRate = readShort();
		final short compressionDepth = readShort();
		final short recoilId = readShort();
		return new CCDeprecatedEvent(timestamp, compressionRate, compressionDepth, ECCRecoil.fromId(recoilId));
	}

	private MotionEvent readMotionEvent(final short dataLength) throws IOException {
		// Exactly 8 bytes: timestamp (4) + motion status id (2) + motion source id (2).
		if (dataLength != 8) {
			throw new FileFormatException("Invalid MotionEvent data length: " + dataLength);
		}

		final int timestamp = readInt();
		final short motionStatusId = readShort();
		final short motionSourceId = readShort();
		return new MotionEvent(timestamp, EMotionStatus.fromId(motionStatusId), EMotionSource.fromId(motionSourceId));
	}

	private CCEvent readCCEvent(final short dataLength) throws IOException {
		// Exactly 12 bytes: timestamp (4) + rate, depth, recoil id and advice id (2 each).
		if (dataLength != 12) {
			throw new FileFormatException("Invalid CCEvent data length: " + dataLength);
		}

		final int timestamp = readInt();
		final short compressionRate = readShort();
		final short compressionDepth = readShort();
		final short recoilId = readShort();
		final short adviceId = readShort();
		return new CCEvent(timestamp, compressionRate, compressionDepth, ECCRecoil.fromId(recoilId), ECCAdvice.fromId(adviceId));
	}

	private ShockInfoEvent readShockInfoEvent(final short dataLength) throws IOException {
		// The 16 bytes match the shock event's size but not its layout. There is no electrode
		// type, and a selected energy field comes last instead.
		if (dataLength != 16) {
			throw new FileFormatException("Invalid ShockInfoEvent data length: " + dataLength);
		}

		final int timestamp = readInt();
		final short energy = readShort();
		final short current = readShort();
		final short shockTypeId = readShort();
		final short impedance = readShort();
		final short shockIndex = readShort();
		final short selectedEnergy = readShort();
		return new ShockInfoEvent(timestamp, energy, current, EShockType.fromId(shockTypeId), impedance, shockIndex, selectedEnergy);
	}

	private DefiElectrodeConnectedEvent readDefiElectrodeConnectedEvent(final short dataLength) throws IOException {
		// Exactly 6 bytes: timestamp (4) + electrode type id (2).
		if (dataLength != 6) {
			throw new FileFormatException("Invalid DefiElectrodeConnectedEvent data length: " + dataLength);
		}

		final int timestamp = readInt();
		final short type = readShort();
		return new DefiElectrodeConnectedEvent(timestamp, EElectrodeType.fromId(type));
	}

	private EndCCEvent readCCEndFeedbackEvent(final short dataLength) throws IOException {
		// The feedback variant is 10 bytes: rate, total compressions and good compressions after
		// the timestamp. All three counts are passed through.
		if (dataLength != 10) {
			throw new FileFormatException("Invalid EndCCEvent data length: " + dataLength);
		}

		final int timestamp = readInt();
		final short ccRate = readShort();
		final short compressions = readShort();
		final short goodCompressions = readShort();
		return new EndCCEvent(EEventType.END_CC_FEEDBACK, timestamp, ccRate, compressions, goodCompressions);
	}

	private EndCCEvent readCCEndImpedanceEvent(final short dataLength) throws IOException {
		// The impedance variant is 8 bytes. It carries rate and compressions but no
		// good-compression count, so -1 is passed for that argument.
		if (dataLength != 8) {
			throw new FileFormatException("Invalid EndCCEvent data length: " + dataLength);
		}

		final int timestamp = readInt();
		final short ccRate = readShort();
		final short compressions = readShort();
		return new EndCCEvent(EEventType.END_CC_IMPEDANCE, timestamp, ccRate, compressions, (short) -1);
	}
}
