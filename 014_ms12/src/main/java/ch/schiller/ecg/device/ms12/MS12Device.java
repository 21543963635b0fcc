/*
 * Drives one MS-12 ECG device of the "MS-12blue" or "MS-12USB" type over an IDeviceConnection. It
 * picks a sample-rate-specific profile for decoding waveforms and exchanges messages with the
 * device through worker threads. connect() starts a reader thread that fills the inbound queue, a
 * writer thread that drains the outbound queue, and the message handler thread that sits between
 * the two queues; the blue type also gets a connection-check timer. Callers send requests through
 * the handler either synchronously, with a timeout, or asynchronously with a callback. Profile
 * selection and the 1 kHz mode are meant to be settled before connect(), because connect() hands
 * the active profile to the handler.
 */
package ch.schiller.ecg.device.ms12;

import ch.schiller.ecg.ELeadConfiguration;
import ch.schiller.ecg.data.EECGSignal;
import ch.schiller.ecg.data.sample.calc.ILeadCalculator;
import ch.schiller.ecg.data.sample.calc.NEHBSignalsCalculator;
import ch.schiller.ecg.data.sample.meta.SignalMetaData2D;
import ch.schiller.ecg.dataprocessor.spi.DataDeviceProfile;
import ch.schiller.ecg.dataprocessor.spi.EDataType;
import ch.schiller.ecg.dataprocessor.spi.IChannelBuffer;
import ch.schiller.ecg.dataprocessor.spi.IErrorHandler;
import ch.schiller.ecg.dataprocessor.spi.device.DeviceIdentification;
import ch.schiller.ecg.dataprocessor.spi.device.EAmplifierType;
import ch.schiller.ecg.dataprocessor.spi.device.IDeviceConnection;
import ch.schiller.ecg.dataprocessor.spi.device.IEcgDevice;
import ch.schiller.ecg.dataprocessor.spi.device.IMessage;
import ch.schiller.ecg.dataprocessor.spi.device.IMessageCallback;
import ch.schiller.ecg.dataprocessor.spi.device.MessageReader;
import ch.schiller.ecg.dataprocessor.spi.device.SyncMessageCallback;
import ch.schiller.ecg.dataprocessor.spi.device.messages.AckMessage;
import ch.schiller.ecg.dataprocessor.spi.device.messages.SetPMProtectionMessage;
import ch.schiller.ecg.dataprocessor.spi.device.messages.StartEcgStreamingMessage;
import ch.schiller.ecg.dataprocessor.spi.device.messages.StopEcgStreamingMessage;
import ch.schiller.ecg.device.ms12.internal.MS12Message;
import ch.schiller.ecg.device.ms12.internal.MS12MessageHandler;
import ch.schiller.ecg.device.ms12.internal.MS12MessageParser;
import ch.schiller.ecg.device.ms12.internal.MS12MessageSerializer;
import ch.schiller.ecg.device.ms12.internal.MS12blueConnectionCheckTimer;
import ch.schiller.ecg.device.ms12.internal.MS12blueMessageHandler;
import ch.schiller.ecg.device.ms12.internal.MS12usbMessageHandler;
import ch.schiller.ecg.device.ms12.internal.profiles.MS12Profile;
import ch.schiller.ecg.device.ms12.internal.profiles.MS12Profile1000HzBalanced;
import ch.schiller.ecg.device.ms12.internal.profiles.MS12Profile1000HzLPostFull;
import ch.schiller.ecg.device.ms12.internal.profiles.MS12Profile1000HzLimbNehb;
import ch.schiller.ecg.device.ms12.internal.profiles.MS12Profile1000HzPediatric;
import ch.schiller.ecg.device.ms12.internal.profiles.MS12Profile1000HzRPrec;
import ch.schiller.ecg.device.ms12.internal.profiles.MS12Profile1000HzRPrecFull;
import ch.schiller.ecg.device.ms12.internal.profiles.MS12Profile1000HzStandard;
import ch.schiller.ecg.device.ms12.internal.profiles.MS12Profile1000HzStdXYZDerived;
import ch.schiller.ecg.device.ms12.internal.profiles.MS12Profile500HzBalanced;
import ch.schiller.ecg.device.ms12.internal.profiles.MS12Profile500HzLPostFull;
import ch.schiller.ecg.device.ms12.internal.profiles.MS12Profile500HzLimbNehb;
import ch.schiller.ecg.device.ms12.internal.profiles.MS12Profile500HzPediatric;
import ch.schiller.ecg.device.ms12.internal.profiles.MS12Profile500HzRPrec;
import ch.schiller.ecg.device.ms12.internal.profiles.MS12Profile500HzRPrecFull;
import ch.schiller.ecg.device.ms12.internal.profiles.MS12Profile500HzStandard;
import ch.schiller.ecg.device.ms12.internal.profiles.MS12Profile500HzStdXYZDerived;
import ch.schiller.ecg.device.ms12.messages.LicenseMessage;
import ch.schiller.ecg.device.ms12.messages.MS12MessageWriter;
import ch.schiller.ecg.device.ms12.messages.MS12usbSettingsInfoMessage;
import ch.schiller.ecg.device.ms12.messages.SerialNumberMessage;
import ch.schiller.ecg.device.ms12.messages.SetSendRateMessage;
import ch.schiller.ecg.device.ms12.messages.WakeUpMessage;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.function.Consumer;

