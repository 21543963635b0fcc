/*
 * Extends the generic MessageWriter so that, after an MS12Message of type StartSend has been
 * written, the writing thread pauses 100 ms before the call returns. Any other message, including
 * values that are not MS12Message, goes through the base class alone without a pause.
 */
package ch.schiller.ecg.device.ms12.messages;

import ch.schiller.ecg.dataprocessor.spi.device.IDeviceConnection;
import ch.schiller.ecg.dataprocessor.spi.device.IMessageSerializer;
import ch.schiller.ecg.dataprocessor.spi.device.MessageWriter;
import ch.schiller.ecg.device.ms12.internal.EMS12MsgType;
import ch.schiller.ecg.device.ms12.internal.MS12Message;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.concurrent.BlockingQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MS12MessageWriter<MessageType> extends MessageWriter<MessageType>  {
    private static final Logger LOG = LoggerFactory.getLogger(MS12MessageWriter.class);
    /**
     * Creates a new Instance with the given connection, serializer, and queue
     *
     * @param connection
     * @param msgSerializer
     * @param msgQueue
     */
    public MS12MessageWriter(IDeviceConnection connection, IMessageSerializer<MessageType> msgSerializer, BlockingQueue<MessageType> msgQueue, boolean autoReconnect) {
        super(connection, msgSerializer, msgQueue, autoReconnect);
    }

    @Override
    protected void writeMessage(DataOutputStream outputStream, MessageType message) throws IOException, InterruptedException {
        // The message is written first, so the pause follows the StartSend instead of delaying it.
        super.writeMessage(outputStream, message);

        if (message instanceof MS12Message) {
            if (((MS12Message)message).getMessageType() == EMS12MsgType.StartSend) {
                try {
                    // Blocks the writer's thread for 100 ms, which holds back whatever is written
                    // next on that thread.
                    Thread.sleep(100);
                } catch (InterruptedException ex) {
                    // The interruption is not rethrown. Setting the flag again lets code further
                    // up the same thread still see it, and the pause ends early.
                    Thread.currentThread().interrupt();
                    // Restore interrupted state...
                    LOG.error("Start ECG streaming has been interrupted", ex);
                }
            }
        }
    }
}
