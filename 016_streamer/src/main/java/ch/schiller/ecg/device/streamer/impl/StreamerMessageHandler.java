/*
 * Connects two queues. sendMessage converts generic messages and adds them to the outgoing queue,
 * while a thread executing run takes incoming messages, drops any with a bad payload checksum and
 * hands the rest to the active profile. The profile can be replaced from another thread at any
 * time, and volatile makes the new value visible to the loop.
 */
package ch.schiller.ecg.device.streamer.impl;

import ch.schiller.ecg.dataprocessor.spi.device.IMessage;
import ch.schiller.ecg.device.streamer.impl.profiles.StreamerProfile;

import java.util.concurrent.BlockingQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StreamerMessageHandler implements Runnable {

    private static final Logger LOG = LoggerFactory.getLogger(StreamerMessageHandler.class);

    private final BlockingQueue<StreamerMessage> outMessage;

    private final BlockingQueue<StreamerMessage> inMessage;

    private volatile StreamerProfile activeProfile;

    private final StreamerMessageFactory msgFactory = new StreamerMessageFactory();

    public StreamerMessageHandler(BlockingQueue<StreamerMessage> outMessage, BlockingQueue<StreamerMessage> inMessage) {

    	this.outMessage = outMessage;
    	this.inMessage = inMessage;
    }

    public void setActiveProfile(StreamerProfile activeProfile) {

        this.activeProfile = activeProfile;
    }

    @Override
    public void run() {

        LOG.debug("Starting input message handler");

        try {
            while (!Thread.currentThread().isInterrupted()) {

                // take blocks until a message arrives; an interrupt while it waits ends the loop
                // through InterruptedException.
                final StreamerMessage message = inMessage.take();

                processMessage(message);
            }
        }
        catch (InterruptedException ex) {
            
            LOG.debug("Input message handler interrupted, exiting...", ex);
            
        	// Restores the interrupt flag that was cleared when the exception was thrown, so the
        	// thread's owner can still see it.
        	Thread.currentThread().interrupt();
        }
        // Drops any messages still queued when the loop ends.
        inMessage.clear();
        
        LOG.debug("Stopped input message handler");
    }

    private void processMessage(StreamerMessage message) {

        if (!message.isChecksumValid()) {

            LOG.warn("Streamer datapackage checksum error");

            return;
        }

        // When no profile is set, valid messages are dropped without a log entry.
        if (activeProfile != null) {
            activeProfile.processDataMessage(message);
        }
    }

    public void sendMessage(IMessage message) {
    	
        StreamerMessage nativeMsg = msgFactory.serializeMessage(message);
        // add throws IllegalStateException if a bounded queue is full, instead of waiting for
        // space.
        outMessage.add(nativeMsg);
    }
}