import javax.annotation.ParametersAreNonnullByDefault;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@ParametersAreNonnullByDefault
public final class MS12Device implements IEcgDevice {

    /**
     * Five seconds is the wait used by sendMessage(IMessage), so every synchronous request in this
     * class, such as settings reads, stop-streaming, serial and license, blocks at most this long
     * per reply.
     */
    private static final Logger LOG = LoggerFactory.getLogger(MS12Device.class);
    private static final Duration DEFAULT_MESSAGE_TIMEOUT = Duration.ofSeconds(5);

    /**
     * Named after the device type string. It groups every worker thread, and its name prefixes
     * thread names and log lines.
     */
    private final ThreadGroup threadGroup;
    /**
     * A synchronized list holding the running worker threads. isConnected() treats it being
     * non-empty as the connected state, so it must be cleared on disconnect.
     */
    private final Collection<Thread> activeDeviceThreads;
    private final DeviceIdentification deviceId;
    private final IDeviceConnection deviceConnection;
    /**
     * Requests waiting for the writer thread, filled by the message handler. The bounded capacity
     * of 100 limits how many requests can be pending at once.
     */
    private final BlockingQueue<MS12Message> outMessages = new ArrayBlockingQueue<>(100);
    /**
     * Parsed replies and events placed here by the reader thread and consumed by the message
     * handler, with room for up to 1000 messages.
     */
    private final BlockingQueue<MS12Message> inMessage = new ArrayBlockingQueue<>(1000);
    private final MS12MessageHandler messageHandler;

    /**
     * Null until activateProfile succeeds, and reset to null at the start of set1kHzMode when the
     * mode actually changes.
     */
    private MS12Profile activeProfile;
    private IErrorHandler errorHandler;
    /**
     * Chooses between the 1000 Hz and 500 Hz profile families in getProfiles and activateProfile,
     * and the rate that startStreaming requests on USB devices.
     */
    private boolean use1kHzStreaming = false;
    private boolean paceMakerProtectionState = false;
    /**
     * Held weakly, so a listener that nobody else references can be garbage collected, and
     * notifications then stop without any error.
     */
    private WeakReference<Consumer<Boolean>> onPaceMakerProtectionStateChange = new WeakReference<>(null);

    private MS12Device(DeviceIdentification deviceId, IDeviceConnection deviceConnection, String type,
            boolean use1kHzStreaming) {
        // The queues are already built by their field initialisers and deviceId is assigned before
        // createMessageHandler runs. That order matters because the handler is constructed with
        // all three.
        this.activeDeviceThreads = Collections.synchronizedList(new ArrayList<>());
        this.use1kHzStreaming = use1kHzStreaming;
        this.deviceId = Objects.requireNonNull(deviceId, "DeviceId object not valid");
        this.deviceConnection = Objects.requireNonNull(deviceConnection, "DeviceConnection object not valid");
        // An unknown type string throws here, so no instance ever exists with a type other than
        // the two supported ones.
        this.messageHandler = createMessageHandler(type);
        this.threadGroup = new ThreadGroup(type);
    }

