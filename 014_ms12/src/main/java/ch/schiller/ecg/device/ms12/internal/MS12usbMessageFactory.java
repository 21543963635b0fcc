/*
 * Converts between the generic IMessage objects used by the rest of the program and raw
 * MS12Message frames for the 12usb recorder, adding 12usb-specific cases on top of
 * MS12MessageFactory. In the outgoing direction, serializeMessage picks a builder by message type
 * string. Each builder writes a frame id from getNextFrameId() followed by one little-endian
 * value, and wraps the bytes with a fixed EMS12MsgType. Types it does not recognise go to the
 * superclass. Incoming frames are first offered to the superclass, and only the four 12usb info or
 * button types are decoded here, by reading unsigned fields at fixed byte offsets of the payload.
 */
package ch.schiller.ecg.device.ms12.internal;

import ch.schiller.ecg.dataprocessor.spi.device.IMessage;
import ch.schiller.ecg.device.ms12.messages.EBaudRate;
import ch.schiller.ecg.device.ms12.messages.MS12usbAnalysisInfoMessage;
import ch.schiller.ecg.device.ms12.messages.MS12usbButtonMessage;
import ch.schiller.ecg.device.ms12.messages.MS12usbRecorderInfoMessage;
import ch.schiller.ecg.device.ms12.messages.MS12usbSettingsInfoMessage;
import ch.schiller.ecg.device.ms12.messages.SetBaudrateMessage;
import ch.schiller.ecg.device.ms12.messages.SetFilterOrderMessage;
import ch.schiller.ecg.device.ms12.messages.SetLeadOffSensitivityMessage;
import ch.schiller.ecg.device.ms12.messages.SetPMDetectionMessage;
import ch.schiller.ecg.device.ms12.messages.SetPMHideSamplesMessage;
import ch.schiller.ecg.device.ms12.messages.SetPMProtectionTimeMessage;
import ch.schiller.ecg.device.ms12.messages.SetPMSensitivityMessage;
import ch.schiller.ecg.device.ms12.messages.SetRPeakSensitivityMessage;
import ch.schiller.ecg.device.ms12.messages.SetRPeakSlopeMessage;
import ch.schiller.ecg.device.ms12.messages.SetRealTimeAnalysisMessage;
import ch.schiller.ecg.device.ms12.messages.SetRealTimeChannelMessage;
import ch.schiller.ecg.device.ms12.messages.SetRecorderTypeMessage;
import ch.schiller.ecg.device.ms12.messages.SetSendRateMessage;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Message factory 12usb
 */
public final class MS12usbMessageFactory extends MS12MessageFactory {

    private static final Logger LOG = LoggerFactory.getLogger(MS12usbMessageFactory.class);

    @Override
    public MS12Message serializeMessage(final IMessage message) {
        // The type string is read once and compared against each MESSAGE_TYPE constant in turn, so
        // the first match wins and the cast on that branch relies on the string really belonging
        // to that class.
        final String messageType = message.getMessageType();

        if (SetBaudrateMessage.MESSAGE_TYPE.equals(messageType)) {
            return serializeSetBaudrateMessage((SetBaudrateMessage) message);
        } else if (SetFilterOrderMessage.MESSAGE_TYPE.equals(messageType)) {
            return serializeSetFilterOrderMessage((SetFilterOrderMessage) message);
        } else if (SetLeadOffSensitivityMessage.MESSAGE_TYPE.equals(messageType)) {
            return serializeSetLeadOffSensitivityMessage((SetLeadOffSensitivityMessage) message);
        } else if (SetPMHideSamplesMessage.MESSAGE_TYPE.equals(messageType)) {
            return serializeSetPMHideSamplesMessage((SetPMHideSamplesMessage) message);
        } else if (SetPMProtectionTimeMessage.MESSAGE_TYPE.equals(messageType)) {
            return serializeSetPMProtectionTimeMessage((SetPMProtectionTimeMessage) message);
        } else if (SetPMSensitivityMessage.MESSAGE_TYPE.equals(messageType)) {
            return serializeSetPMSensitivityMessage((SetPMSensitivityMessage) message);
        } else if (SetRPeakSensitivityMessage.MESSAGE_TYPE.equals(messageType)) {
            return serializeSetRPeakSensitivityMessage((SetRPeakSensitivityMessage) message);
        } else if (SetRPeakSlopeMessage.MESSAGE_TYPE.equals(messageType)) {
            return serializeSetRPeakSlopeMessage((SetRPeakSlopeMessage) message);
        } else if (SetRealTimeAnalysisMessage.MESSAGE_TYPE.equals(messageType)) {
            return serializeSetRealTimeAnalysisMessage((SetRealTimeAnalysisMessage) message);
        } else if (SetRealTimeChannelMessage.MESSAGE_TYPE.equals(messageType)) {
            return serializeSetRealTimeChannelMessage((SetRealTimeChannelMessage) message);
        } else if (SetRecorderTypeMessage.MESSAGE_TYPE.equals(messageType)) {
            return serializeSetRecorderTypeMessage((SetRecorderTypeMessage) message);
        } else if (SetSendRateMessage.MESSAGE_TYPE.equals(messageType)) {
            return serializeSetSendRateMessage((SetSendRateMessage) message);
        } else if (SetPMDetectionMessage.MESSAGE_TYPE.equals(messageType)) {
            return serializeSetPMDetectionMessage((SetPMDetectionMessage) message);
        } else {
            // Any type not listed above, including ones shared with other MS12 variants, is
            // handled by the parent factory, so adding a 12usb override means adding a branch
            // before this one.
            return super.serializeMessage(message);
        }
    }

