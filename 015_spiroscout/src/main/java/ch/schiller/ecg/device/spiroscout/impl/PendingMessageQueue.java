package ch.schiller.ecg.device.spiroscout.impl;

import ch.schiller.ecg.dataprocessor.spi.device.IMessage;
import ch.schiller.ecg.dataprocessor.spi.device.IMessageCallback;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Thread safe synchronized queue used to push messages to be sent, along with message metadata including callbacks.
 *
 */
@ParametersAreNonnullByDefault
final class PendingMessageQueue {

    /**
     * Every access is synchronized on this object, so the list itself needs no concurrent type.
     */
    private final List<MessageInfo> pendingMessages = new LinkedList<>();

    /**
     * Clears the complete message queue.
     */
    public synchronized void clear() {
        // Remove all elements from the queue
        pendingMessages.clear();
    }

    /**
     * Adds a message to the queue.
     *
     * @param messageInfo the message info
     */
    public synchronized void push(MessageInfo messageInfo) {
        pendingMessages.add(messageInfo);
    }

    /**
     * Gets and removes the oldest message with the given command from the queue.
     *
     * @param command the command to look for
     * @return the oldest matching message, or null
     */
    @Nullable
    public synchronized MessageInfo pop(ESpiroScoutCommand command) {
        // Scans from the oldest entry, so when several messages share a command, replies match
        // them first in, first out.
        for (Iterator<MessageInfo> messageInfoIter = pendingMessages.iterator(); messageInfoIter.hasNext();) {
            MessageInfo messageInfo = messageInfoIter.next();
            SpiroScoutMessage rawMessage = messageInfo.getRawMessage();
            // Entries pushed with a null raw message never match and stay in the queue until
            // clear().
            if (rawMessage != null && rawMessage.getCommand() == command) {
                messageInfoIter.remove();
                return messageInfo;
            }
        }

        return null;
    }

    /**
     * Contains message and callback metadata
     */
    static final class MessageInfo {
        private final SpiroScoutMessage rawMessage;
        private final IMessage message;
        private final IMessageCallback callback;

        /**
         * rawMessage may be null; pop() skips such entries.
         */
        MessageInfo(@Nullable SpiroScoutMessage rawMessage, IMessage message, IMessageCallback callback) {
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

        public SpiroScoutMessage getRawMessage() {
            return rawMessage;
        }
    }
}