    private MS12MessageHandler createMessageHandler(String deviceType) {
        switch (deviceType) {
            case "MS-12blue":
                return new MS12blueMessageHandler(deviceId, inMessage, outMessages);
            case "MS-12USB":
                return new MS12usbMessageHandler(deviceId, inMessage, outMessages);
            default:
                throw new UnsupportedOperationException(
                        String.format("MS-12 device type %s not supported", deviceType));
        }
    }

    /**
     * Blue devices always start in 500 Hz mode, and set1kHzMode(true) refuses to switch them.
     */
    public static MS12Device createBlueDevice(DeviceIdentification deviceId, IDeviceConnection deviceConnection) {
        return new MS12Device(deviceId, deviceConnection, "MS-12blue", false);
    }

    /**
     * USB devices default to 1 kHz streaming.
     */
    public static MS12Device createUsbDevice(DeviceIdentification deviceId, IDeviceConnection deviceConnection) {
        return createUsbDevice(deviceId, deviceConnection, true);
    }

    public static MS12Device createUsbDevice(DeviceIdentification deviceId, IDeviceConnection deviceConnection,
            boolean use1kHz) {
        return new MS12Device(deviceId, deviceConnection, "MS-12USB", use1kHz);
    }

    /**
     * Switching modes is only allowed while disconnected. Asking for the mode already set changes
     * nothing and keeps the current profile. An actual switch discards the active profile and
     * activates the Standard12 profile of the new family.
     */
    public void set1kHzMode(boolean use1kHzStreaming) {
        if (isConnected()) {
            throw new IllegalStateException("Cannot change streaming mode while connected");
        }
        // Compares deviceId's reported type, not the type string given at construction, to decide
        // whether 1 kHz is allowed.
        if (use1kHzStreaming && !Objects.equals(deviceId.getDeviceType(), "MS-12USB")) {
            throw new UnsupportedOperationException("Only MS-12 usb supports 1kHz streaming");
        }
        if (this.use1kHzStreaming == use1kHzStreaming) {
            return;
        }
        ELeadConfiguration leadConfig = ELeadConfiguration.Standard12;
        this.activeProfile = null;
        this.use1kHzStreaming = use1kHzStreaming;
        // we have to reactivate profile because profiles for 1kHz mode and not 1kHz mode
        // instances has different config
        for (DataDeviceProfile profile : getProfiles()) {
            // If no profile in the new family reports Standard12, the loop ends without a match
            // and activeProfile stays null.
            if (Objects.equals(leadConfig, profile.getLeadConfiguration())) {
                activateProfile(profile);
                break;
            }
        }
    }

    @Override
    public Set<DataDeviceProfile> getProfiles() {
        // Returns a new HashSet on each call, so callers may modify it freely. The family is
        // chosen only by use1kHzStreaming, because both types share the same profile descriptors.
        switch (deviceId.getDeviceType()) {
            case "MS-12blue":
            case "MS-12USB":
                if (use1kHzStreaming) {
                    return get1000HzProfiles();
                } else {
                    return get500HzProfiles();
                }
            default:
                throw new UnsupportedOperationException(
                        String.format("MS-12 device type %s not supported", deviceId.getDeviceType()));
        }
    }