    /**
     * Payload is the frame id byte followed by a 4-byte little-endian int, so 115200 would go out
     * as 00 C2 01 00 after the id byte.
     */
    private MS12Message serializeSetBaudrateMessage(final SetBaudrateMessage msg) {
        // The little-endian order applies only to the multi-byte putInt; the frame id byte is
        // unaffected.
        final byte[] array = ByteBuffer.allocate(5)                         //4 + 1
                .order(ByteOrder.LITTLE_ENDIAN)
                .put(getNextFrameId())
                .putInt(msg.getBaudrate().getBaudrate())    //int (4 Byte)
                .array();

        // Byte 0 of every payload built here is the frame id, which is the same position
        // PendingMessageQueue.pop compares with getByteValue(0) when it matches a frame to a
        // waiting entry.
        return new MS12Message(EMS12MsgType.Baudrate, EMessageDirection.PCtoMS12, array);
    }

    /**
     * The int value is narrowed to 16 bits, so only the low two bytes reach the device; for
     * example 70000 would be sent as 4464 (70000 - 65536).
     */
    private MS12Message serializeSetFilterOrderMessage(final SetFilterOrderMessage message) {
        // Three bytes are enough: one for the frame id and two for the short, leaving no unused
        // padding in the array.
        final byte[] array = ByteBuffer.allocate(3)                         //2 + 1
                .order(ByteOrder.LITTLE_ENDIAN)
                .put(getNextFrameId())
                .putShort((short) message.getFilterOrder()) //short (2 Byte)
                .array();

        return new MS12Message(EMS12MsgType.FilterOrder, EMessageDirection.PCtoMS12, array);
    }

    /**
     * Same layout as the filter order frame: frame id, then the value truncated to a little-endian
     * short, so 5 is sent as 05 00.
     */
    private MS12Message serializeSetLeadOffSensitivityMessage(final SetLeadOffSensitivityMessage message) {
        final byte[] array = ByteBuffer.allocate(3)                         //2 + 1
                .order(ByteOrder.LITTLE_ENDIAN)
                .put(getNextFrameId())
                .putShort((short) message.getLeadOffsetSensitivity())  //short (2 Byte)
                .array();

        return new MS12Message(EMS12MsgType.LeadOffsetSensitivity, EMessageDirection.PCtoMS12, array);
    }

    /**
     * Value is truncated to 16 bits and sent as a PMHideSamples frame; negative inputs become
     * their two's-complement low bytes, so -1 goes out as FF FF.
     */
    private MS12Message serializeSetPMHideSamplesMessage(final SetPMHideSamplesMessage message) {
        final byte[] array = ByteBuffer.allocate(3)                         //2 + 1
                .order(ByteOrder.LITTLE_ENDIAN)
                .put(getNextFrameId())
                .putShort((short) message.getPMHideSamples())   //short (2 Byte)
                .array();

        return new MS12Message(EMS12MsgType.PMHideSamples, EMessageDirection.PCtoMS12, array);
    }

    /**
     * Protection time is sent as the low 16 bits of the getter's value, little-endian, after the
     * frame id.
     */
    private MS12Message serializeSetPMProtectionTimeMessage(final SetPMProtectionTimeMessage message) {
        final byte[] array = ByteBuffer.allocate(3)                         //2 + 1
                .order(ByteOrder.LITTLE_ENDIAN)
                .put(getNextFrameId())
                .putShort((short) message.getPMProtectionTime())    //short (2 Byte)
                .array();

        return new MS12Message(EMS12MsgType.PMProtectionTime, EMessageDirection.PCtoMS12, array);
    }

