/*
 * Turns outgoing device-independent messages into MS12 frames sent from the PC to the MS12, and
 * turns received ACK frames back into acknowledgement messages. Every outgoing frame's payload
 * begins with a one-byte frame id taken from a counter shared by all factory instances, which lets
 * the handler match a later ACK to the request it answers. Some requests add a little-endian
 * integer or a fixed-size ASCII field after that id. serializeMessage picks the case by the
 * message type string and hands the payload-bearing cases to private helpers.
 */
package ch.schiller.ecg.device.ms12.internal;

import ch.schiller.ecg.dataprocessor.spi.device.IMessage;
import ch.schiller.ecg.dataprocessor.spi.device.messages.AckMessage;
import ch.schiller.ecg.dataprocessor.spi.device.messages.ResetEcgMessage;
import ch.schiller.ecg.dataprocessor.spi.device.messages.SetPMProtectionMessage;
import ch.schiller.ecg.dataprocessor.spi.device.messages.ShutdownDeviceMessage;
import ch.schiller.ecg.dataprocessor.spi.device.messages.StartEcgStreamingMessage;
import ch.schiller.ecg.dataprocessor.spi.device.messages.StopEcgStreamingMessage;
import ch.schiller.ecg.device.ms12.messages.LicenseMessage;
import ch.schiller.ecg.device.ms12.messages.RequestMS12InfoMessage;
import ch.schiller.ecg.device.ms12.messages.SerialNumberMessage;
import ch.schiller.ecg.device.ms12.messages.WakeUpMessage;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class MS12MessageFactory {
    /**
     * Static, so frame ids are drawn from one sequence for the whole process, not one per factory
     * instance.
     */
    private static final AtomicInteger FRAME_ID = new AtomicInteger();

    /**
     * Keeps only the low eight bits of the incremented counter. The first call gives 1, call 255
     * gives 0xFF (-1 as a byte), and call 256 wraps to 0. The byte sequence stays continuous even
     * when the int counter itself overflows, because only its low byte is used.
     */
    byte getNextFrameId() {
        return (byte)(FRAME_ID.incrementAndGet() & 0xFF);
    }

    /**
     * Matching uses string equality on getMessageType(), so the cast in each branch relies on that
     * type string belonging to the matching class. An unsupported type throws
     * IllegalArgumentException rather than returning null.
     */
    public MS12Message serializeMessage(IMessage message) {
        String messageType = message.getMessageType();
        MS12Message serializedMsg = null;
        if( WakeUpMessage.MESSAGE_TYPE.equals(messageType) ) {
            serializedMsg = new MS12Message(EMS12MsgType.WakeUp, EMessageDirection.PCtoMS12, new byte[] { getNextFrameId() } );
        }
        else if (SetPMProtectionMessage.MESSAGE_TYPE.equals(messageType) ){
            serializedMsg = serializePMProtectionMessage((SetPMProtectionMessage) message);
        }
        else if (ShutdownDeviceMessage.MESSAGE_TYPE.equals(messageType) ){
            // Shutdown is encoded as the same StopSend frame that stops ECG streaming.
            serializedMsg = new MS12Message(EMS12MsgType.StopSend,
                    EMessageDirection.PCtoMS12, new byte[] { getNextFrameId() } );
        }
        else if (ResetEcgMessage.MESSAGE_TYPE.equals(messageType)) {
            serializedMsg = serializeResetEcgMessage((ResetEcgMessage) message);
        }
        else if (StartEcgStreamingMessage.MESSAGE_TYPE.equals(messageType) ){
            serializedMsg = new MS12Message(EMS12MsgType.StartSend,
                    EMessageDirection.PCtoMS12, new byte[] { getNextFrameId() } );
        }
        else if (StopEcgStreamingMessage.MESSAGE_TYPE.equals(messageType) ){
            serializedMsg = new MS12Message(EMS12MsgType.StopSend,
                    EMessageDirection.PCtoMS12, new byte[] { getNextFrameId() } );
        }
        else if (RequestMS12InfoMessage.MESSAGE_TYPE.equals(messageType) ){
            serializedMsg = new MS12Message(EMS12MsgType.SendMS12Info,
                    EMessageDirection.PCtoMS12, new byte[] { getNextFrameId() } );
        }
        else if (SerialNumberMessage.MESSAGE_TYPE.equals(messageType) ){
            serializedMsg = serializeSerialNumberMessage((SerialNumberMessage) message);
        }
        else if (LicenseMessage.MESSAGE_TYPE.equals(messageType) ){
            serializedMsg = serializeLicenseMessage((LicenseMessage) message);
        }
        else {
            throw new IllegalArgumentException("Message not supported: " + messageType);
        }

        return serializedMsg;
    }

    /**
     * The protection flag chooses between two distinct frame types, and both carry only a frame
     * id.
     */
    private MS12Message serializePMProtectionMessage(SetPMProtectionMessage pmProtectionMessage) {
        if( pmProtectionMessage.isProtectionOn() ) {
            return new MS12Message(EMS12MsgType.PMProtectionOn,
                    EMessageDirection.PCtoMS12, new byte[] { getNextFrameId() } );
        }
        else {
            return new MS12Message(EMS12MsgType.PMProtectionOff,
                    EMessageDirection.PCtoMS12, new byte[] { getNextFrameId() } );
        }
    }

    private MS12Message serializeResetEcgMessage(ResetEcgMessage msg) {
        // The payload is five bytes: the frame id, then the reset time as a little-endian int. For
        // example, 300 seconds (0x012C) becomes 2C 01 00 00 after the id.
        byte[] array = ByteBuffer
                .allocate(1 + Integer.BYTES)
                .order(ByteOrder.LITTLE_ENDIAN)
                .put(getNextFrameId())
                .putInt(msg.getResetTimeInSeconds())
                .array();
        return new MS12Message(EMS12MsgType.EcgReset,
                EMessageDirection.PCtoMS12, array);
    }

    private MS12Message serializeSerialNumberMessage(SerialNumberMessage msg) {
        // Same five-byte layout as the reset frame: the frame id, then the serial number as a
        // little-endian int.
        byte[] array = ByteBuffer
                .allocate(1 + Integer.BYTES)
                .order(ByteOrder.LITTLE_ENDIAN)
                .put(getNextFrameId())
                .putInt(msg.getSerialNumber())
                .array();
        return new MS12Message(EMS12MsgType.RecorderSN,
                EMessageDirection.PCtoMS12, array);
    }

    private MS12Message serializeLicenseMessage(LicenseMessage msg) {
        // Characters outside US-ASCII are encoded as '?'. The 33-byte buffer holds the id plus 32
        // license bytes: a shorter license leaves trailing zero bytes, and a longer one makes put
        // throw BufferOverflowException.
        byte[] data = msg.getLicense().getBytes(StandardCharsets.US_ASCII);
        // frame id followed by a fixed size license field
        byte[] array = ByteBuffer
                .allocate(33)
                .order(ByteOrder.LITTLE_ENDIAN)
                .put(getNextFrameId())
                .put(data)
                .array();
        return new MS12Message(EMS12MsgType.License,
                EMessageDirection.PCtoMS12, array);
    }

    /**
     * Only ACK frames yield a message, an AckMessage that takes nothing from the frame. Every
     * other type returns null, so callers must check for null.
     */
    public IMessage deserializeMessage(MS12Message rawMessage) {
        if( rawMessage.getMessageType() == EMS12MsgType.ACK ) {
            // we have an acknowledge from the MS12
            return new AckMessage();
        }
        return null;
    }


}
