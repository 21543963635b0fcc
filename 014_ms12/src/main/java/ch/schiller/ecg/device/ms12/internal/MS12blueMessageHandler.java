package ch.schiller.ecg.device.ms12.internal;

import ch.schiller.ecg.dataprocessor.spi.device.DeviceIdentification;
import ch.schiller.ecg.dataprocessor.spi.device.IMessage;
import ch.schiller.ecg.dataprocessor.spi.device.messages.BatteryInfoMessage;
import ch.schiller.ecg.dataprocessor.spi.device.messages.DeviceInfoMessage;
import ch.schiller.ecg.device.ms12.messages.MS12blueAnalysisInfoMessage;
import ch.schiller.ecg.device.ms12.messages.MS12blueRecorderInfoMessage;
import ch.schiller.ecg.device.ms12.messages.MS12blueSettingsInfoMessage;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.BlockingQueue;

/**
 * Handler class following the chain of responsibility pattern. It takes received messages and process them.</br>
 * This Handler class can put new messages in an other queue (outgoing messages)
 * 
 */
public final class MS12blueMessageHandler extends MS12MessageHandler {

	/** Message types that need to be cached */
	private static final Set<String> CACHED_MSG_TYPES = Collections
			.unmodifiableSet(new HashSet<String>(
					Arrays.asList(BatteryInfoMessage.MESSAGE_TYPE, DeviceInfoMessage.MESSAGE_TYPE,
							MS12blueRecorderInfoMessage.MESSAGE_TYPE, MS12blueAnalysisInfoMessage.MESSAGE_TYPE,
							MS12blueSettingsInfoMessage.MESSAGE_TYPE)));

	/**
	 * Creates a MessageHandler with the provided queues. The handler forwards the incoming messages in the proper queue
	 * to the next handler. From these received messages, the handler creates new messages and puts them into the
	 * according message queue
	 * @param deviceId {@link DeviceIdentification}
	 * @param inMessage incoming messages
	 * @param outMessage outgoing messages
	 * 
	 */
	public MS12blueMessageHandler(final DeviceIdentification deviceId, final BlockingQueue<MS12Message> inMessage,
			final BlockingQueue<MS12Message> outMessage) {
		super(deviceId, inMessage, outMessage, new MS12blueMessageFactory());
	}

	@Override
	protected void handleBatteryMessage(MS12Message batteryMsg) {
		// Interpret the message's data and calculate the battery level
		int batteryVoltage = batteryMsg.getUnsignedShortValue(0);
		// The integer product is computed before the division, so precision is kept. A raw value
		// of 2048 gives 2048*100/4096 = 50, and 4095 gives 99. Above 4096 the result goes past
		// 100, since nothing clamps it.
		short percent = (short) (batteryVoltage * 100 / 4096);

		// Send the battery level to clients
		BatteryInfoMessage batteryInfoMessage = new BatteryInfoMessage(percent);
		// Caching comes before sending, so a client asking later gets the last battery level from
		// the cache.
		putMessageToCache(batteryInfoMessage);
		processPendingMessage(batteryInfoMessage);
	}

	@Override
	protected void handleRecorderInfoMessage(MS12Message rawMessage) {
		// Deserialize the message
		IMessage deserializeMessage = getMessageFactory().deserializeMessage(rawMessage);

		// Process receivedMs12Msg
		if (deserializeMessage instanceof MS12blueRecorderInfoMessage) {
			// Each info message is cached before the device info check, because that check reads
			// all three info messages back from the cache.
			MS12blueRecorderInfoMessage recorderInfoMsg = (MS12blueRecorderInfoMessage) deserializeMessage;
			putMessageToCache(recorderInfoMsg);
			processPendingMessage(recorderInfoMsg);
			// The device info is only built once all three info messages are cached. After that,
			// each new info message rebuilds and resends it.
			updateDeviceInfoMessage();
		} else {
			// The factory returns null for types it cannot decode, so a wrong or undecodable
			// payload ends here as an exception.
			throw new IllegalArgumentException(getDeviceId().getDeviceType() + " Message was not of type recorderInfo");
		}
	}

