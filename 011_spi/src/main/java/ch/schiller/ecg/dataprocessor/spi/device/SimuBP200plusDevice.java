/*
 * Simulated measuring device that provides one SpO2 trend channel and blood pressure readings.
 * connect starts two threads: DataFeeder writes one random SpO2 sample per 500 ms into a bounded
 * channel buffer while SpO2 is enabled, and NIBPSimulator answers requests passed in through
 * measureNIBP. disconnect interrupts and joins both threads in turn. The device offers a single
 * fixed profile, and activateProfile accepts only that profile.
 */
package ch.schiller.ecg.dataprocessor.spi.device;

import ch.schiller.ecg.ELeadConfiguration;
import ch.schiller.ecg.data.ENumericSignal;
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
import ch.schiller.ecg.pdms.model.event.NIBPEvent;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class SimuBP200plusDevice implements INibpDevice, ISpo2Device {

	private static final Logger LOG = LoggerFactory.getLogger(SimuBP200plusDevice.class);

	private static final String DEVICE_TYPE = "BP-200 plus simulator";
	private static final String DEVICE_NAME = "BP-200 plus simulator";


	/**
	 * One numeric signal, SPO2_1, at 2 Hz, which matches the one sample that DataFeeder writes per
	 * 500 ms chunk.
	 */
	private final SignalMetaData2D spo2MetaData = new SignalMetaData2D(SignalBandwidthFactory.UNDEFINED,
		EPowerlineFilter.OFF, Resolution.ONE, SamplingFrequency._2HZ, 
		Arrays.asList(ENumericSignal.SPO2_1));
	private final ChannelMetaData spo2ChannelMeta = new ChannelMetaData("spo2_trend", EDataType.TREND, spo2MetaData, 1);
	/**
	 * Buffer created with a bound of 20.
	 */
	private final IChannelBuffer spo2Channel = new BoundedChannelBuffer(spo2ChannelMeta, 20);

	private final DataDeviceProfile profile = new DataDeviceProfile("Simu-BP200plus-Profile",
		Arrays.asList(spo2ChannelMeta), ELeadConfiguration.UNDEFINED);

	private final DeviceIdentification deviceId = new DeviceIdentification(DEVICE_TYPE,
		DEVICE_NAME, UUID.randomUUID().toString());

	private final Random random = new Random();

	/**
	 * SpO2 values needs to be enabled to be created
	 */
	private boolean enableSpO2 = false;

	/**
	 * These fields are written by connect and disconnect, and each connect replaces the threads
	 * and the simulator.
	 */
	private boolean connected;
	private NIBPSimulator nibpSimulator;
	private Thread dataFeederThread;
	private Thread nibpSimulatorThread;

	@Override
	public void setErrorHandler(IErrorHandler errorHandler) {
	}

	@Override
	public void connect() {
		// A second connect without a disconnect in between throws IllegalStateException.
		if (!connected) {
			dataFeederThread = new Thread(new DataFeeder(), "SimuBP200plusTrend");
			dataFeederThread.start();

			nibpSimulator = new NIBPSimulator();
			nibpSimulatorThread = new Thread(nibpSimulator, "Device-NIBP-Simulator");
			nibpSimulatorThread.start();

			connected = true;
		} else {
			throw new IllegalStateException("Simu BP-200 plus already connected");
		}
	}

	@Override
	public void disconnect() {
		// Does nothing when not connected; the feeder thread is stopped before the NIBP thread.
		if (isConnected()) {
			try {
				dataFeederThread.interrupt();
				dataFeederThread.join();
				dataFeederThread = null;

				nibpSimulatorThread.interrupt();
				nibpSimulatorThread.join();
				nibpSimulatorThread = null;

			} catch (InterruptedException ex) {
				// The interrupt flag is set again before wrapping; connected is still reset in
				// finally, so connect can be called again.
				Thread.currentThread().interrupt();
				throw new DataProcessorException("Error while disconnecting BP-200 plus simulation device", ex);
			} finally {
				connected = false;
			}
		}
	}

	@Override
	public Set<DataDeviceProfile> getProfiles() {
		return Collections.singleton(profile);
	}

	@Override
	public void activateProfile(DataDeviceProfile profile) {
		// Compares references, so only the instance returned by getProfiles is accepted, and an
		// equal copy is rejected.
		if (this.profile != profile) {
			throw new IllegalArgumentException("Only the one profile is allowed for bike device");
		}
	}

	@Override
	public Set<IChannelBuffer> getDataSources() {
		// Each call returns a new mutable set that holds only the SpO2 channel.
		HashSet<IChannelBuffer> sources = new HashSet<>();
		sources.add(spo2Channel);
		return sources;
	}

	@Override
	public void measureNIBP(Consumer<NIBPEvent> onNIBPFinished) {
		// Before the first connect there is no simulator, and the request is dropped without
		// calling the callback.
		if(nibpSimulator != null) {
		   nibpSimulator.setOnNibpFinished(onNIBPFinished);
		}
	}

	@Override
	public void enableSpO2(boolean enable) {
		// The feeder thread reads this flag once per 500 ms chunk.
		this.enableSpO2 = enable;
	}

	@Override
	public DeviceIdentification getDeviceId() {
		return deviceId;
	}

	@Override
	public boolean isConnected() {
		return connected;
	}

	private final class DataFeeder implements Runnable {

		@Override
		public void run() {
			LOG.info("Starting BP-200 plus simu trend data feeder");
			final long chunkTime = 500L; // 0.5s
			// millisToProcess counts the time not yet turned into samples, and the sleep is
			// shortened by that amount to keep the 500 ms rhythm.
			long startMillis = System.currentTimeMillis();
			long processedMillis = 0L;
			long millisToProcess = 0L;
			while (!Thread.currentThread().isInterrupted()) {
				try {
					Thread.sleep(chunkTime - millisToProcess);

					long currentMillis = System.currentTimeMillis();
					millisToProcess += currentMillis - startMillis - processedMillis;

					// process multiples of full sample blocks
					while (millisToProcess >= chunkTime) {

						if (enableSpO2) {

							// When SpO2 is disabled the chunk is still used up, but no sample is
							// written.
							spo2Channel.writeSamples(createSimuSpO2SampleList());
						}

						millisToProcess -= chunkTime;
						processedMillis += chunkTime;
					}
				} catch (InterruptedException ex) {
					LOG.info("BP-200 plus simu trend interrupted, exiting...");
					// restore interrupt state after being captured by catch clause
					Thread.currentThread().interrupt();
				}
			}
			LOG.info("BP-200 plus simu trend stopped");
		}

		private IImmutableSampleList2D createSimuSpO2SampleList() {
			// Creates a one-row list, and nextInt(5) gives a value from 86 to 90.
			IMutableSampleList2D list = MutableSampleArray2D.createFilledArray(spo2MetaData, 1);
			int spo2Idx = spo2MetaData.getSignalIdx(ENumericSignal.SPO2_1);
			int spo2 = 86 + random.nextInt(5);
			list.setValue(0, spo2Idx, spo2);
			list.setState(0, spo2Idx, (byte)0);
			// Wrapped without a copy; the mutable list is not used again after this.
			return ImmutableSampleList2D.createWithoutClone(list);
		}
	}

}
