/*
 * Reads one message from a stream and chooses the format by its start byte. The short format
 * carries a type and a sequence number; the standard format carries type, sequence number, payload
 * size and header CRC, followed by a payload and its CRC when the size is non-zero. An unknown
 * start byte, unknown type or header CRC mismatch returns null, and the bytes read so far stay
 * consumed. The payload CRC is not checked here.
 */
package ch.schiller.ecg.device.streamer.impl;

import ch.schiller.ecg.dataprocessor.spi.device.IMessageParser;

import java.io.DataInputStream;
import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class StreamerMessageParser implements IMessageParser<StreamerMessage> {

    private static final Logger LOG = LoggerFactory.getLogger(StreamerMessageParser.class);

    @Override
    public StreamerMessage parseMessage(DataInputStream dataIn) throws IOException {

    	// At end of stream read returns -1, which falls through to the default case and gives
    	// null.
    	int startByte = dataIn.read();
    	
    	switch (startByte)
    	{
    	case StreamerMessage.SHORTMSG_START_BYTE:
    		return parseShortMessage(dataIn);
    		
    	case StreamerMessage.MSG_START_BYTE:
    		return parseStandardMessage(dataIn);
    		
    	default:
    		LOG.debug("Invalid start byte: {}", Integer.toHexString(startByte));
    		return null;
    	}
    }
    
    private StreamerMessage parseStandardMessage(DataInputStream dataIn) throws IOException {
    	
        EMessageType type = EMessageType.fromId(dataIn.readByte());
        if (type == EMessageType.INVALID) {
        
        	return null;
        }

        // readShort is signed, and the mask restores the unsigned range; e.g. wire bytes FF FF
        // read as -1 and become 65535.
        int seqNumber = ((int)dataIn.readShort()) & 0xFFFF;
        int payloadSize = ((int)dataIn.readShort()) & 0xFFFF;

        // Both sides are the low 32 bits of the CRC, so comparing them as int is exact.
        int headerChecksum = dataIn.readInt();

        // check checksum
        int expectedHeaderChecksum = (int)StreamerMessage.calculateHeaderCRC32(StreamerMessage.MSG_START_BYTE, type.getId(),
                seqNumber, payloadSize);
        if (headerChecksum != expectedHeaderChecksum) {

            LOG.warn("Header checksum does not match {} != {}", Integer.valueOf(headerChecksum), Integer.valueOf(expectedHeaderChecksum));
            
            return null;
        }

        // With size 0 no payload CRC follows on the wire, and the message gets an empty payload
        // and checksum 0.
        if (payloadSize > 0) {

        	byte[] payload = new byte[payloadSize];
        	// readFully waits for every payload byte or throws EOFException if the stream ends
        	// first.
        	dataIn.readFully(payload);
        	int payloadChecksum = dataIn.readInt();

        	// checksum is checked by StreamerMessage
            return StreamerMessage.createMessage(type, seqNumber, payload, payloadChecksum);
        }
        return StreamerMessage.createMessage(type, seqNumber);
    }
    
    private StreamerMessage parseShortMessage(DataInputStream dataIn) throws IOException {
    	
        EMessageType type = EMessageType.fromId(dataIn.readByte());
        if (type == EMessageType.INVALID) {
        
        	return null;
        }
        int seqNumber = ((int)dataIn.readShort()) & 0xFFFF;
        
        return StreamerMessage.createMessage(type, seqNumber);
    }
}
