/*
 * Writes a message in the short format (short start byte, type, sequence number) or the standard
 * format (start byte, type, sequence number, payload size, header CRC, then payload and payload
 * CRC when the payload is not empty), the same layouts the parser reads, and flushes after each
 * message.
 */
package ch.schiller.ecg.device.streamer.impl;

import ch.schiller.ecg.dataprocessor.spi.device.IMessageSerializer;

import java.io.DataOutputStream;
import java.io.IOException;

public final class StreamerMessageSerializer implements IMessageSerializer<StreamerMessage> {

    @Override
    public void serializeMessage(StreamerMessage message, DataOutputStream dataOut) throws IOException
    {
    	if (message.getType().isShortMessage()) {
    		
    		// The short format has no payload field, so any payload on such a message is not
    		// written.
    		serializeShortMessage(message.getType(), message.getSequentialNumber(), dataOut);
    	}
    	else {
    		serializeHeader(message, dataOut);
    		// With an empty payload the payload CRC is left out as well, which matches the
    		// parser's size-0 case.
    		if (message.getPayloadSize() > 0) {
    			serializePayload(message, dataOut);
    		}
    	}
    	// Flushing pushes the whole message through any buffering in the stream below, such as a
    	// buffered connection stream.
    	dataOut.flush();
    }
    
    private void serializeShortMessage(EMessageType type, int sequentialNumber, DataOutputStream dataOut) throws IOException {
    	
    	dataOut.write(StreamerMessage.SHORTMSG_START_BYTE);
    	dataOut.write(type.getId());
    	dataOut.writeShort(sequentialNumber);
    }
    
    private void serializeHeader(StreamerMessage message, DataOutputStream dataOut) throws IOException
    {
    	int startByte = StreamerMessage.MSG_START_BYTE;
    	byte typeId = message.getType().getId();
    	int seqNumber = message.getSequentialNumber();
    	// A null payload is written as size 0.
    	int payloadSize = (message.getPayload() != null ? message.getPayload().length : 0);
    	
    	dataOut.write(StreamerMessage.MSG_START_BYTE);
    	dataOut.write(message.getType().getId());
        dataOut.writeShort(message.getSequentialNumber());
        dataOut.writeShort(payloadSize);
        // The parser recomputes this CRC from the same six values, so the field order here must
        // stay in step with calculateHeaderCRC32.
        dataOut.writeInt((int)StreamerMessage.calculateHeaderCRC32(startByte, typeId, seqNumber, payloadSize));
    }

    private void serializePayload(StreamerMessage message, DataOutputStream dataOut) throws IOException
    {
    	dataOut.write(message.getPayload());
        dataOut.writeInt(message.getPayloadChecksum());
    }
}
