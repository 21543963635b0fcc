/*
 * Writes one frame: start byte 0xFE for data messages or 0xF8 otherwise, the payload bytes
 * unchanged, then stop byte 0x54, flushed so it leaves at once.
 */
package ch.schiller.ecg.device.spiroscout.impl;

import ch.schiller.ecg.dataprocessor.spi.device.IMessageSerializer;

import java.io.DataOutputStream;
import java.io.IOException;

public final class SpiroScoutMessageSerializer implements IMessageSerializer<SpiroScoutMessage> {

    @Override
    public void serializeMessage(final SpiroScoutMessage message, final DataOutputStream dataOut) throws IOException {
        dataOut.write(message.isDataMessage() ? 0xFE : 0XF8);
        dataOut.write(message.getPayload());
        dataOut.write(0x54);
        dataOut.flush();
    }
}
