/*
 * Replays registered sample recordings as if they came from a live ECG device. Each registered
 * profile stores a copy of its recording with the top state bit set, and it gets its own bounded
 * channel buffer; the first profile registered becomes active. connect() starts a background
 * feeder thread that is paced by the wall clock. The thread cuts the active recording into chunks
 * of chunkSize samples, wraps around at the end, can add a pacemaker trigger marker and noise, and
 * writes each chunk into the active profile's buffer. disconnect() interrupts that thread and
 * waits for it to end. A profile must be registered before connect or getDataSources, because both
 * read the active profile.
 */
package ch.schiller.ecg.dataprocessor.device;

import ch.schiller.ecg.ELeadConfiguration;
import ch.schiller.ecg.data.sample.EMarker;
import ch.schiller.ecg.data.sample.IImmutableSampleList2D;
import ch.schiller.ecg.data.sample.IMutableSampleList2D;
import ch.schiller.ecg.data.sample.ISampleList2D;
import ch.schiller.ecg.data.sample.ImmutableSampleList2D;
import ch.schiller.ecg.data.sample.MutableSampleArray2D;
import ch.schiller.ecg.data.sample.cts.CTSNoiseGenerator;
import ch.schiller.ecg.data.sample.cts.ECTSNoise;
import ch.schiller.ecg.dataprocessor.spi.BoundedChannelBuffer;
import ch.schiller.ecg.dataprocessor.spi.ChannelMetaData;
import ch.schiller.ecg.dataprocessor.spi.DataDeviceProfile;
import ch.schiller.ecg.dataprocessor.spi.DataProcessorException;
import ch.schiller.ecg.dataprocessor.spi.EDataType;
import ch.schiller.ecg.dataprocessor.spi.IChannelBuffer;
import ch.schiller.ecg.dataprocessor.spi.IErrorHandler;
import ch.schiller.ecg.dataprocessor.spi.device.DeviceIdentification;
import ch.schiller.ecg.dataprocessor.spi.device.IEcgDevice;
import ch.schiller.ecg.dataprocessor.spi.device.IMessageCallback;

import java.lang.ref.WeakReference;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A device driver that simulates a device with a recording and continuously
 * read and write it channel.
 * 
 */
public final class SimulationDevice implements IEcgDevice {

    private static final Logger LOG = LoggerFactory.getLogger(SimulationDevice.class);

    private final DeviceIdentification deviceId;
    /**
     * Number of samples in every chunk the feeder writes. It also goes into each profile's channel
     * metadata and sets the pacing interval through getChunkTimeInMillis.
     */
    private final int chunkSize;
    /**
     * Kept in registration order; the profile at index 0 is activated automatically when it is
     * added.
     */
    private final List<SimulationDataProfile> profiles = new ArrayList<>();
    /**
     * Set by connect and cleared by a successful disconnect; isConnected also requires the thread
     * to still be alive.
     */
    private Thread dataFeederThread;
    /**
     * Offset from the start of the recording at which the pacemaker trigger marker is placed,
     * converted to a sample index in the feeder loop.
     */
    private static final Duration PACEMAKER_SPIKE_TIME = Duration.ofMillis(160);
    public static final String SIMU_DEVICE_TYPE = "SimuDevice";
    public static final String SIMU_DEVICE_UUID = "d918c2f0-f104-11e5-a837-0800200c9a66";
    private final BooleanProperty pacemakerProtection = new SimpleBooleanProperty();
    /**
     * The callback is held weakly, so it can be collected unless the caller keeps a strong
     * reference, and then notifications stop; the initial empty reference means no callback.
     */
    private WeakReference<Consumer<Boolean>> onPacemakerProtectionStateChange = new WeakReference<Consumer<Boolean>>(null);

    /**
     * Every device built with this constructor shares the fixed SIMU_DEVICE_UUID as its unique id.
     */
    public SimulationDevice(final String displayName, final int chunkSize) {
        this(displayName, chunkSize, SIMU_DEVICE_UUID);
    }

    public SimulationDevice(final String displayName, final int chunkSize, final String uniqueDeviceId) {
        this.deviceId = new DeviceIdentification(SIMU_DEVICE_TYPE, displayName, uniqueDeviceId);
        this.chunkSize = chunkSize;
        // JavaFX change listeners fire only when the value actually changes; the callback is
        // looked up on each change, so a later setOnPaceMakerProtectionStateChange takes effect
        // immediately.
        this.pacemakerProtection.addListener((obs, oldValue, newValue) -> {
            final Consumer<Boolean> consumer = this.onPacemakerProtectionStateChange.get();
            if (consumer != null) {
                consumer.accept(newValue);
            }
        });
    }