    @Override
    public void activateProfile(DataDeviceProfile profile) {
        // Matches the requested descriptor by equals() against each profile class's static
        // descriptor, searching only the family of the current mode. A new profile instance is
        // built on every call and receives the current error handler and the connection's
        // simulation flag.
        MS12Profile newProfile = null;
        if (use1kHzStreaming) {
            if (profile.equals(MS12Profile1000HzStandard.getProfile())) {
                newProfile = new MS12Profile1000HzStandard(errorHandler, deviceConnection.isSimulationData());
            } else if (profile.equals(MS12Profile1000HzLimbNehb.getProfile())) {
                // The NEHB limb profiles also need a lead calculator, built from the signal layout
                // of the descriptor's WAVEDATA source.
                newProfile = new MS12Profile1000HzLimbNehb(errorHandler, deviceConnection.isSimulationData(),
                        createNehbSignalsCalculator(
                                profile.getDataSourceMetaData(EDataType.WAVEDATA).getSampleDataInfo()));
            } else if (profile.equals(MS12Profile1000HzStdXYZDerived.getProfile())) {
                newProfile = new MS12Profile1000HzStdXYZDerived(errorHandler, deviceConnection.isSimulationData());
            } else if (profile.equals(MS12Profile1000HzRPrec.getProfile())) {
                newProfile = new MS12Profile1000HzRPrec(errorHandler, deviceConnection.isSimulationData());
            } else if (profile.equals(MS12Profile1000HzRPrecFull.getProfile())) {
                newProfile = new MS12Profile1000HzRPrecFull(errorHandler, deviceConnection.isSimulationData());
            } else if (profile.equals(MS12Profile1000HzLPostFull.getProfile())) {
                newProfile = new MS12Profile1000HzLPostFull(errorHandler, deviceConnection.isSimulationData());
            } else if (profile.equals(MS12Profile1000HzPediatric.getProfile())) {
                newProfile = new MS12Profile1000HzPediatric(errorHandler, deviceConnection.isSimulationData());
            } else if (profile.equals(MS12Profile1000HzBalanced.getProfile())) {
                newProfile = new MS12Profile1000HzBalanced(errorHandler, deviceConnection.isSimulationData());
            }
        } else {
            if (profile.equals(MS12Profile500HzStandard.getProfile())) {
                newProfile = new MS12Profile500HzStandard(errorHandler, deviceConnection.isSimulationData());
            } else if (profile.equals(MS12Profile500HzLimbNehb.getProfile())) {
                newProfile = new MS12Profile500HzLimbNehb(errorHandler, deviceConnection.isSimulationData(),
                        createNehbSignalsCalculator(
                                profile.getDataSourceMetaData(EDataType.WAVEDATA).getSampleDataInfo()));
            } else if (profile.equals(MS12Profile500HzStdXYZDerived.getProfile())) {
                newProfile = new MS12Profile500HzStdXYZDerived(errorHandler, deviceConnection.isSimulationData());
            } else if (profile.equals(MS12Profile500HzRPrec.getProfile())) {
                newProfile = new MS12Profile500HzRPrec(errorHandler, deviceConnection.isSimulationData());
            } else if (profile.equals(MS12Profile500HzRPrecFull.getProfile())) {
                newProfile = new MS12Profile500HzRPrecFull(errorHandler, deviceConnection.isSimulationData());
            } else if (profile.equals(MS12Profile500HzLPostFull.getProfile())) {
                newProfile = new MS12Profile500HzLPostFull(errorHandler, deviceConnection.isSimulationData());
            } else if (profile.equals(MS12Profile500HzPediatric.getProfile())) {
                newProfile = new MS12Profile500HzPediatric(errorHandler, deviceConnection.isSimulationData());
            } else if (profile.equals(MS12Profile500HzBalanced.getProfile())) {
                newProfile = new MS12Profile500HzBalanced(errorHandler, deviceConnection.isSimulationData());
            }
        }

        // A 500 Hz descriptor passed while in 1 kHz mode, or the reverse, ends up here. The
        // exception leaves the previously active profile in place.
        if (newProfile == null) {
            throw new IllegalArgumentException("Device profile not supported: " + profile);
        } else {
            newProfile.setErrorHandler(this.errorHandler);
            this.activeProfile = newProfile;
        }
    }

    @Override
    public DeviceIdentification getDeviceId() {
        return deviceId;
    }

    @Override
    public Set<IChannelBuffer> getDataSources() {
        // Without an active profile there is nothing to stream from, so callers get an empty set
        // rather than null.
        if (activeProfile == null) {
            return Collections.emptySet();
        }
        return activeProfile.getDataSources();
    }

