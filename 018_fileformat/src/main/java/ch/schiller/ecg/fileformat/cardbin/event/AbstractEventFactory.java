/*
 * Turns one raw event record, held in a ByteBuffer whose first byte is the event type, into a
 * CardBinEvent that carries a model Event. buildEvent asks the subclass hooks for the ECG data
 * pointer and the wall-clock timestamp. It then converts the pointer into milliseconds after the
 * recording's own sample index. createSemaEvent dispatches on the type byte to a per-type builder,
 * which reads payload bytes at fixed absolute offsets starting at 1. Every read is an absolute
 * get, so the buffer's position is never moved and the hooks may read in any order. Type codes
 * with no builder become UnknownEvent instead of failing.
 */
package ch.schiller.ecg.fileformat.cardbin.event;

import ch.schiller.ecg.ELeadConfiguration;
import ch.schiller.ecg.data.event.EEventType;
import ch.schiller.ecg.data.event.Event;
import ch.schiller.ecg.data.event.UnknownEvent;
import ch.schiller.ecg.data.sample.meta.EPowerlineFilter;
import ch.schiller.ecg.fileformat.cardbin.data.CardBinRecording;
import ch.schiller.ecg.pdms.model.ERecordingType;
import ch.schiller.ecg.pdms.model.event.StartRecordEvent;
import ch.schiller.ecg.pdms.model.event.rescue.AdditionalParameterEvent;
import ch.schiller.ecg.pdms.model.event.rescue.AlarmDisabledEvent;
import ch.schiller.ecg.pdms.model.event.rescue.AlarmRejectedEvent;
import ch.schiller.ecg.pdms.model.event.rescue.AnalysisInterruptedEvent;
import ch.schiller.ecg.pdms.model.event.rescue.AnalysisResultEvent;
import ch.schiller.ecg.pdms.model.event.rescue.AsystoleEvent;
import ch.schiller.ecg.pdms.model.event.rescue.BatteryTestEvent;
import ch.schiller.ecg.pdms.model.event.rescue.CCDeprecatedEvent;
import ch.schiller.ecg.pdms.model.event.rescue.ChargeEvent;
import ch.schiller.ecg.pdms.model.event.rescue.DeviceInfoEvent;
import ch.schiller.ecg.pdms.model.event.rescue.EcgElectrodeSwitchDeprecatedEvent;
import ch.schiller.ecg.pdms.model.event.rescue.EcgLeadSwitchEvent;
import ch.schiller.ecg.pdms.model.event.rescue.ElectrodesConnectorDeprecatedEvent;
import ch.schiller.ecg.pdms.model.event.rescue.ErrorEvent;
import ch.schiller.ecg.pdms.model.event.rescue.ImpedanceEvent;
import ch.schiller.ecg.pdms.model.event.rescue.MarkerEvent;
import ch.schiller.ecg.pdms.model.event.rescue.MotionEvent;
import ch.schiller.ecg.pdms.model.event.rescue.OperatingModeEvent;
import ch.schiller.ecg.pdms.model.event.rescue.SecurityDischargeEvent;
import ch.schiller.ecg.pdms.model.event.rescue.ShockCanceledEvent;
import ch.schiller.ecg.pdms.model.event.rescue.ShockEvent;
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

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.time.ZonedDateTime;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractEventFactory {

	/**
	 * Used by the subclasses to decode the ASCII digits of the timestamp field.
	 */
	protected static final Charset CHARSET_ASCII = Charset.forName("US-ASCII");
	private static final Logger LOG = LoggerFactory.getLogger(AbstractEventFactory.class);

	/**
	 * Subclass hook that returns the sample index in the ECG data that this event points to; the
	 * offset, width and byte order differ per record layout.
	 */
	protected abstract int readEcgDataPointer(final ByteBuffer rawEventData);

	/**
	 * Subclass hook that parses the absolute date and time text stored in the record header.
	 */
	protected abstract ZonedDateTime readTimestamp(final ByteBuffer rawEventData);

	/**
	 * Returns null, with nothing logged, for type byte 0xff, because the hooks are not called for
	 * it. Returns null with an error log when the event lies before the recording's sample index.
	 * Otherwise it wraps the built event together with the absolute timestamp and the raw pointer,
	 * so callers keep both.
	 */
	public CardBinEvent buildEvent(final ByteBuffer rawEventData, final CardBinRecording cardBinRecording) {
		// The & 0xff maps the signed byte to 0..255, so byte -1 becomes 255 and can be compared
		// with 0xff.
		final int eventType = rawEventData.get(0) & 0xff;
		if (eventType == 0xff) {
			return null;
		}
		final int ecgDataPointer = readEcgDataPointer(rawEventData);
		final ZonedDateTime timestamp = readTimestamp(rawEventData);
		final int relativeTimestamp = getRelativeTimestamp(cardBinRecording, ecgDataPointer);
		// Events that fall before the recording's sample index are dropped rather than given a
		// negative offset.
		if (relativeTimestamp < 0) {
			LOG.error("The event of type {} has been ignored because of a negative timestamp: {}",
					String.format("0x%02X", eventType), relativeTimestamp);
			return null;
		}
		final Event semaEvent = createSemaEvent(rawEventData, timestamp, relativeTimestamp);
		return new CardBinEvent(semaEvent, timestamp, ecgDataPointer);
	}

	/**
	 * Measures the event's sample index against the recording's sample index and converts the
	 * difference to milliseconds with the recording's frequency; the result is cast to int. With
	 * no recording, every event is placed at 0. An event pointer of 900 against a recording index
	 * of 1000 gives -100 samples, which feeds the negative check in buildEvent.
	 */
	private int getRelativeTimestamp(final CardBinRecording cardBinRecording, final int eventSampleIdx) {
		if (cardBinRecording == null) {
			return 0;
		}
		final int sampleCount = eventSampleIdx - cardBinRecording.getSampleIdx();
		return (int) cardBinRecording.getFrequency().getMillisecondsForSamples(sampleCount);
	}

	/**
	 * Several type codes share a builder where they have the same payload shape. Only case 7 uses
	 * the absolute timestamp; every other builder gets the relative offset.
	 */
	private Event createSemaEvent(final ByteBuffer rawEventData, final ZonedDateTime timestamp,
			final int relativeTimestamp) {
		final int eventType = rawEventData.get(0) & 0xff;
		switch (eventType) {
		case 0:
		case 1:
		case 2:
		case 43:
		case 54:
		case 56:
		case 66:
			// Marker types read no payload; the type code alone selects the EEventType.
			return createMarkerEvent(relativeTimestamp, eventType);
		case 3:
			return createBatteryTestEvent(relativeTimestamp, rawEventData);
		case 4:
			return createAdditionalParameterEvent(relativeTimestamp, rawEventData);
		case 6:
		case 8:
		case 57:
			// Types 6, 8 and 57 all become OperatingModeEvent; createOperatingModeEvent shows how
			// 57 differs.
			return createOperatingModeEvent(relativeTimestamp, eventType, rawEventData);
		case 7:
			// Ignores the relative offset and passes 0 with the absolute timestamp, plus fixed
			// recording type, lead configuration and powerline filter values.
			return new StartRecordEvent(0, timestamp, ERecordingType.Rescue, ELeadConfiguration.BasicDefi,
					EPowerlineFilter.OFF);
		case 9: // device error
			return createErrorEvent(relativeTimestamp, rawEventData);
		case 10: // DEFI information
			return createDeviceInfoEvent(relativeTimestamp, rawEventData);
		case 18:
			return createChargeEvent(relativeTimestamp, rawEventData);
		case 19:
			return createShockEvent(relativeTimestamp, rawEventData);
		case 20:
			return createSecurityDischargeEvent(relativeTimestamp, rawEventData);
		case 21:
			return createDefiTestEvent(relativeTimestamp, rawEventData);
		case 22:
			return createElectrodesConnectorDeprecatedEvent(relativeTimestamp, rawEventData);
		case 36:
			return createElectrodesFailureEvent(relativeTimestamp, rawEventData);
		case 38:
			return createAsystoleEvent(relativeTimestamp, rawEventData);
		case 39:
			return createVFVTEvent(relativeTimestamp, rawEventData);
		case 41:
			return createAlarmRejectedEvent(relativeTimestamp, rawEventData);
		case 42:
			return createAlarmDisabledEvent(relativeTimestamp, rawEventData);
		case 44:
			return createThresholdOverflowEvent(relativeTimestamp, rawEventData);
		case 45:
			return createImpedanceEvent(relativeTimestamp, rawEventData);
		case 55:
			return createAnalysisResultEvent(relativeTimestamp, rawEventData);
		case 64:
			return createMotionEvent(relativeTimestamp, rawEventData);
		case 65:
			return createCCDeprecatedEvent(relativeTimestamp);
		case 67:
			return createAnalysisInterruptedEvent(relativeTimestamp, rawEventData);
		case 68:
			return createShockCanceledEvent(relativeTimestamp, rawEventData);
		case 72:
			return createEcgLeadSwitchEvent(relativeTimestamp, rawEventData);
		case 73:
			return createEcgElectrodeSwitchDeprecatedEvent(relativeTimestamp, rawEventData);
		default:
			// Any code not listed, such as 5 or 11 through 17, ends up here.
			return createUnknownEvent(relativeTimestamp, eventType, rawEventData);
		}
	}

	/**
	 * Passes the buffer's backing array as the payload, so an unrecognised record still carries
	 * all its bytes. The event id is 20992 plus the type code, so type 5 gives 20997.
	 */
	private UnknownEvent createUnknownEvent(int timestamp, int type, ByteBuffer byteBuffer) {
		return new UnknownEvent(timestamp, (short) (20992 + type), (byte) 98,
				byteBuffer.array());
	}

	private MarkerEvent createMarkerEvent(int timestamp, int type) {
		// Uses the same 20992 + type numbering as createUnknownEvent, so type 43 looks up id 21035
		// through EEventType.fromId.
		return new MarkerEvent(EEventType.fromId((short) (20992 + type)), timestamp);
	}

	private CCDeprecatedEvent createCCDeprecatedEvent(int timestamp) {
		// Type 65 reads no payload; both numeric fields are set to -1 and the recoil to Undefined.
		return new CCDeprecatedEvent(timestamp, (short) -1, (short) -1, ECCRecoil.Undefined);
	}

	private BatteryTestEvent createBatteryTestEvent(int timestamp, ByteBuffer byteBuffer) {
		// The battery level is the single unsigned byte at offset 1.
		final short state = (short) (byteBuffer.get(1) & 0xff);
		return new BatteryTestEvent(timestamp, EBatteryLevel.fromId(state));
	}

	private MarkerEvent createElectrodesFailureEvent(int timestamp, ByteBuffer byteBuffer) {
		final short stateId = (short) (byteBuffer.get(1) & 0xff);
		// Byte 1 selects start (0) or end (1). Any other value throws IllegalStateException, which
		// propagates out of buildEvent uncaught.
		switch (stateId) {
		case 0:
			return new MarkerEvent(EEventType.ELECTRODES_FAILURE_START, timestamp);
		case 1:
			return new MarkerEvent(EEventType.ELECTRODES_FAILURE_END, timestamp);
		default:
			throw new IllegalStateException("Unknown electrode failure state " + stateId);
		}
	}

	private AlarmRejectedEvent createAlarmRejectedEvent(int timestamp, ByteBuffer byteBuffer) {
		final short stateId = (short) (byteBuffer.get(1) & 0xff);
		return new AlarmRejectedEvent(timestamp, EAlarmRejected.fromId(stateId));
	}

	private AlarmDisabledEvent createAlarmDisabledEvent(int timestamp, ByteBuffer byteBuffer) {
		final short stateId = (short) (byteBuffer.get(1) & 0xff);
		return new AlarmDisabledEvent(timestamp, EAlarmDisabled.fromId(stateId));
	}

	private OperatingModeEvent createOperatingModeEvent(int timestamp, int type, ByteBuffer byteBuffer) {
		// Type 57 has no state byte and always maps to state 0; types 6 and 8 read the state from
		// offset 1.
		final short stateId = (type != 57) ? (short) (byteBuffer.get(1) & 0xff) : 0;
		return new OperatingModeEvent(timestamp, EOperatingModeState.fromId(stateId));
	}

	private MotionEvent createMotionEvent(int timestamp, ByteBuffer byteBuffer) {
		final short stateId = (short) (byteBuffer.get(1) & 0xff);
		// Byte 2 holds the motion source, next to the status in byte 1.
		final short sourceId = (short) (byteBuffer.get(2) & 0xff);
		return new MotionEvent(timestamp, EMotionStatus.fromId(stateId), EMotionSource.fromId(sourceId));
	}

	private EcgLeadSwitchEvent createEcgLeadSwitchEvent(int timestamp, ByteBuffer byteBuffer) {
		final short leadId = (short) (byteBuffer.get(1) & 0xff);
		return new EcgLeadSwitchEvent(timestamp, EEcgLead.fromId(leadId));
	}

	private EcgElectrodeSwitchDeprecatedEvent createEcgElectrodeSwitchDeprecatedEvent(int timestamp,
			ByteBuffer byteBuffer) {
		final short electrodeTypeId = (short) (byteBuffer.get(1) & 0xff);
		return new EcgElectrodeSwitchDeprecatedEvent(timestamp, EElectrodeType.fromId(electrodeTypeId));
	}

	private AnalysisResultEvent createAnalysisResultEvent(int timestamp, ByteBuffer byteBuffer) {
		final short resultId = (short) (byteBuffer.get(1) & 0xff);
		return new AnalysisResultEvent(timestamp, EAnalysisResult.fromId(resultId));
	}

	private AdditionalParameterEvent createAdditionalParameterEvent(int timestamp, ByteBuffer byteBuffer) {
		final short stateId = (short) (byteBuffer.get(1) & 0xff);
		// Byte 2 holds the parameter type, after the state in byte 1.
		final short typeId = (short) (byteBuffer.get(2) & 0xff);
		return new AdditionalParameterEvent(timestamp, EAdditionalParameterState.fromId(stateId),
				EAdditionalParameterType.fromId(typeId));
	}

	private Event createThresholdOverflowEvent(int timestamp, ByteBuffer byteBuffer) {
		final short parameterId = (short) (byteBuffer.get(1) & 0xff);
		// Layout: byte 1 is the parameter, bytes 2-3 are a signed value read in the buffer's
		// current byte order, and bytes 4-6 hold two packed 12-bit limits.
		final short value = byteBuffer.getShort(2);
		final byte b0 = byteBuffer.get(4);
		final byte b1 = byteBuffer.get(5);
		final byte b2 = byteBuffer.get(6);
		// Bytes 4..6 are joined least significant first into 24 bits. The low 12 bits become
		// limitLow and the high 12 bits become limitHigh. For bytes 0x34, 0x12 and 0x56 the limit
		// is 0x561234, which gives limitLow 0x234 = 564 and limitHigh 0x561 = 1377. Each limit is
		// at most 4095, so the short stays positive.
		final int limit = ((b2 & 0xff) << 16) | ((b1 & 0xff) << 8) | (b0 & 0xff);
		final short limitLow = (short) (limit & 0xfff);
		final short limitHigh = (short) ((limit >>> 12) & 0xfff);
		return new ThresholdOverflowEvent(timestamp, EThresholdOverflowParameter.fromId(parameterId), value, limitLow,
				limitHigh);
	}

	private Event createImpedanceEvent(int timestamp, ByteBuffer byteBuffer) {
		final short stateId = (short) (byteBuffer.get(1) & 0xff);
		// The impedance is a signed 16-bit value from bytes 2-3.
		final short impedance = byteBuffer.getShort(2);
		return new ImpedanceEvent(timestamp, EImpedanceState.fromId(stateId), impedance);
	}

	private AnalysisInterruptedEvent createAnalysisInterruptedEvent(int timestamp, ByteBuffer byteBuffer) {
		// There is no state byte here, so the impedance starts at offset 1 rather than 2.
		final short impedance = byteBuffer.getShort(1);
		return new AnalysisInterruptedEvent(timestamp, impedance);
	}

	private ShockCanceledEvent createShockCanceledEvent(int timestamp, ByteBuffer byteBuffer) {
		final short stateId = (short) (byteBuffer.get(1) & 0xff);
		final short value = byteBuffer.getShort(2);
		return new ShockCanceledEvent(timestamp, EShockCanceledState.fromId(stateId), value);
	}

	private ErrorEvent createErrorEvent(int timestamp, ByteBuffer byteBuffer) {
		final short errorTypeId = (short) (byteBuffer.get(1) & 0xff);
		final short errorCodeId = (short) (byteBuffer.get(2) & 0xff);
		// Both bytes feed one ECriticalError lookup, and the error type is resolved first.
		return new ErrorEvent(timestamp, ECriticalError.fromId(EErrorType.fromId(errorTypeId), errorCodeId));
	}

	private ChargeEvent createChargeEvent(int timestamp, ByteBuffer byteBuffer) {
		// Bytes 1-2 are passed through as a signed 16-bit value.
		return new ChargeEvent(timestamp, byteBuffer.getShort(1));
	}

	private DeviceInfoEvent createDeviceInfoEvent(int timestamp, ByteBuffer byteBuffer) {
		// Bytes 1 to 6 each hold one unsigned field. Battery level and the two host version parts
		// stay as raw numbers, while the rest are mapped to enums.
		final short resultAutoTestId = (short) (byteBuffer.get(1) & 0xff);
		final short alarmId = (short) (byteBuffer.get(2) & 0xff);
		final short batterylevel = (short) (byteBuffer.get(3) & 0xff);
		final short hostVersionMajor = (short) (byteBuffer.get(4) & 0xff);
		final short hostVersionMinor = (short) (byteBuffer.get(5) & 0xff);
		final short languageId = (short) (byteBuffer.get(6) & 0xff);
		return new DeviceInfoEvent(timestamp, EAutoTestResult.fromId(resultAutoTestId), EDeviceAlarm.fromId(alarmId),
				batterylevel, hostVersionMajor, hostVersionMinor, EDefibrillatorLanguage.fromId(languageId));
	}

	private ShockEvent createShockEvent(int timestamp, ByteBuffer byteBuffer) {
		// Layout: bytes 1-2 are the energy, byte 3 the current, byte 4 the electrode type, byte 5
		// the shock type and impedance packed together, and byte 6 the shock count.
		final short energy = byteBuffer.getShort(1);
		final short current = (short) (byteBuffer.get(3) & 0xff);
		final short electrodeTypeId = (short) (byteBuffer.get(4) & 0xff);
		final short shockTypeId;
		final short impedance;
		{
			// Bit 0 is the shock type and bits 1-7 carry the impedance. Masking with 0xfe keeps
			// the value doubled, so *10/2 turns it into steps of 5, within 0 to 1270. Byte 0x65
			// (101) gives shock type 1, a masked value of 100, and 100 * 10 / 2 = 500.
			final byte stateAndImpedance = byteBuffer.get(5);
			shockTypeId = (short) (stateAndImpedance & 0x01);
			impedance = (short) ((stateAndImpedance & 0xfe) * 0xa / 0x2);
		}
		final short shockCount = (short) (byteBuffer.get(6) & 0xff);
		return new ShockEvent(timestamp, energy, current, EElectrodeType.fromId(electrodeTypeId),
				EShockType.fromId(shockTypeId), impedance, shockCount);
	}

	private TestResultEvent createDefiTestEvent(int timestamp, ByteBuffer byteBuffer) {
		// Layout: bytes 1-2 are the expected energy, bytes 3-4 the actual energy, byte 5 the
		// current and byte 6 the result.
		final short energyExpected = byteBuffer.getShort(1);
		final short energyActual = byteBuffer.getShort(3);
		final short current = (short) (byteBuffer.get(5) & 0xff);
		final short resultId = (short) (byteBuffer.get(6) & 0xff);
		return new TestResultEvent(timestamp, energyExpected, energyActual, current, ETestResult.fromId(resultId));
	}

	private ElectrodesConnectorDeprecatedEvent createElectrodesConnectorDeprecatedEvent(int timestamp,
			ByteBuffer byteBuffer) {
		final short stateId = (short) (byteBuffer.get(1) & 0xff);
		final short typeId = (short) (byteBuffer.get(2) & 0xff);
		// The state byte is passed on as a raw number; only the electrode type goes through an
		// enum lookup.
		return new ElectrodesConnectorDeprecatedEvent(timestamp, stateId, EElectrodeType.fromId(typeId));
	}

	private AsystoleEvent createAsystoleEvent(int timestamp, ByteBuffer byteBuffer) {
		// Three consecutive signed shorts: heart rate at 1, then the high limit at 3 before the
		// low limit at 5.
		final short heartrate = byteBuffer.getShort(1);
		final short limitHigh = byteBuffer.getShort(3);
		final short limitLow = byteBuffer.getShort(5);
		return new AsystoleEvent(timestamp, heartrate, limitHigh, limitLow);
	}

	private VFVTEvent createVFVTEvent(int timestamp, ByteBuffer byteBuffer) {
		// The heart rate is the signed short in bytes 1-2.
		final short heartrate = byteBuffer.getShort(1);
		return new VFVTEvent(timestamp, heartrate);
	}

	private Event createSecurityDischargeEvent(int relTimestamp, ByteBuffer byteBuffer) {
		final short causeId = (short) (byteBuffer.get(1) & 0xff);
		return new SecurityDischargeEvent(relTimestamp, EDischargeCause.fromId(causeId));
	}

}
