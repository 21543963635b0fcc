package ch.schiller.ecg.device.spiroscout.impl;

import ch.schiller.ecg.dataprocessor.spi.device.IMessage;
import ch.schiller.ecg.device.spiroscout.impl.msg.AckMessage;
import ch.schiller.ecg.device.spiroscout.impl.msg.CommandMessage;
import ch.schiller.ecg.device.spiroscout.impl.msg.StartFlowMessage;

/**
 * Serializes incoming and outgoing messages.
 *
 */
public final class SpiroScoutMessageFactory {

    public SpiroScoutMessageFactory() {
    }

    /**
     * Serialises an outgoing message.
     *
     * @param message a message issued by an IDeviceProfile
     * @return the message converted for SpiroScout
     */
    public SpiroScoutMessage serializeMessage(IMessage message) {
        if (message instanceof StartFlowMessage) {
            return serializeStartFlowMessage((StartFlowMessage) message);
        } else if (message instanceof CommandMessage) {
            return serializeCommandMessage((CommandMessage) message);
        } else {
            throw new UnsupportedOperationException("Unsupported message: " + message);
        }
    }

    private SpiroScoutMessage serializeStartFlowMessage(StartFlowMessage message) {
        // Payload is always four bytes with the command id in the last byte, index 3.
        final byte[] payload = new byte[4];
        payload[3] = (byte) message.getCommand().getId();
        payload[2] = (byte) message.getSampleRate().getId();
        // Resolution goes in the high nibble and linearisation in the low nibble; for example,
        // resolution 1 with linearisation 3 gives 0x13. Linearisation ids must stay below 16.
        payload[1] = (byte) (
                (message.getResolution().getId() << 4) +
                message.getLinearisation().getId()
        );
        payload[0] = (byte) message.getGeometry().getId();
        return new SpiroScoutMessage(false, message.getCommand(), payload);
    }

    private SpiroScoutMessage serializeCommandMessage(CommandMessage message) {
        // Bytes 0 to 2 stay zero, so only the command id is sent.
        final byte[] payload = new byte[4];
        payload[3] = (byte) message.getCommand().getId();
        return new SpiroScoutMessage(false, message.getCommand(), payload);
    }

    /**
     * Deserialises an incoming message.
     *
     * @param message a raw SpiroScout message
     * @return a message object recognised by the current IDeviceProfile
     */
    public IMessage deserializeMessage(final SpiroScoutMessage message) {
        if (message.isDataMessage()) {
            // Data frames are expected to be consumed by the profile before reaching this method.
            throw new UnsupportedOperationException("Unsupported data message: " + message);
        } else {
            // We got a msg packet. It can belong to any of the other valid commands.
            return new AckMessage(message.getCommand());
        }
    }
}