    @Override
    public void setErrorHandler(IErrorHandler errorHandler) {
        // Stored so that profiles activated later receive it too, and forwarded at once to the
        // current profile.
        this.errorHandler = errorHandler;
        if (activeProfile != null) {
            activeProfile.setErrorHandler(errorHandler);
        }
    }

    @Override
    public synchronized void connect() {
        // Calling connect() again while threads are registered does nothing. The method is
        // synchronized, so concurrent callers cannot start two sets of workers.
        if (!isConnected()) {
            LOG.debug("Connect to {} {}", threadGroup.getName(), deviceId.getUniqueId());

            // The blue flag changes how both the reader and the writer handle their streams, and
            // whether a connection-check timer is started.
            final boolean isMs12Blue = Objects.equals(deviceId.getDeviceType(), "MS-12blue");
            createAndStartDeviceThread(
                    new MessageReader(deviceConnection, new MS12MessageParser(), inMessage, isMs12Blue),
                    threadGroup.getName() + " Reader");

            createAndStartDeviceThread(
                    new MS12MessageWriter<>(deviceConnection, new MS12MessageSerializer(), outMessages, isMs12Blue),
                    threadGroup.getName() + " Writer");

            // The handler is given the profile and reset before its thread starts, so it begins
            // from a clean state decoding with the current profile, which may be null if none was
            // activated.
            messageHandler.setActiveProfile(activeProfile);
            messageHandler.reset();
            createAndStartDeviceThread(messageHandler, threadGroup.getName() + " MsgHandler");

            if (isMs12Blue) {
                createAndStartDeviceThread(new MS12blueConnectionCheckTimer(this),
                        threadGroup.getName() + " MS12blueConnectionCheckTimer");
            }

            // Sends a synchronous stop request right after the threads start so a USB device is
            // not streaming yet. The call returns at once for blue devices.
            stopStreaming();
            LOG.debug("{} handler threads started", threadGroup.getName());
        }
    }

    private void createAndStartDeviceThread(Runnable runnable, String name) {
        // The thread is registered before start(), so isConnected() is already true when the new
        // thread runs.
        final Thread deviceThread = new Thread(threadGroup, runnable, name);
        activeDeviceThreads.add(deviceThread);
        deviceThread.start();
    }

    @Override
    public synchronized boolean isConnected() {
        // Connected means "worker threads registered", not that the link is verified; a reader
        // that has died still counts until disconnect() clears the list.
        return !activeDeviceThreads.isEmpty();
    }

    @Override
    public synchronized void disconnect() {
        if (isConnected()) {
            LOG.debug("Disconnect from {} {}", threadGroup.getName(), deviceId.getUniqueId());
            try {
                // Holding the synchronized list's own lock is needed while iterating it, so no add
                // can interleave.
                synchronized (activeDeviceThreads) {
                    // All threads are interrupted first, so they stop in parallel. The joins then
                    // wait at most one second each, for example up to four seconds for a blue
                    // device's four threads.
                    for (final Thread stopThread : activeDeviceThreads) {
                        stopThread.interrupt();
                    }
                    for (final Thread joinThread : activeDeviceThreads) {
                        joinThread.join(1000);
                        if (joinThread.isAlive()) {
                            LOG.error("{} thread {} did not stop in time", threadGroup.getName(), joinThread.getName());
                        }
                    }
                }
            } catch (@SuppressWarnings("squid:S2142") InterruptedException ex) {
                // Restore interrupted state
                Thread.currentThread().interrupt();
                LOG.error("Error while shutting down device", ex);
            }
            // The list is cleared even if a thread did not stop or the joins were interrupted, so
            // the device reports disconnected in every case.
            activeDeviceThreads.clear();
        }
        try {
            // The connection is closed even when no threads were running. A close failure is only
            // logged.
            deviceConnection.close();
        } catch (IOException ex) {
            LOG.warn("Exception while trying to close main connection to " + threadGroup.getName(), ex);
        }
    }