    /**
     * Register another profile to this simulation.
     * 
     * Note that the first profile added becomes active.
     * 
     * @param leadConfig Lead configuration of the simulation data.
     * @param sampleData Concrete data to use as simulation data.
     */
    public void registerProfile(final ELeadConfiguration leadConfig, final ISampleList2D sampleData) {
        this.registerProfile(leadConfig, sampleData, ECTSNoise.NoNoise);
    }

    /**
     * Register another profile to this simulation.
     * 
     * Note that the first profile added becomes active.
     * 
     * @param leadConfig Lead configuration of the simulation data.
     * @param sampleData Concrete data to use as simulation data.
     * @param noise Noise to apply to the samples.
     */
    public void registerProfile(final ELeadConfiguration leadConfig, final ISampleList2D sampleData, final ECTSNoise noise) {
        // Duplicates are not rejected; each registration creates a separate copy of the samples
        // and a separate buffer.
        this.profiles.add(new SimulationDataProfile(leadConfig, sampleData, this.chunkSize, noise));
        // Only the first registration activates a profile; later profiles need an explicit
        // activateProfile call.
        if (this.profiles.size() == 1) {
            activateProfile(this.profiles.get(0).getProfile());
        }
    }

    @Override
    public DeviceIdentification getDeviceId() {
        return this.deviceId;
    }

    /**
     * Get all registered profiles.
     */
    @Override
    public Set<DataDeviceProfile> getProfiles() {
        // Builds a fresh set on each call, so equal profiles collapse into one entry.
        final Set<DataDeviceProfile> dataProfiles = new HashSet<>();
        for (final SimulationDataProfile profile : this.profiles) {
            dataProfiles.add(profile.getProfile());
        }
        return dataProfiles;
    }

    @Override
    public void activateProfile(final DataDeviceProfile dataProfile) {
        if (!getProfiles().contains(dataProfile)) {
            throw new DataProcessorException("No such profile: " + dataProfile);
        }

        // The loop does not stop at the first match, so when several registered profiles are
        // equal, the last one becomes active.
        for (final SimulationDataProfile profile : this.profiles) {
            if (profile.getProfile().equals(dataProfile)) {
                this.activeProfile = profile;
            }
        }
    }

    private SimulationDataProfile activeProfile;

    @Override
    public Set<IChannelBuffer> getDataSources() {
        // Only the active profile's buffer is exposed, so the result changes after
        // activateProfile.
        return Collections.singleton(this.activeProfile.getDataSource());
    }

    @Override
    public void setErrorHandler(final IErrorHandler errorHandler) {
    }

    @Override
    public synchronized void connect() {
        if (!isConnected()) {
            this.dataFeederThread = new Thread(new DataFeeder(), String.format(
                    "SimulationDevice@%.1fHz",
                    this.activeProfile.getSamples().getMetaData().getSamplingFrequency().getHertz()));
            this.dataFeederThread.start();
        }
    }

    @Override
    public synchronized boolean isConnected() {
        return this.dataFeederThread != null && this.dataFeederThread.isAlive();
    }

    @Override
    public synchronized void disconnect() {
        // interrupt wakes the feeder from its sleep and join waits until run returns. If the
        // calling thread is interrupted while waiting, its flag is restored and the field stays
        // set.
        if (isConnected()) {
            try {
                this.dataFeederThread.interrupt();
                this.dataFeederThread.join();
                this.dataFeederThread = null;
            } catch (final InterruptedException ex) {
                Thread.currentThread().interrupt();
                throw new DataProcessorException("Error while disconnecting simulation device", ex);
            }
        }
    }

    @Override
    public void startStreaming() {
        // Empty on purpose. The simulation device will start streaming immediately
    }

    @Override
    public void stopStreaming() {
        // Empty on purpose. The simulation device will stop streaming when it is disconnected
    }

    /**
     * {@inheritDoc}
     *
     * Ignored by {@code SimulationDevice}, always returns {@code true}.
     */
    @Override
    public boolean setSerialNumber(final int serial) {
        return true;
    }

    /**
     * {@inheritDoc}
     *
     * Ignored by {@code SimulationDevice}, always returns {@code true}.
     */
    @Override
    public boolean setLicense(final String license) {
        return true;
    }

    /**
     * {@inheritDoc}
     *
     * Ignored by {@code SimulationDevice}.
     */
    @Override
    public void setEventCallback(final IMessageCallback eventCallback) {
    }

    @Override
    public void wakeUp() {
        // Ignored for the simulation device
    }

