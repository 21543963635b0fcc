/*
 * Specialises the MS12 message handler for the 12usb recorder. It uses MS12usbMessageFactory to
 * decode the recorder, analysis and settings info frames. Each decoded info message is stored in
 * the cache and passed to processPendingMessage. Once all three info messages are cached, a
 * DeviceInfoMessage is built from the recorder info, cached and processed in the same way. Battery
 * frames are ignored.
 */
package ch.schiller.ecg.device.ms12.internal;

import ch.schiller.ecg.dataprocessor.spi.device.DeviceIdentification;
import ch.schiller.ecg.dataprocessor.spi.device.IMessage;
import ch.schiller.ecg.dataprocessor.spi.device.messages.DeviceInfoMessage;
import ch.schiller.ecg.device.ms12.messages.MS12usbAnalysisInfoMessage;
import ch.schiller.ecg.device.ms12.messages.MS12usbRecorderInfoMessage;
import ch.schiller.ecg.device.ms12.messages.MS12usbSettingsInfoMessage;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.BlockingQueue;

/**
 * Message handler for MS 12usb
 */
public final class MS12usbMessageHandler extends MS12MessageHandler {

    /**
     * The message types that isCachedMessageType reports as cacheable, including the derived
     * DeviceInfoMessage that updateDeviceInfoMessage stores.
     */
    private static final Set<String> CACHED_MSG_TYPES = Collections.unmodifiableSet(
            new HashSet<>(Arrays.asList(
                    DeviceInfoMessage.MESSAGE_TYPE,
                    MS12usbRecorderInfoMessage.MESSAGE_TYPE,
                    MS12usbAnalysisInfoMessage.MESSAGE_TYPE,
                    MS12usbSettingsInfoMessage.MESSAGE_TYPE
            ))
    );

    /**
     * The in and out queues are passed straight to the base handler together with a new 12usb
     * factory, so this handler always decodes through MS12usbMessageFactory.
     */
    public MS12usbMessageHandler(
            final DeviceIdentification deviceId,
            final BlockingQueue<MS12Message> inMessage,
            final BlockingQueue<MS12Message> outMessage) {
        super(deviceId, inMessage, outMessage, new MS12usbMessageFactory());
    }

    /**
     * Battery frames are discarded without decoding, so no battery message is produced for this
     * device.
     */
    @Override
    protected void handleBatteryMessage(final MS12Message batteryMsg) {
        //skip
    }

    @Override
    protected void handleRecorderInfoMessage(final MS12Message rawMessage) {
        // A null result from the factory also fails the instanceof check, so an undecodable frame
        // raises IllegalArgumentException instead of being dropped.
        final IMessage deserializeMessage = getMessageFactory().deserializeMessage(rawMessage);
        if (!(deserializeMessage instanceof MS12usbRecorderInfoMessage)) {
            throw new IllegalArgumentException(getDeviceId().getDeviceType() + " Message was not of type recorderInfo");
        }
        final MS12usbRecorderInfoMessage recorderInfoMsg = (MS12usbRecorderInfoMessage) deserializeMessage;

        // The message is cached before pending requests are served and before the device info is
        // rebuilt, because updateDeviceInfoMessage only runs when all three info types are already
        // in the cache.
        putMessageToCache(recorderInfoMsg);
        processPendingMessage(recorderInfoMsg);
        updateDeviceInfoMessage();
    }

    @Override
    protected void handleAnalysisInfoMessage(final MS12Message rawMessage) {
        final IMessage deserializeMessage = getMessageFactory().deserializeMessage(rawMessage);
        if (!(deserializeMessage instanceof MS12usbAnalysisInfoMessage)) {
            throw new IllegalArgumentException(getDeviceId().getDeviceType() + " Message was not of type analysisInfo");
        }
        final MS12usbAnalysisInfoMessage analysisInfoMsg = (MS12usbAnalysisInfoMessage) deserializeMessage;

        // Same order as for recorder info: cache, serve pending requests, then try to build the
        // device info.
        putMessageToCache(analysisInfoMsg);
        processPendingMessage(analysisInfoMsg);
        updateDeviceInfoMessage();
    }

    @Override
    protected void handleSettingsInfoMessage(final MS12Message rawMessage) {
        final IMessage deserializeMessage = getMessageFactory().deserializeMessage(rawMessage);
        if (!(deserializeMessage instanceof MS12usbSettingsInfoMessage)) {
            throw new IllegalArgumentException(getDeviceId().getDeviceType() + " Message was not of type settingsInfo");
        }
        final MS12usbSettingsInfoMessage settingsInfoMsg = (MS12usbSettingsInfoMessage) deserializeMessage;

        // Settings info is cached and served the same way; it is one of the three messages that
        // areAllInfoMessagesReceived needs.
        putMessageToCache(settingsInfoMsg);
        processPendingMessage(settingsInfoMsg);
        updateDeviceInfoMessage();
    }

    /**
     * Builds the device info on every info message after the first complete set, so a later
     * recorder info replaces the cached device info with fresh values.
     */
    private void updateDeviceInfoMessage() {
        if( areAllInfoMessagesReceived() ) {
            // The cast is safe only because handleRecorderInfoMessage caches nothing but
            // MS12usbRecorderInfoMessage under this key.
            final MS12usbRecorderInfoMessage recordingInfoMsg = (MS12usbRecorderInfoMessage) getCachedMessage(MS12usbRecorderInfoMessage.MESSAGE_TYPE); //NOSONAR

            final DeviceInfoMessage deviceInfoMsg = new DeviceInfoMessage();
            deviceInfoMsg.setDeviceModel(getDeviceId().getDeviceType());
            deviceInfoMsg.setDeviceId(getDeviceId().getDisplayName());
            // Recorder type 12 with serial 345 gives "0012.000345"; wider numbers are not cut,
            // only padded.
            deviceInfoMsg.setDeviceSerialNr(
                    String.format(
                            "%04d.%06d",    //recorder type + serial nr
                            recordingInfoMsg.getRecorderType(),
                            recordingInfoMsg.getRecorderSerial())
            );
            // OS version 3 and sub version 7 give "3.7" with no zero padding.
            deviceInfoMsg.setDeviceSWVersion(
                    String.format(
                            "%d.%d",    //OS version + sub version
                            recordingInfoMsg.getOsVersion(),
                            recordingInfoMsg.getOsSubVersion())
            );
            deviceInfoMsg.setDeviceHWVersion(
                    String.format(
                            "%d.%d",    //recorder version + sub version
                            recordingInfoMsg.getRecorderVersion(),
                            recordingInfoMsg.getRecorderSubVersion())
            );

            putMessageToCache(deviceInfoMsg);
            processPendingMessage(deviceInfoMsg);
        }
    }

    @Override
    protected boolean isCachedMessageType(final String messageType) {
        return CACHED_MSG_TYPES.contains(messageType);
    }

    @Override
    protected boolean areAllInfoMessagesReceived() {
        // True only when the recorder, settings and analysis info messages are all cached; the
        // device info message itself is not part of this check.
        return (getCachedMessage(MS12usbRecorderInfoMessage.MESSAGE_TYPE) != null )
                && (getCachedMessage(MS12usbSettingsInfoMessage.MESSAGE_TYPE) != null)
                && (getCachedMessage(MS12usbAnalysisInfoMessage.MESSAGE_TYPE) != null)
                ;
    }
}
