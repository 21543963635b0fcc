/*
 * Writes a message in the frame layout the parser reads: start byte, payload length as a
 * big-endian short, payload, then CRC. It then flushes so each frame leaves at once.
 */
package ch.schiller.ecg.dataprocessor.spi.device.throughput;

import ch.schiller.ecg.dataprocessor.spi.device.IMessageSerializer;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Serializer for DataMessages.
 *
 */
final class DataMsgSerializer implements IMessageSerializer<DataMsg> {

    @Override
    public void serializeMessage(final DataMsg message, final DataOutputStream dataOut) throws IOException {
        dataOut.writeByte(DataMsg.START_BYTE);
        dataOut.writeShort(message.getDataLength());
        dataOut.write(message.getData());
        dataOut.writeShort(message.getCrc());
        dataOut.flush();
    }

}