    @Override
    public boolean supportPaceMakerProtectionStateChange() {
        return true;
    }

    @Override
    public void setPaceMakerProtectionState(final boolean newState) {
        this.pacemakerProtection.set(newState);
    }

    @Override
    public void setOnPaceMakerProtectionStateChange(final Consumer<Boolean> onChange) {
        // Replaces any previous callback; only one is notified.
        this.onPacemakerProtectionStateChange = new WeakReference<Consumer<Boolean>>(onChange);
    }

    /**
     * Holds one recording together with the channel buffer and profile description built for it.
     */
    private static final class SimulationDataProfile {
        private final int chunkSize;
        private final IImmutableSampleList2D samples;
        private final IChannelBuffer dataSource;
        private final DataDeviceProfile profile;
        private final ECTSNoise noise;

        public SimulationDataProfile(final ELeadConfiguration leadConfiguration, final ISampleList2D samples, final int chunkSize, final ECTSNoise noise) {
            super();

            // The buffer and profile are built from the argument rather than from the marked copy;
            // only its metadata is used for them.
            this.samples = markAsSimulationData(samples);
            this.chunkSize = chunkSize;
            this.dataSource = createDataSource(samples);
            this.profile = createProfile(leadConfiguration, samples);
            this.noise = noise;
        }

        private DataDeviceProfile createProfile(final ELeadConfiguration leadConfiguration, final ISampleList2D samples) {
            return new DataDeviceProfile("Simu-Profile", Collections.singleton(getChannelMetaData(samples)), leadConfiguration);
        }

        private ChannelMetaData getChannelMetaData(final ISampleList2D samples) {
            return new ChannelMetaData(null, EDataType.WAVEDATA, samples.getMetaData(),
                    this.chunkSize);
        }

        private IChannelBuffer createDataSource(final ISampleList2D samples) {
            return new BoundedChannelBuffer(
                    getChannelMetaData(samples),
                    1000);
        }

        private IImmutableSampleList2D markAsSimulationData(final ISampleList2D ds) {
            // Works on a mutable clone so the caller's sample list is left unchanged.
            final IMutableSampleList2D res = ds.cloneMutable();
            for (int sampleIdx = 0; sampleIdx < res.getSampleCount(); sampleIdx++) {
                // OR with 0x80 sets bit 7 and keeps the other state bits; for example, state 0x01
                // becomes 0x81.
                for (int signalIdx = 0; signalIdx < res.getSignalCount(); signalIdx++) {
                    // Set the top bit in the state
                    res.setState(sampleIdx, signalIdx, (byte) (res.getState(sampleIdx, signalIdx) | 0x80));
                }
            }
            // Wrapped without copying, because res is not referenced anywhere else.
            return ImmutableSampleList2D.createWithoutClone(res);
        }

        public DataDeviceProfile getProfile() {
            return this.profile;
        }

        public IChannelBuffer getDataSource() {
            return this.dataSource;
        }

        public ISampleList2D getSamples() {
            return this.samples;
        }

        public ECTSNoise getNoise() {
            return this.noise;
        }

    }

    private final class DataFeeder implements Runnable {

