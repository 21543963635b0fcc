/*
 * Coordinates request and answer traffic with an MS12 over two queues. sendMessage serializes
 * requests through the factory onto the outgoing queue and records them as pending. run, on its
 * own thread, takes incoming frames and routes them to the active profile, to subclass hooks for
 * battery and info frames, to ACK matching, or to the event callback. Device-information answers
 * are cached by message type, so repeated queries are answered without traffic; subclasses decide
 * which types are cacheable, fill the cache and release waiting callers through
 * processPendingMessage. Sending any settings message empties the cache, so later info queries go
 * back to the device.
 */
package ch.schiller.ecg.device.ms12.internal;

import ch.schiller.ecg.dataprocessor.spi.device.DeviceIdentification;
import ch.schiller.ecg.dataprocessor.spi.device.IDeviceProfile;
import ch.schiller.ecg.dataprocessor.spi.device.IMessage;
import ch.schiller.ecg.dataprocessor.spi.device.IMessageCallback;
import ch.schiller.ecg.dataprocessor.spi.device.messages.SetPMProtectionMessage;
import ch.schiller.ecg.device.ms12.messages.LicenseMessage;
import ch.schiller.ecg.device.ms12.messages.RequestMS12InfoMessage;
import ch.schiller.ecg.device.ms12.messages.SerialNumberMessage;
import ch.schiller.ecg.device.ms12.messages.SetBaudrateMessage;
import ch.schiller.ecg.device.ms12.messages.SetFilterOrderMessage;
import ch.schiller.ecg.device.ms12.messages.SetLeadOffSensitivityMessage;
import ch.schiller.ecg.device.ms12.messages.SetPMDetectionMessage;
import ch.schiller.ecg.device.ms12.messages.SetPMHideSamplesMessage;
import ch.schiller.ecg.device.ms12.messages.SetPMProtectionTimeMessage;
import ch.schiller.ecg.device.ms12.messages.SetPMSensitivityMessage;
import ch.schiller.ecg.device.ms12.messages.SetRPeakSensitivityMessage;
import ch.schiller.ecg.device.ms12.messages.SetRPeakSlopeMessage;
import ch.schiller.ecg.device.ms12.messages.SetRealTimeAnalysisMessage;
import ch.schiller.ecg.device.ms12.messages.SetRealTimeChannelMessage;
import ch.schiller.ecg.device.ms12.messages.SetRecorderTypeMessage;
import ch.schiller.ecg.device.ms12.messages.SetSendRateMessage;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class MS12MessageHandler implements Runnable {
    private static final Logger LOG = LoggerFactory.getLogger(MS12MessageHandler.class);

    /**
     * Message types that change device configuration; sending any of them invalidates the cached
     * device information.
     */
    private static final Set<String> SETTINGS_MSG_TYPES = Collections.unmodifiableSet(
            new HashSet<String>( Arrays.asList(
                    SerialNumberMessage.MESSAGE_TYPE,
                    LicenseMessage.MESSAGE_TYPE,
                    SetBaudrateMessage.MESSAGE_TYPE,
                    SetFilterOrderMessage.MESSAGE_TYPE,
                    SetLeadOffSensitivityMessage.MESSAGE_TYPE,
                    SetPMHideSamplesMessage.MESSAGE_TYPE,
                    SetPMProtectionMessage.MESSAGE_TYPE,
                    SetPMProtectionTimeMessage.MESSAGE_TYPE,
                    SetPMSensitivityMessage.MESSAGE_TYPE,
                    SetRPeakSensitivityMessage.MESSAGE_TYPE,
                    SetRPeakSlopeMessage.MESSAGE_TYPE,
                    SetRealTimeAnalysisMessage.MESSAGE_TYPE,
                    SetRealTimeChannelMessage.MESSAGE_TYPE,
                    SetRecorderTypeMessage.MESSAGE_TYPE,
                    SetSendRateMessage.MESSAGE_TYPE,
                    SetPMDetectionMessage.MESSAGE_TYPE))
    );

    private final MS12MessageFactory messageFactory;

    /**
     * This class only adds frames to this queue and clears it; writing them to the device happens
     * elsewhere.
     */
    private final BlockingQueue<MS12Message> outMessage;

    /**
     * Frames received from the device; run consumes them one at a time.
     */
    private final BlockingQueue<MS12Message> inMessage;

    private final DeviceIdentification deviceId;

    private IDeviceProfile<MS12Message> activeProfile;

    private IMessageCallback eventCallback;

    /**
     * Requests awaiting an answer. They are removed either by an ACK's type and frame id, or by
     * message type when a cached-info answer arrives.
     */
    private final PendingMessageQueue pendingMessages = new PendingMessageQueue();

    /**
     * Maps a message type to the last answer of that type. It is a synchronized map, so each
     * single get, put and clear call is atomic across threads.
     */
    private final Map<String, IMessage> deviceInformation = Collections
            .synchronizedMap(new HashMap<>());


    public MS12MessageHandler(DeviceIdentification deviceId, BlockingQueue<MS12Message> inMessage, BlockingQueue<MS12Message> outMessage, MS12MessageFactory messageFactory) {
        this.deviceId = deviceId;
        this.outMessage = outMessage;
        this.inMessage = inMessage;
        this.messageFactory = messageFactory;
    }

    /**
     * Returns null when no answer of this type is cached.
     */
    protected IMessage getCachedMessage(String messageType) {
        return deviceInformation.get(messageType);
    }

    /**
     * Replaces any earlier answer that has the same message type.
     */
    protected void putMessageToCache(IMessage message) {
        deviceInformation.put(message.getMessageType(), message);
    }

    protected DeviceIdentification getDeviceId() {
        return deviceId;
    }

    protected MS12MessageFactory getMessageFactory() {
        return messageFactory;
    }

    public void setActiveProfile(IDeviceProfile<MS12Message> activeProfile) {
        this.activeProfile = activeProfile;
    }

    public void setEventCallback(IMessageCallback eventCallback) {
        this.eventCallback = eventCallback;
    }

    /**
     * There are three paths. A cached answer goes straight to the callback on the caller's thread
     * and nothing is sent. A cacheable type with no answer yet is parked, and an info request is
     * sent if the subclass still lacks info. Every other message is serialized, recorded with its
     * frame and queued. A null callback is allowed and simply means nothing is delivered.
     */
    public void sendMessage(IMessage message, IMessageCallback callback ) {
        IMessage cachedAnswer = getCachedMessage(message.getMessageType());
        if (cachedAnswer != null) {
            if (callback != null) {
                callback.messageReceived(cachedAnswer);
            }
        } else if(isCachedMessageType(message.getMessageType())) {
            // The raw frame is null because nothing is sent for this entry; processPendingMessage
            // releases it, not an ACK.
            pendingMessages.push(new PendingMessageQueue.MessageInfo(null, message, callback));

            // A new info request goes out on every such call while info is incomplete, so two
            // quick queries send two requests.
            if( !areAllInfoMessagesReceived() ) {
                RequestMS12InfoMessage requestInfoMessage = new RequestMS12InfoMessage();
                MS12Message rawMessage = messageFactory.serializeMessage(requestInfoMessage);
                // Recorded with its frame so the ACK for the info request can be matched and
                // removed; it has no callback.
                pendingMessages.push(new PendingMessageQueue.MessageInfo(rawMessage, requestInfoMessage, null));
                outMessage.add(rawMessage);
            }
        }
        else {
            if( SETTINGS_MSG_TYPES.contains(message.getMessageType())) {
                // Cleared before the frame is queued, so any query after this call goes to the
                // device instead of returning values from before the change.
                clearDeviceInfoCache();
            }

            MS12Message rawMessage = messageFactory.serializeMessage(message);
            // The pending entry is pushed before the frame is queued, so its ACK cannot arrive
            // before the entry exists.
            pendingMessages.push(new PendingMessageQueue.MessageInfo(rawMessage, message, callback));
            outMessage.add(rawMessage);
        }
    }

    /**
     * Drops unsent frames, unprocessed received frames, cached answers and pending requests.
     * Callbacks of the dropped pending requests are never called.
     */
    public void reset() {
        // make sure the send buffer is clean
        outMessage.clear();
        inMessage.clear();
        deviceInformation.clear();
        pendingMessages.clear();
    }

    public void clearDeviceInfoCache() {
        deviceInformation.clear();
    }

    @Override
    public void run() {
        LOG.debug("Starting {}", Thread.currentThread().getName());
        try {
            // take blocks until a frame arrives; an interruption while waiting ends the loop
            // through the catch.
            while (!Thread.currentThread().isInterrupted()) {
                MS12Message message = inMessage.take();
                if (message != null) {
                    processMS12Message(message);
                }
            }
        } catch (InterruptedException ex) {
            // Restores the interrupt flag that the exception cleared, so code after run can see
            // the thread was interrupted.
            Thread.currentThread().interrupt();
            LOG.debug("{} interrupted, exiting...", Thread.currentThread().getName());
        }

        // Runs after the loop ends by either route, so a stopped handler leaves empty queues,
        // cache and pending list behind.
        reset();
        LOG.debug("Stopped {}", Thread.currentThread().getName());
    }

    /**
     * The active profile sees each frame first. Only when there is no profile, or it returns
     * false, does the frame type decide: battery and info frames go to subclass hooks, ACKs are
     * matched, the listed types are dropped silently, and all others become events.
     */
    private void processMS12Message(MS12Message message) {
        boolean processedByProfile = false;
        if (activeProfile != null) {
            processedByProfile = activeProfile.processDataMessage(message);
        }
        if (!processedByProfile) {
            switch (message.getMessageType()) {
                case Battery:
                    handleBatteryMessage(message);
                    break;
                case RecorderInfo:
                    handleRecorderInfoMessage(message);
                    break;
                case AnalysisInfo:
                    handleAnalysisInfoMessage(message);
                    break;
                case SettingsInfo:
                    handleSettingsInfoMessage(message);
                    break;
                case ACK:
                    // Acknowledge message
                    handleAnswerMessage(message);
                    break;
                case Scount:
                case RecorderSN:
                case SendRate:
                case RecorderType:
                case Cable:
                case FilterOrder:
                    break;
                default:
                    handleEventMessage(message);
            }
        }
    }

    /**
     * Pops every pending entry of the answer's type, so all callers waiting on that type receive
     * the same answer object. Entries without a callback are removed and nothing is delivered for
     * them.
     */
    void processPendingMessage(IMessage answer) {
        PendingMessageQueue.MessageInfo messageInfo;
        while( (messageInfo = pendingMessages.pop(answer.getMessageType())) != null ) {
            if (messageInfo.getCallback() != null) {
                messageInfo.getCallback().messageReceived(answer);
            }
        }
    }

    private void handleAnswerMessage(MS12Message message) {
        LOG.debug("Handle answer message {}", message);
        // Byte 0 of the ACK payload holds the id of the acknowledged frame type. Byte 1 holds its
        // frame id, which is the first payload byte the factory wrote when the request was sent.
        EMS12MsgType answeredMessageType = EMS12MsgType.fromId(message.getByteValue(0));
        byte frameId = message.getByteValue(1);
        // The pending entry is looked up by the acknowledged type together with the frame id.
        PendingMessageQueue.MessageInfo answeredMessageInfo = pendingMessages.pop(answeredMessageType, frameId);
        if (answeredMessageInfo != null) {
            if (answeredMessageInfo.getCallback() != null) {
                // For an ACK frame the factory returns an AckMessage, and that is what the
                // callback receives.
                IMessage answerMessage = messageFactory.deserializeMessage(message);
                answeredMessageInfo.getCallback().messageReceived(answerMessage);
            }
        } else {
            // An unmatched ACK is only logged, for example one arriving after reset cleared the
            // pending entries.
            LOG.warn("Received ACK ({}) without pending message", answeredMessageType);
        }
    }

    private void handleEventMessage(MS12Message message) {
        LOG.debug("Handle event message {}", message);
        if (eventCallback != null) {
            // Frames the factory cannot deserialize yield null and are dropped without notice.
            IMessage eventMessage = messageFactory.deserializeMessage(message);
            if( eventMessage != null ) {
                eventCallback.messageReceived(eventMessage);
            }
        } else {
            LOG.debug("No event-callback registered");
        }
    }

    /**
     * Subclass hooks, called on the handler thread for the frame types routed to them.
     */
    protected abstract void handleBatteryMessage(MS12Message message);

    protected abstract void handleRecorderInfoMessage(MS12Message message);

    protected abstract void handleAnalysisInfoMessage(MS12Message message);

    protected abstract void handleSettingsInfoMessage(MS12Message message);

    /**
     * sendMessage calls this to decide whether a new info request must be sent.
     */
    protected abstract boolean areAllInfoMessagesReceived();

    /**
     * True for types answered from cached device information rather than by an ACK.
     */
    protected abstract boolean isCachedMessageType(String messageType);
}
