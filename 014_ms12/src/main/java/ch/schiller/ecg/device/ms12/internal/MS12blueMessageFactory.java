/*
 * Turns raw MS12blue device messages into typed info messages. deserializeMessage first hands the
 * message to the parent factory and only when that returns null dispatches on the message type to
 * one of three private decoders. Each decoder reads fixed byte offsets from the raw payload into a
 * new message object. Other types are logged, and null is returned.
 */
package ch.schiller.ecg.device.ms12.internal;

import ch.schiller.ecg.dataprocessor.spi.device.IMessage;
import ch.schiller.ecg.device.ms12.messages.EBaudRate;
import ch.schiller.ecg.device.ms12.messages.MS12blueAnalysisInfoMessage;
import ch.schiller.ecg.device.ms12.messages.MS12blueRecorderInfoMessage;
import ch.schiller.ecg.device.ms12.messages.MS12blueSettingsInfoMessage;

import java.nio.charset.StandardCharsets;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Factory which deserializes MS12blue messages
 * 
 */
public final class MS12blueMessageFactory extends MS12MessageFactory {

	/** logger */
	private static final Logger LOG = LoggerFactory.getLogger(MS12blueMessageFactory.class);

	/**
	 * {@inheritDoc}
	 */
	@Override
	public IMessage deserializeMessage(final MS12Message rawMessage) {

		// Let super class try to deserialize the message first
		IMessage deserializedMsg = super.deserializeMessage(rawMessage);

		// The parent factory decodes the shared message types; a non-null result from it is
		// returned unchanged, so those types never reach the switch below.
		if (deserializedMsg == null) {

			switch (rawMessage.getMessageType()) {

			case AnalysisInfo:
				deserializedMsg = deserializeAnalysisInfo(rawMessage);
				break;
			case SettingsInfo:
				deserializedMsg = deserializeSettingsInfo(rawMessage);
				break;
			case RecorderInfo:
				deserializedMsg = deserializeRecorderInfo(rawMessage);
				break;

			default:
				// An unsupported type only logs a warning, so the method returns null and callers
				// must handle that.
				LOG.warn("Message not supported for deserialization: {}", rawMessage.getMessageType());
				break;
			}
		}
		return deserializedMsg;
	}

	/**
	 * Deserializes a raw message into a MS12blueAnalysisInfoMsg
	 * @param binaryMessage raw message from the device
	 * @return {@link MS12blueAnalysisInfoMessage}
	 */
	private IMessage deserializeAnalysisInfo(final MS12Message binaryMessage) {

		MS12blueAnalysisInfoMessage message = new MS12blueAnalysisInfoMessage();

		// The fields are consecutive 2-byte unsigned values at offsets 0, 2, 4 and 6, so the
		// payload must hold at least 8 bytes.
		message.setPmSensitivity(binaryMessage.getUnsignedShortValue(0));
		message.setPmProtectTime(binaryMessage.getUnsignedShortValue(2));
		message.setDetectionSensitivity(binaryMessage.getUnsignedShortValue(4));
		message.setSlopeThreshold(binaryMessage.getUnsignedShortValue(6));

		return message;
	}

	/**
	 * Deserialize a raw message into a {@link MS12blueSettingsInfoMessage}
	 * @param rawMessage raw message from the device
	 * @return {@link MS12blueSettingsInfoMessage}
	 */
	private IMessage deserializeSettingsInfo(final MS12Message rawMessage) {
		MS12blueSettingsInfoMessage settingsInfo = new MS12blueSettingsInfoMessage();

		// Offsets follow field widths: three 4-byte values at 0, 4 and 8, then 2-byte values from
		// 12 to 24, and a 4-byte value at 26, so the payload spans at least 30 bytes.
		settingsInfo.setSessionNumber(rawMessage.getUnsignedIntValue(0));
		settingsInfo.setOperationTime(rawMessage.getUnsignedIntValue(4));
		settingsInfo.setCableOperationTime(rawMessage.getUnsignedIntValue(8));
		settingsInfo.setSamplingRate(rawMessage.getUnsignedShortValue(12));
		// Any non-zero word counts as true, not just 1.
		settingsInfo.setRealTimeAnalysis(rawMessage.getUnsignedShortValue(14) != 0);
		settingsInfo.setFilterOrder(rawMessage.getUnsignedShortValue(16));
		settingsInfo.setBatteryType(rawMessage.getUnsignedShortValue(18));
		settingsInfo.setDisplayContrast(rawMessage.getUnsignedShortValue(20));
		settingsInfo.setPaired(rawMessage.getUnsignedShortValue(22) != 0);
		settingsInfo.setPmProtection(rawMessage.getUnsignedShortValue(24) != 0);
		settingsInfo.setAutostart(rawMessage.getUnsignedIntValue(26));

		return settingsInfo;
	}

	/**
	 * Deserialize a raw message into a {@link MS12blueRecorderInfoMessage}
	 * @param rawMessage raw message from the device
	 * @return {@link MS12blueRecorderInfoMessage}
	 */
	private IMessage deserializeRecorderInfo(final MS12Message rawMessage) {
		MS12blueRecorderInfoMessage recorderInfo = new MS12blueRecorderInfoMessage();

		recorderInfo.setRecorderType(rawMessage.getUnsignedShortValue(0));
		// The serial is 4 bytes wide, so the next field starts at 6 rather than 4; changing any
		// width shifts every later offset.
		recorderInfo.setRecorderSerial(rawMessage.getUnsignedIntValue(2));
		recorderInfo.setRecorderVersion(rawMessage.getUnsignedShortValue(6));
		recorderInfo.setRecorderSubVersion(rawMessage.getUnsignedShortValue(8));
		recorderInfo.setCableType(rawMessage.getUnsignedShortValue(10));
		recorderInfo.setCableSerial(rawMessage.getUnsignedIntValue(12));
		recorderInfo.setSwitchofftime(rawMessage.getUnsignedShortValue(16));
		// The four battery limits are read as signed 4-byte values, unlike the unsigned fields
		// around them.
		recorderInfo.setMinBatteryALK(rawMessage.getIntValue(18));
		recorderInfo.setMaxBatteryALK(rawMessage.getIntValue(22));
		recorderInfo.setMinBatteryNIMH(rawMessage.getIntValue(26));
		recorderInfo.setMaxBatteryNIMH(rawMessage.getIntValue(30));
		recorderInfo.setOsVersion(rawMessage.getUnsignedShortValue(34));
		recorderInfo.setOsSubVersion(rawMessage.getUnsignedShortValue(36));
		recorderInfo.setBtVersion(rawMessage.getUnsignedShortValue(38));
		recorderInfo.setBtSubVersion(rawMessage.getUnsignedShortValue(40));
		// The pairing pin is kept as the 8 raw bytes at offsets 42 to 49.
		recorderInfo.setBtPairingPin(rawMessage.getDataBytes(42, 8));
		recorderInfo.setBaudRate(EBaudRate.fromId(rawMessage.getUnsignedShortValue(50)));
		// The license fills the 32 bytes at offsets 52 to 83; trim() drops leading and trailing
		// characters up to U+0020, which includes NUL padding, so a short license comes back
		// without its fill bytes.
		recorderInfo.setLicense(new String(rawMessage.getDataBytes(52, 32), StandardCharsets.US_ASCII).trim());

		return recorderInfo;
	}
}