    public void startStreaming() {
        // Before starting, a USB device is checked for the rate matching the mode: 1000 in 1 kHz
        // mode, otherwise 500. This does up to two blocking round trips, and throws
        // IllegalStateException if the rate cannot be read or set.
        if (Objects.equals(deviceId.getDeviceType(), "MS-12USB")) {
            // ensuring correct sample rate on device
            setSamplingFrequency(use1kHzStreaming ? 1000 : 500);
        }

        // The start reply's callback reads this field when the reply arrives, not when it is sent.
        // Because setPaceMakerProtectionState(false) below changes the field right away, the
        // listener usually receives false. The callback fires whatever the reply was.
        paceMakerProtectionState = true;
        sendMessageAsync(new StartEcgStreamingMessage(),
                answer -> {
                    Consumer<Boolean> consumer = onPaceMakerProtectionStateChange.get();
                    if (consumer != null) {
                        consumer.accept(paceMakerProtectionState);
                    }
                });
        // Queued after the start request, so the device gets the protection change after the start
        // request. The listener is told only if this request is acknowledged.
        setPaceMakerProtectionState(false);
    }

    public void stopStreaming() {
        if (Objects.equals(deviceId.getDeviceType(), "MS-12blue")) {
            // If connected to ms12blue device, skip it
            return;
        }

        try {
            // The reply is ignored. A timeout or a negative answer here is silent.
            sendMessage(new StopEcgStreamingMessage());
        } catch (InterruptedException e) {
            // Restores the interrupt flag so the caller's thread still sees the interruption after
            // this method swallows it.
            Thread.currentThread().interrupt();
            LOG.error("Error while stop streaming ecg samples", e);
        }
    }

    public IMessage sendMessage(IMessage message) throws InterruptedException {
        return sendMessage(message, DEFAULT_MESSAGE_TIMEOUT);
    }

    public IMessage sendMessage(IMessage message, Duration timeout) throws InterruptedException {
        final SyncMessageCallback syncCallback = new SyncMessageCallback();
        sendMessageAsync(message, syncCallback);
        // The timeout is narrowed to int milliseconds, so it must fit in the int range. Callers in
        // this class treat a null result as "no answer".
        return syncCallback.getMessage((int) timeout.toMillis());
    }

    /**
     * Package-private so helpers in this package can send messages. Throws while disconnected. The
     * callback may be null, as wakeUp passes it, when no reply handling is wanted.
     */
    void sendMessageAsync(IMessage message, IMessageCallback callback) {
        if (!isConnected()) {
            throw new IllegalStateException("Device must be connected to send a message");
        }
        messageHandler.sendMessage(message, callback);
    }

    @Override
    public void setEventCallback(IMessageCallback eventCallback) {
        messageHandler.setEventCallback(eventCallback);
    }

    @Override
    public EAmplifierType getAmplifierType() {
        return EAmplifierType.AC;
    }

    public MS12Profile getActiveProfile() {
        return activeProfile;
    }

    public final boolean setSerialNumber(int serial) throws InterruptedException {
        // Succeeds only if the reply is an AckMessage. A different reply or no reply gives false.
        final boolean success = sendMessage(new SerialNumberMessage(serial)) instanceof AckMessage;
        LOG.info("Set S/N '{}' to device: {}", serial, success ? "SUCCESS" : "FAIL");
        return success;
    }

    public final boolean setLicense(String license) throws InterruptedException {
        // Same acknowledgement rule as setSerialNumber: only an AckMessage reply counts as
        // success.
        final boolean success = sendMessage(new LicenseMessage(license)) instanceof AckMessage;
        LOG.info("Set license '{}' to device: {}", license, success ? "SUCCESS" : "FAIL");
        return success;
    }

    /**
     * Fire-and-forget, with no reply callback. Does nothing for USB devices, and throws
     * IllegalStateException if a blue device is not connected.
     */
    public final void wakeUp() {
        final String deviceType = getDeviceId().getDeviceType();
        if (Objects.equals(deviceType, "MS-12blue")) { // send wake up message only to ms12-blue device
            sendMessageAsync(new WakeUpMessage(), null);
        }
    }