	@Override
	protected void handleAnalysisInfoMessage(MS12Message rawMessage) {
		// Deserialize the message
		IMessage deserializeMessage = getMessageFactory().deserializeMessage(rawMessage);

		// Process receivedMs12Msg
		if (deserializeMessage instanceof MS12blueAnalysisInfoMessage) {
			MS12blueAnalysisInfoMessage analysisInfoMsg = (MS12blueAnalysisInfoMessage) deserializeMessage;
			putMessageToCache(analysisInfoMsg);
			processPendingMessage(analysisInfoMsg);
			updateDeviceInfoMessage();
		} else {
			throw new IllegalArgumentException(getDeviceId().getDeviceType()
					+ " Message was not of type analysisInfo");
		}
	}

	@Override
	protected void handleSettingsInfoMessage(MS12Message rawMessage) {
		// Deserialize the message
		IMessage deserializeMessage = getMessageFactory().deserializeMessage(rawMessage);

		// Process receivedMs12Msg
		if (deserializeMessage instanceof MS12blueSettingsInfoMessage) {
			MS12blueSettingsInfoMessage settingsInfoMsg = (MS12blueSettingsInfoMessage) deserializeMessage;
			putMessageToCache(settingsInfoMsg);
			processPendingMessage(settingsInfoMsg);
			updateDeviceInfoMessage();
		} else {
			throw new IllegalArgumentException(getDeviceId().getDeviceType()
					+ " Message was not of type settingsInfo");
		}
	}

	/**
	 * Create and send a {@link DeviceInfoMessage} when all infos about the connected device are available
	 */
	private void updateDeviceInfoMessage() {

		if (areAllInfoMessagesReceived()) {

			// The cast cannot fail here, because only this class caches a message under the
			// recorder info type.
			MS12blueRecorderInfoMessage recordingInfoMsg = (MS12blueRecorderInfoMessage) getCachedMessage(MS12blueRecorderInfoMessage.MESSAGE_TYPE);

			// Create the message
			DeviceInfoMessage deviceInfoMsg = new DeviceInfoMessage();
			deviceInfoMsg.setDeviceModel(getDeviceId().getDeviceType());
			deviceInfoMsg.setDeviceId(getDeviceId().getDisplayName());
			// The serial is formatted with a fixed prefix of 3030 and padded to six digits, so a
			// serial of 123 gives "3030.000123". Larger serials print wider.
			deviceInfoMsg.setDeviceSerialNr(String.format("%04d.%06d", 3030, recordingInfoMsg.getRecorderSerial()));
			// With OS version 2 and subversion 5, the software version reads "2.5".
			deviceInfoMsg.setDeviceSWVersion(String.format("%d.%d", recordingInfoMsg.getOsVersion(),
					recordingInfoMsg.getOsSubVersion()));
			deviceInfoMsg.setDeviceHWVersion(String.format("%d.%d", recordingInfoMsg.getRecorderVersion(),
					recordingInfoMsg.getRecorderSubVersion()));

			// Put the message in the cache and send it to all pending devices
			putMessageToCache(deviceInfoMsg);
			processPendingMessage(deviceInfoMsg);
		}
	}

	@Override
	protected boolean isCachedMessageType(String messageType) {
		// Only these message types are kept in the cache. The device info check would never pass
		// if any of the three info types were left out of this set.
		return CACHED_MSG_TYPES.contains(messageType);
	}

	@Override
	protected boolean areAllInfoMessagesReceived() {
		return (getCachedMessage(MS12blueRecorderInfoMessage.MESSAGE_TYPE) != null)
				&& (getCachedMessage(MS12blueSettingsInfoMessage.MESSAGE_TYPE) != null)
				&& (getCachedMessage(MS12blueAnalysisInfoMessage.MESSAGE_TYPE) != null);
	}

}
