package ch.schiller.ecg.device.spiroscout.impl;

import ch.schiller.ecg.dataprocessor.spi.device.IDeviceProfile;
import ch.schiller.ecg.dataprocessor.spi.device.IMessage;
import ch.schiller.ecg.dataprocessor.spi.device.IMessageCallback;

import java.util.concurrent.BlockingQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Offers incoming messages to the current {@link IDeviceProfile} first and dispatches the remaining ones to the
 * callbacks of pending outgoing messages.
 *
 */
public class SpiroScoutMessageHandler implements Runnable {

    private static final Logger LOG = LoggerFactory.getLogger(SpiroScoutMessageHandler.class);

    private final PendingMessageQueue pendingMessages = new PendingMessageQueue();
    private final SpiroScoutMessageFactory messageFactory = new SpiroScoutMessageFactory();
    private final BlockingQueue<SpiroScoutMessage> outMessage;
    private final BlockingQueue<SpiroScoutMessage> inMessage;
    /**
     * Written by setActiveProfile and read from the handler thread without synchronization, so the
     * change may not be seen at once.
     */
    private IDeviceProfile<SpiroScoutMessage> profile;

    public SpiroScoutMessageHandler(BlockingQueue<SpiroScoutMessage> outMessage, BlockingQueue<SpiroScoutMessage> inMessage) {
        this.outMessage = outMessage;
        this.inMessage = inMessage;
    }

    /**
     * Actually handles incoming messages.
     */
    @Override
    public void run() {
        LOG.debug("Starting input message handler");
        try {
            // Running until being interrupted ("proper" exit condition)
            while (!Thread.currentThread().isInterrupted()) {
                SpiroScoutMessage message = inMessage.take();

                // The profile gets the first chance at every message; only messages it declines,
                // or all messages when no profile is set, go to the pending callbacks.
                if (this.profile == null || !profile.processDataMessage(message)) {
                    processMessage(message);
                }
            }
        } catch (InterruptedException ex) {
            // Exit condition
            Thread.currentThread().interrupt();
            LOG.info("Input message handler interrupted, exiting...");
        }
        LOG.debug("Stopped input message handler");
    }

    /**
     * Sets the profile that incoming messages are offered to first.
     *
     * @param profile the new profile
     */
    public void setActiveProfile(IDeviceProfile<SpiroScoutMessage> profile) {
        // Set the active profile
        this.profile = profile;
    }

    /**
     * Sends a {@link IMessage} with a {@link IMessageCallback} to the message pump.
     *
     * @param message the message to be sent
     * @param callback the callback to be executed upon receipt
     */
    public void sendMessage(IMessage message, IMessageCallback callback) {
        // Add the message with the callback to the pending messages
        SpiroScoutMessage rawMessage = messageFactory.serializeMessage(message);
        // Registered before the frame is queued so a fast reply cannot arrive before its callback
        // is known.
        pendingMessages.push(new PendingMessageQueue.MessageInfo(rawMessage, message, callback));

        // Tell the worker we have a new message to process
        outMessage.add(rawMessage);
    }

    /**
     * Processes a <b>non</b>-data byte sequence (i.e., header and standard msg).
     * @param message the message to be processed
     */
    private void processMessage(SpiroScoutMessage message) {
        // Matching uses the command only, so a reply pairs with the oldest pending request of that
        // command.
        PendingMessageQueue.MessageInfo messageInfo = pendingMessages.pop(message.getCommand());
        if (messageInfo != null) {
            if (messageInfo.getCallback() != null) {
                final IMessage deserializedMessage = messageFactory.deserializeMessage(message);
                messageInfo.getCallback().messageReceived(deserializedMessage);
            } else {
                // Reached when a pending entry matches but has no callback. A reply with no
                // pending entry is dropped silently.
                LOG.info("Received unexpected message {}", message);
            }
        }
    }

    /**
     * Clears all queued messages and input/output queues.
     */
    public void reset() {
        // Clear queued messages
        outMessage.clear();
        // Clears the queues but does not stop the handler thread, which continues waiting on
        // take().
        inMessage.clear();
        pendingMessages.clear();
    }
}