    /**
     * Sensitivity is sent as a PMSensitivity frame with the same frame id plus short layout as the
     * other setters.
     */
    private MS12Message serializeSetPMSensitivityMessage(final SetPMSensitivityMessage message) {
        final byte[] array = ByteBuffer.allocate(3)                         //2 + 1
                .order(ByteOrder.LITTLE_ENDIAN)
                .put(getNextFrameId())
                .putShort((short) message.getPMSensitivity())   //short (2 Byte)
                .array();

        return new MS12Message(EMS12MsgType.PMSensitivity, EMessageDirection.PCtoMS12, array);
    }

    /**
     * The request uses the RSensititivy frame type; its payload is the frame id plus the
     * sensitivity as a little-endian short.
     */
    private MS12Message serializeSetRPeakSensitivityMessage(final SetRPeakSensitivityMessage message) {
        final byte[] array = ByteBuffer.allocate(3)                         //2 + 1
                .order(ByteOrder.LITTLE_ENDIAN)
                .put(getNextFrameId())
                .putShort((short) message.getRPeakSensitivity() )   //short (2 Byte)
                .array();

        return new MS12Message(EMS12MsgType.RSensititivy, EMessageDirection.PCtoMS12, array);
    }

    /**
     * Slope is carried in an RSlopeSensitivity frame, truncated to a short in the same way as the
     * other setters.
     */
    private MS12Message serializeSetRPeakSlopeMessage(final SetRPeakSlopeMessage message) {
        final byte[] array = ByteBuffer.allocate(3)                         //2 + 1
                .order(ByteOrder.LITTLE_ENDIAN)
                .put(getNextFrameId())
                .putShort((short) message.getRPeakSlope())  //short (2 Byte)
                .array();

        return new MS12Message(EMS12MsgType.RSlopeSensitivity, EMessageDirection.PCtoMS12, array);
    }

    /**
     * The boolean is widened to a short, so true becomes bytes 01 00 and false 00 00, and it is
     * sent with the HRVEnable frame type.
     */
    private MS12Message serializeSetRealTimeAnalysisMessage(final SetRealTimeAnalysisMessage message) {
        final byte[] array = ByteBuffer.allocate(3)                         //2 + 1
                .order(ByteOrder.LITTLE_ENDIAN)
                .put(getNextFrameId())
                .putShort(message.isRealTimeAnalysis() ? (short)1 : (short)0)   //short (2 Byte)
                .array();

        return new MS12Message(EMS12MsgType.HRVEnable, EMessageDirection.PCtoMS12, array);
    }

    /**
     * The channel number is sent in an AnalysisChannel frame, which is also the first field
     * decoded back in deserializeAnalysisInfo.
     */
    private MS12Message serializeSetRealTimeChannelMessage(final SetRealTimeChannelMessage message) {
        final byte[] array = ByteBuffer.allocate(3)                         //2 + 1
                .order(ByteOrder.LITTLE_ENDIAN)
                .put(getNextFrameId())
                .putShort((short) message.getRealTimeChannel())    //short (2 Byte)
                .array();

        return new MS12Message(EMS12MsgType.AnalysisChannel, EMessageDirection.PCtoMS12, array);
    }

    /**
     * Recorder type is truncated to a short and sent in a RecorderType frame.
     */
    private MS12Message serializeSetRecorderTypeMessage(final SetRecorderTypeMessage message) {
        final byte[] array = ByteBuffer.allocate(3)                         //2 + 1
                .order(ByteOrder.LITTLE_ENDIAN)
                .put(getNextFrameId())
                .putShort((short) message.getRecorderType()) //short (2 Byte)
                .array();

        return new MS12Message(EMS12MsgType.RecorderType, EMessageDirection.PCtoMS12, array);
    }

    /**
     * Send rate is truncated to a short and sent in a SendRate frame.
     */
    private MS12Message serializeSetSendRateMessage(final SetSendRateMessage message) {
        final byte[] array = ByteBuffer.allocate(3)                         //2 + 1
                .order(ByteOrder.LITTLE_ENDIAN)
                .put(getNextFrameId())
                .putShort((short) message.getSendRate())   //short (2 Byte)
                .array();

        return new MS12Message(EMS12MsgType.SendRate, EMessageDirection.PCtoMS12, array);
    }

    /**
     * Encodes the enable flag as 1 or 0 in a two-byte little-endian short, the same encoding that
     * deserializeSettingsInfo turns back into a boolean with != 0.
     */
    private MS12Message serializeSetPMDetectionMessage(final SetPMDetectionMessage message) {
        final byte[] array = ByteBuffer.allocate(3)                         //2 + 1
                .order(ByteOrder.LITTLE_ENDIAN)
                .put(getNextFrameId())
                .putShort(message.isPMDetectionEnabled() ? (short)1 : (short)0) //short (2 Byte)
                .array();

        return new MS12Message(EMS12MsgType.PMDetection, EMessageDirection.PCtoMS12, array);
    }