        @Override
        public void run() {
            LOG.debug("Starting simulation device");
            // Current read position in the recording, kept in [0, sampleCount) by the wrap at the
            // end of each piece.
            int readSampleIdx = 0;
            // time in ms for one chunk to be read
            final long chunkTime = getChunkTimeInMillis();

            // Pacing is measured against a fixed start: processedMillis counts the chunk time
            // already emitted, and millisToProcess is elapsed time minus that.
            long startMillis = System.currentTimeMillis();
            long processedMillis = 0;
            long millisToProcess = 0;
            final CTSNoiseGenerator noiseGenerator = new CTSNoiseGenerator(
                    activeProfile.getSamples().getMetaData().getSamplingFrequency(),
                    activeProfile.getSamples().getMetaData().getSignalCount(),
                    activeProfile.getNoise());
            long noiseSampleIdx = 0;

            try {
                while (!Thread.currentThread().isInterrupted()) {
                    // The sleep shrinks when the feeder is behind. Example: with chunkTime 40 and
                    // a wake after 42 ms, millisToProcess is 42, one chunk is written, 2 ms
                    // remain, and the next sleep is 38 ms.
                    Thread.sleep(chunkTime - millisToProcess);
                    final long currentMillis = System.currentTimeMillis();
                    // millisToProcess is negative if we are too fast
                    millisToProcess = currentMillis - startMillis - processedMillis;

                    // Calculate the first sample of the pacemaker spike in the
                    // signal.
                    final int pacemakerSampleIdx = (int) activeProfile.getSamples()
                            .getMetaData()
                            .getSamplingFrequency()
                            .getSamplesForDuration(PACEMAKER_SPIKE_TIME);

                    // Write as many loops as we should process
                    while (millisToProcess >= chunkTime) {
                        // A new chunk is created on each pass, because the finished chunk is
                        // handed to the buffer without copying.
                        final IMutableSampleList2D samples = MutableSampleArray2D.createFilledArray(
                                activeProfile.getSamples().getMetaData(), chunkSize);

                        // If chunkSize > samples to read, we will have to read
                        // multiple times
                        int filledSamplesCount = 0;
                        // A chunk can span the end of the recording. Example: with 1000 samples,
                        // chunkSize 250 and readSampleIdx 900, the first piece copies 100 samples,
                        // the index wraps to 0, and a second piece copies 150.
                        while (filledSamplesCount < chunkSize) {
                            // Limited both by the space left in the chunk and by the samples left
                            // before the end of the recording. An empty recording gives 0 here and
                            // then makes the modulo below divide by zero.
                            final int samplesToFill = Math.min(
                                    chunkSize - filledSamplesCount,
                                    activeProfile.getSamples().getSampleCount() - readSampleIdx);
                            // Index of pacemakerSampleIdx in the currently read part
                            final int pacemakerSampleIdxInChunk = pacemakerSampleIdx - readSampleIdx;

                            samples.set(
                                    activeProfile.getSamples(),
                                    readSampleIdx,
                                    filledSamplesCount,
                                    samplesToFill);

                            // Mark the pacemaker spike
                            if (pacemakerProtection.get() && pacemakerSampleIdxInChunk >= 0 && pacemakerSampleIdxInChunk < samplesToFill) {
                                // The marker is placed only when the recording's pacemaker index
                                // falls inside the piece just copied, shifted to its position in
                                // the chunk. Continuing the example, with pacemaker index 80 the
                                // second piece starts at chunk position 100, so the marker lands
                                // at 180.
                                samples.setMarker(filledSamplesCount + pacemakerSampleIdxInChunk, EMarker.PM_TRIGGER);
                            }

                            filledSamplesCount += samplesToFill;
                            // Taking the index modulo the sample count restarts the recording at 0
                            // once it reaches the end.
                            readSampleIdx += samplesToFill;
                            // Wrap around (continuous feeding)
                            readSampleIdx %= activeProfile.getSamples().getSampleCount();
                        }

                        applyNoise(samples, noiseGenerator, noiseSampleIdx);
                        activeProfile.getDataSource().writeSamples(
                                ImmutableSampleList2D.createWithoutClone(samples));
                        // Consumes one chunk period of backlog; the loop writes several chunks in
                        // a row when more than one period has passed, for example after a long
                        // stall.
                        millisToProcess -= chunkTime;
                        processedMillis += chunkTime;
                        noiseSampleIdx += samples.getSampleCount();
                    }
                }
            } catch (final InterruptedException ex) {
                // An interrupt during the sleep ends the loop here. An interrupt that arrives
                // elsewhere is seen by the while condition instead, and in both cases the flag
                // remains set.
                LOG.debug("Simulation device interrupted, exiting...");
                // Signal to the world that we were interrupted
                Thread.currentThread().interrupt();
            }
            LOG.debug("Simulation device stopped");
        }

        /**
         * Fixed when the thread starts, from the active profile's sampling frequency and
         * chunkSize.
         */
        private long getChunkTimeInMillis() {
            return activeProfile.getSamples()
                    .getMetaData()
                    .getSamplingFrequency()
                    .getMillisecondsForSamples(chunkSize);
        }

        /**
         * Adds the generator's value to every signal of each sample. All signals of one sample
         * share the same noise index, and the index after the last sample is returned.
         */
        private long applyNoise(final IMutableSampleList2D samples, final CTSNoiseGenerator noiseGenerator, final long startNoiseSampleIdx) {
            long noiseSampleIdx = startNoiseSampleIdx;
            final int maxSampleIdx = samples.getSampleCount();
            for (int sampleIdx = 0; sampleIdx < maxSampleIdx; sampleIdx++) {
                final int maxSignalIdx = samples.getSignalCount();
                for (int signalIdx = 0; signalIdx < maxSignalIdx; signalIdx++) {
                    samples.setValue(sampleIdx, signalIdx, samples.getValue(sampleIdx, signalIdx) + noiseGenerator.noise(noiseSampleIdx, signalIdx));
                }
                noiseSampleIdx++;
            }
            return noiseSampleIdx;
        }
    }
}
