/*
 * Simulates a spirometer that replays recorded flow values. Activating one of three profiles loads
 * that profile's resource file into an immutable 200 Hz single-signal sample list. startStreaming
 * then runs a feeder thread that copies the list two samples at a time into a bounded channel
 * buffer, paced by wall-clock time and wrapping to the start at the end. connect only sets a flag,
 * and disconnect also stops a running feeder. activateProfile must precede startStreaming, and a
 * profile change reaches the feeder only after streaming restarts.
 */
package ch.schiller.ecg.dataprocessor.spi.device;

import ch.schiller.ecg.ELeadConfiguration;
import ch.schiller.ecg.data.EECGSignal;
import ch.schiller.ecg.data.sample.IImmutableSampleList2D;
import ch.schiller.ecg.data.sample.IMutableSampleList2D;
import ch.schiller.ecg.data.sample.ImmutableSampleList2D;
import ch.schiller.ecg.data.sample.MutableSampleArray2D;
import ch.schiller.ecg.data.sample.meta.EPowerlineFilter;
import ch.schiller.ecg.data.sample.meta.Resolution;
import ch.schiller.ecg.data.sample.meta.SamplingFrequency;
import ch.schiller.ecg.data.sample.meta.SignalBandwidthFactory;
import ch.schiller.ecg.data.sample.meta.SignalMetaData2D;
import ch.schiller.ecg.dataprocessor.spi.BoundedChannelBuffer;
import ch.schiller.ecg.dataprocessor.spi.ChannelMetaData;
import ch.schiller.ecg.dataprocessor.spi.DataDeviceProfile;
import ch.schiller.ecg.dataprocessor.spi.DataProcessorException;
import ch.schiller.ecg.dataprocessor.spi.EDataType;
import ch.schiller.ecg.dataprocessor.spi.IChannelBuffer;
import ch.schiller.ecg.dataprocessor.spi.IErrorHandler;
import ch.schiller.ecg.utils.IntegerList;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class SimuSpiroDevice implements ISpiroDevice {

	// constants ///////////////////////////////////////////////////////////////

	private static final Logger LOG = LoggerFactory.getLogger(SimuSpiroDevice.class);

	private static final String DEVICE_TYPE = "SEMA-SimuDevice";

	// fields //////////////////////////////////////////////////////////////////

	private final SignalMetaData2D metaData = new SignalMetaData2D(SignalBandwidthFactory.RAW_DATA_32BIT,
			EPowerlineFilter.OFF,
			Resolution.ONE_MILLI, // NOSONAR
			SamplingFrequency.fromHertz(200),
			Arrays.asList(EECGSignal.SPIRO_FLOW));
	private final ChannelMetaData channelMeta = new ChannelMetaData("Flow", EDataType.NUMERIC, metaData, -1);
	/**
	 * Sole output buffer, shared by all three profiles.
	 */
	private final IChannelBuffer flowDataSource = new BoundedChannelBuffer(channelMeta, 1000);

	private final DataDeviceProfile fvcProfile = new DataDeviceProfile("FVC Simu-Device", Arrays.asList(channelMeta),
			ELeadConfiguration.UNDEFINED);
	private final DataDeviceProfile svcProfile = new DataDeviceProfile("SVC Simu-Device", Arrays.asList(channelMeta),
			ELeadConfiguration.UNDEFINED);
	private final DataDeviceProfile mvvProfile = new DataDeviceProfile("MVV Simu-Device", Arrays.asList(channelMeta),
			ELeadConfiguration.UNDEFINED);
	/**
	 * Random identifier generated per instance, so it differs between simulator objects.
	 */
	private final DeviceIdentification deviceId = new DeviceIdentification(DEVICE_TYPE, DEVICE_TYPE, UUID.randomUUID().toString());

	private IImmutableSampleList2D simulationData;
	private Thread dataFeederThread;
	private boolean connected;

	// methods /////////////////////////////////////////////////////////////////

	@Override
	public Set<DataDeviceProfile> getProfiles() {
		// Builds a fresh unmodifiable set on every call from the three fixed profile instances.
		return Collections.unmodifiableSet(new HashSet<>(Arrays.asList(fvcProfile, svcProfile, mvvProfile)));
	}

	public DataDeviceProfile getFvcProfile() {
		return fvcProfile;
	}

	public DataDeviceProfile getSvcProfile() {
		return svcProfile;
	}

	public DataDeviceProfile getMvvProfile() {
		return mvvProfile;
	}

	@Override
	public void activateProfile(final DataDeviceProfile profile) {
		// Membership uses the profiles' equality, while the branches below compare by identity;
		// only a profile that equals one of the three without being the same instance reaches the
		// final else.
		if (!getProfiles().contains(profile)) {
			throw new DataProcessorException("No such profile: " + profile);
		}
		if (profile == fvcProfile) {
			// Each call reloads and replaces the data; a running feeder keeps the list it was
			// started with.
			simulationData = loadData("FvcData.txt");
		} else if (profile == svcProfile) {
			simulationData = loadData("SvcData.txt");
		} else if (profile == mvvProfile) {
			simulationData = loadData("MvvData.txt");
		} else {
			throw new DataProcessorException("No data loaded for profile: " + profile);
		}
	}

	@Override
	public Set<IChannelBuffer> getDataSources() {
		return Collections.singleton(flowDataSource);
	}

	@Override
	public void startStreaming() {
		// Starts a feeder only when none is alive, so repeated calls do nothing; the feeder
		// receives the data loaded at this moment.
		if ((dataFeederThread == null) || !dataFeederThread.isAlive()) {
			dataFeederThread = new Thread(new DataFeeder(simulationData, flowDataSource), "SimuSpiroDevice");
			dataFeederThread.start();
		}
	}

	@Override
	public void stopStreaming() {
		if ((dataFeederThread != null) && dataFeederThread.isAlive()) {
			try {
				dataFeederThread.interrupt();
				// Waits for the feeder to leave its loop before the reference is cleared, so a
				// later start cannot overlap it.
				dataFeederThread.join();
				dataFeederThread = null;
			} catch (final InterruptedException ex) {
				Thread.currentThread().interrupt();
				throw new DataProcessorException("Error while disconnecting simulation device", ex);
			}
		}
	}

	@Override
	public synchronized void connect() {
		connected = true;
	}

	@Override
	public synchronized boolean isConnected() {
		return connected;
	}

	@Override
	public synchronized void disconnect() {
		try {
			// The finally block clears the connected flag even when stopping the feeder throws.
			if ((dataFeederThread != null) && dataFeederThread.isAlive()) {
				stopStreaming();
			}
		} finally {
			connected = false;
		}
	}

	/**
	 * The handler is ignored, so no errors are ever reported through it.
	 */
	@Override
	public void setErrorHandler(final IErrorHandler errorHandler) {
	}

	@Override
	public String getSensorVersion() {
		return "1";
	}

	@Override
	public String getSerialNumber() {
		return "n/a";
	}

	@Override
	public DeviceIdentification getDeviceId() {
		return deviceId;
	}

	private IImmutableSampleList2D loadData(final String fileName) {

		final IntegerList values = new IntegerList(5000);

		// The resource is looked up on the classpath under this package's folder, one integer per
		// line; a line that is not a number throws NumberFormatException out of this method.
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(
				getClass().getResourceAsStream("/ch/schiller/ecg/dataprocessor/spi/device/" + fileName)))) {

			String line;
			while ((line = reader.readLine()) != null) {
				values.add(Integer.parseInt(line));
			}
		} catch (final IOException ex) {
			LOG.error("Failed to load spirometry simulation data", ex);
			// On a read failure the profile gets an empty sample list with the same metadata
			// instead of an exception.
			return MutableSampleArray2D.createEmptyArray(metaData, 0).cloneReadOnly();
		}

		final MutableSampleArray2D samples = MutableSampleArray2D.createFilledArray(metaData, values.size());
		for (int sampleIdx = 0; sampleIdx < values.size(); sampleIdx++) {
			samples.setValue(sampleIdx, 0, values.get(sampleIdx));
			// Sets the top bit of each sample's state byte and keeps the other bits.
			samples.setState(sampleIdx, 0, (byte) (samples.getState(sampleIdx, 0) | 0x80));
		}
		return ImmutableSampleList2D.createWithoutClone(samples);
	}

	// inner classes ///////////////////////////////////////////////////////////

	private static final class DataFeeder implements Runnable {

		private final IImmutableSampleList2D simulationData;
		private final IChannelBuffer flowDataSource;

		private DataFeeder(final IImmutableSampleList2D simulationData, final IChannelBuffer flowDataSource) {
			this.simulationData = simulationData;
			this.flowDataSource = flowDataSource;
		}

		@Override
		public void run() {
			LOG.debug("Starting spirometry simulation device");

			int readSampleIdx = 0;
			// chunkTime is the duration of two samples at the data's sampling frequency; two
			// samples at 200 Hz span 10 ms.
			final int chunkSize = 2;
			final long chunkTime = simulationData.getMetaData().getSamplingFrequency().getMillisecondsForSamples(chunkSize);
			long startMillis = System.currentTimeMillis();
			long processedMillis = 0;
			long millisToProcess = 0;

			try {
				while (!Thread.currentThread().isInterrupted()) {
					// Sleeps only the remainder of the current step, using the backlog left from
					// the previous wake-up.
					Thread.sleep(chunkTime - millisToProcess); // FIXME: measure sleep error!

					// read all the time: it may drift!
					final long currentMillis = System.currentTimeMillis();
					millisToProcess = (currentMillis - startMillis) - processedMillis;

					// Writes one chunk per full step of backlog, catching up after late wake-ups
					// and carrying the remainder forward.
					while (millisToProcess >= chunkTime) {
						final IMutableSampleList2D samples = MutableSampleArray2D.createFilledArray(simulationData.getMetaData(), chunkSize);

						int filledSamplesCount = 0;
						// Fills the chunk across the end of the data when needed: with 5001
						// samples and readSampleIdx 5000, the first pass copies one sample and
						// wraps the index to 0, and the second pass copies sample 0.
						while (filledSamplesCount < chunkSize) {
							final int samplesToFill = Math.min(chunkSize - filledSamplesCount,
									simulationData.getSampleCount() - readSampleIdx);
							samples.set(simulationData, readSampleIdx, filledSamplesCount, samplesToFill);
							filledSamplesCount += samplesToFill;
							// go back to the beginning when we reach the end of simulation data
							readSampleIdx = (readSampleIdx + samplesToFill) % simulationData.getSampleCount();
						}

						flowDataSource.writeSamples(ImmutableSampleList2D.createWithoutClone(samples));

						millisToProcess -= chunkTime;
						processedMillis += chunkTime;
					}
				}
			} catch (final InterruptedException ex) {
				LOG.debug("Spirometry simulation device interrupted, exiting...");
				// Re-sets the interrupt flag that the exception cleared before the thread ends.
				Thread.currentThread().interrupt();
			}

			LOG.debug("Spirometry simulation device stopped");
		}
	}
}
