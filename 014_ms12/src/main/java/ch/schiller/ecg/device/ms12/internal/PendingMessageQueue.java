/*
 * Holds requests that are waiting for a reply, in the order they were pushed. Entries can be
 * looked up either by raw frame type together with the frame id in byte 0 of the payload, or by
 * the logical message type string. Each pop removes and returns the oldest matching entry. Every
 * public method synchronizes on the queue, so pushing and popping can happen from different
 * threads.
 */
package ch.schiller.ecg.device.ms12.internal;

import ch.schiller.ecg.dataprocessor.spi.device.IMessage;
import ch.schiller.ecg.dataprocessor.spi.device.IMessageCallback;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
final class PendingMessageQueue {

    /**
     * A LinkedList lets the iterator remove a matched entry in place during the scan.
     */
    private final List<MessageInfo> pendingMessages = new LinkedList<>();

    public synchronized void clear() {
        pendingMessages.clear();
    }

    public synchronized void push(final MessageInfo messageInfo) {
        pendingMessages.add(messageInfo);
    }

    @Nullable
    public synchronized MessageInfo pop(final EMS12MsgType messageType, final byte frameId) {
        final Iterator<MessageInfo> messageInfoIter = pendingMessages.iterator();
        while(messageInfoIter.hasNext()) {
            final MessageInfo messageInfo = messageInfoIter.next();

            final MS12Message rawMessage = messageInfo.getRawMessage();
            if(rawMessage == null) {
                continue;
            }

            // Frame id and type must both match; comparing bytes directly means ids wrap within
            // the signed byte range.
            if(rawMessage.getMessageType() == messageType && rawMessage.getByteValue(0) == frameId) {
                messageInfoIter.remove();
                return messageInfo;
            }
        }

        return null;
    }

    @Nullable
    public synchronized MessageInfo pop(final String messageType) {
        final Iterator<MessageInfo> messageInfoIter = pendingMessages.iterator();
        while(messageInfoIter.hasNext()) {
            final MessageInfo messageInfo = messageInfoIter.next();

            final IMessage message = messageInfo.getMessage();
            if(message == null) {
                continue;
            }

            if(message.getMessageType().equals(messageType)) {
                messageInfoIter.remove();
                return messageInfo;
            }
        }

        return null;
    }

    /**
     * Links the raw frame that was sent, the logical message and the callback to notify when the
     * matching reply arrives.
     */
    static final class MessageInfo {

        private final MS12Message rawMessage;
        private final IMessage message;
        private final IMessageCallback callback;

        MessageInfo(
                final @Nullable MS12Message rawMessage,
                final IMessage message,
                final IMessageCallback callback) {
            this.rawMessage = rawMessage;
            this.message = message;
            this.callback = callback;
        }

        public IMessageCallback getCallback() {
            return callback;
        }

        public IMessage getMessage() {
            return message;
        }

        public MS12Message getRawMessage() {
            return rawMessage;
        }
    }
}