    public boolean supportPaceMakerProtectionStateChange() {
        return true;
    }

    public void setPaceMakerProtectionState(final boolean newState) {
        // Ignored while disconnected: the field keeps its old value and no listener is told.
        if (!isConnected()) {
            return;
        }
        // The field is updated right away, before the device answers. The listener is only told,
        // with the requested state, when an AckMessage-type reply arrives.
        paceMakerProtectionState = newState;
        sendMessageAsync(new SetPMProtectionMessage(newState),
                answer -> {
                    if (answer != null && AckMessage.MESSAGE_TYPE.equals(answer.getMessageType())) {
                        Consumer<Boolean> consumer = onPaceMakerProtectionStateChange.get();
                        if (consumer != null) {
                            consumer.accept(newState);
                        }
                    }
                });
    }

    public void setOnPaceMakerProtectionStateChange(Consumer<Boolean> onChange) {
        // Replaces any earlier listener. The caller must keep a strong reference to onChange, such
        // as a field rather than an inline lambda, or notifications may silently stop after
        // garbage collection.
        onPaceMakerProtectionStateChange = new WeakReference<>(onChange);
    }

    private void setSamplingFrequency(int frequency) {
        try {
            // First reads the current settings synchronously. For example, in 1 kHz mode with a
            // device reporting 500, a SetSendRateMessage(1000) follows. If it already reports
            // 1000, nothing is sent.
            final MS12usbSettingsInfoMessage settingsInfoMessage = (MS12usbSettingsInfoMessage) sendMessage(
                    new MS12usbSettingsInfoMessage());
            if (settingsInfoMessage == null) {
                throw new IllegalStateException("Unable to read MS12 USB settings");
            }
            if (settingsInfoMessage.getSamplingRate() == frequency) {
                return;
            }

            final SetSendRateMessage samplingFreqMessage = new SetSendRateMessage(frequency);
            final IMessage answer = sendMessage(samplingFreqMessage);
            // A missing reply or any non-ack reply aborts the start by throwing, so startStreaming
            // never sends the start request in that case.
            if (answer == null || !Objects.equals(answer.getMessageType(), AckMessage.MESSAGE_TYPE)) {
                throw new IllegalStateException("Unable to change Sampling frequency of MS12 USB to 1000Hz");
            }

        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            LOG.error("Error while setting sampling frequency to 1000Hz", e);
        }
    }

    private ILeadCalculator createNehbSignalsCalculator(SignalMetaData2D metaData) {
        // The same metadata is passed as both the source and the target layout, along with the
        // positions of the D, A and J signals within it.
        return new NEHBSignalsCalculator(metaData, metaData, metaData.getSignalIdx(EECGSignal.ECG_D),
                metaData.getSignalIdx(EECGSignal.ECG_A), metaData.getSignalIdx(EECGSignal.ECG_J));
    }

    private Set<DataDeviceProfile> get1000HzProfiles() {
        // Seven 1000 Hz descriptors, returned as a fresh set on each call.
        return new HashSet<>(Arrays.asList(
                MS12Profile1000HzStandard.getProfile(),
                MS12Profile1000HzLimbNehb.getProfile(),
                MS12Profile1000HzRPrec.getProfile(),
                MS12Profile1000HzRPrecFull.getProfile(),
                MS12Profile1000HzLPostFull.getProfile(),
                MS12Profile1000HzPediatric.getProfile(),
                MS12Profile1000HzBalanced.getProfile()));
    }

    private Set<DataDeviceProfile> get500HzProfiles() {
        // The 500 Hz counterparts of the seven 1000 Hz descriptors, also returned as a fresh set.
        return new HashSet<>(Arrays.asList(
                MS12Profile500HzStandard.getProfile(),
                MS12Profile500HzLimbNehb.getProfile(),
                MS12Profile500HzRPrec.getProfile(),
                MS12Profile500HzRPrecFull.getProfile(),
                MS12Profile500HzLPostFull.getProfile(),
                MS12Profile500HzPediatric.getProfile(),
                MS12Profile500HzBalanced.getProfile()));
    }
}