    @Override
    public IMessage deserializeMessage(final MS12Message rawMessage) {
        // The superclass gets the first chance, and a null result is taken to mean it has no
        // decoder for this type, so a type handled there never reaches the switch below.
        IMessage deserializedMsg = super.deserializeMessage(rawMessage);

        if( deserializedMsg == null ) {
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
                case ButtonPressed:
                    deserializedMsg = deserializeButtonPressedMessage(rawMessage);
                    break;
                // Unknown types are logged and the method returns null, so callers must be ready
                // for a null result rather than an exception.
                default: {
                    LOG.warn("Message not supported for deserialization: {}", rawMessage.getMessageType());
                    break;
                }
            }
        }

        return deserializedMsg;
    }

    /**
     * Reads six consecutive unsigned 16-bit fields at offsets 0 to 10, so the payload must hold at
     * least 12 bytes.
     */
    private MS12usbAnalysisInfoMessage deserializeAnalysisInfo(final MS12Message rawMessage) {
        final MS12usbAnalysisInfoMessage message = new MS12usbAnalysisInfoMessage();
        message.setAnalysisChannel(rawMessage.getUnsignedShortValue(0));
        message.setPmSensitivity(rawMessage.getUnsignedShortValue(2));
        message.setPmProtectTime(rawMessage.getUnsignedShortValue(4));
        message.setPmHideSamples(rawMessage.getUnsignedShortValue(6));
        message.setrPeakSensitivity(rawMessage.getUnsignedShortValue(8));
        message.setrPeakSlopeSensitivity(rawMessage.getUnsignedShortValue(10));
        return message;
    }

    /**
     * The two flag fields at offsets 2 and 8 count as enabled for any non-zero value, not only 1.
     */
    private MS12usbSettingsInfoMessage deserializeSettingsInfo(final MS12Message rawMessage) {
        final MS12usbSettingsInfoMessage message = new MS12usbSettingsInfoMessage();
        message.setSamplingRate(rawMessage.getUnsignedShortValue(0));
        message.setRealTimeAnalysis(rawMessage.getUnsignedShortValue(2) != 0);
        message.setFilterOrder(rawMessage.getUnsignedShortValue(4));
        message.setLeadOffsetSensitivity(rawMessage.getUnsignedShortValue(6));
        message.setPmEnabled(rawMessage.getUnsignedShortValue(8) != 0);
        return message;
    }

    /**
     * Decodes a fixed 24-byte numeric header followed by a license text, with the byte ranges
     * given beside each field.
     */
    private MS12usbRecorderInfoMessage deserializeRecorderInfo(final MS12Message rawMessage) {
        final MS12usbRecorderInfoMessage recorderInfo = new MS12usbRecorderInfoMessage();
        recorderInfo.setRecorderType(rawMessage.getUnsignedShortValue(0));          //Bytes 0-1
        recorderInfo.setRecorderSerial(rawMessage.getUnsignedIntValue(2));          //Bytes 2-5
        recorderInfo.setRecorderVersion(rawMessage.getUnsignedShortValue(6));       //Bytes 6-7
        recorderInfo.setRecorderSubVersion(rawMessage.getUnsignedShortValue(8));    //Bytes 8-9
        recorderInfo.setCableType(rawMessage.getUnsignedShortValue(10));            //Bytes 10-11
        recorderInfo.setCableSerial(rawMessage.getUnsignedIntValue(12));            //Bytes 12-15
        recorderInfo.setOsVersion(rawMessage.getUnsignedShortValue(16));            //Bytes 16-17
        recorderInfo.setOsSubVersion(rawMessage.getUnsignedShortValue(18));         //Bytes 18-19
        // The unsigned 32-bit value is cast to int before the lookup, so a value above
        // Integer.MAX_VALUE would arrive negative.
        recorderInfo.setBaudRate(EBaudRate.fromBaudrate((int) rawMessage.getUnsignedIntValue(20))); //Bytes 20-23
        // String.trim removes leading and trailing characters up to U+0020, which strips both
        // spaces and NUL padding from the ASCII license field.
        recorderInfo.setLicense(
                new String(rawMessage.getDataBytes(24, 32), StandardCharsets.US_ASCII)
                        .trim());
        return recorderInfo;
    }

    /**
     * The payload is a single unsigned 32-bit press duration at offset 0.
     */
    private IMessage deserializeButtonPressedMessage(final MS12Message rawMessage) {
        final MS12usbButtonMessage message = new MS12usbButtonMessage();
        message.setButtonPressDuration(rawMessage.getUnsignedIntValue(0));
        return message;
    }
}
