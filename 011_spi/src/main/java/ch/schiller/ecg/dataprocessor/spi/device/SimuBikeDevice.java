/*
 * Simulates an exercise bike that also offers blood-pressure and SpO2 readings. Connecting sets
 * the connected flag through the parent class and starts two background threads: a feeder and an
 * NIBP simulator. Every 500 ms the feeder writes one random bike-speed sample into the rpm buffer,
 * plus one SpO2 sample while SpO2 is enabled. Disconnecting interrupts and joins both threads.
 * Callers read data through getDataSources and hand NIBP callbacks to the current simulator via
 * measureNIBP.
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
import ch.schiller.ecg.pdms.model.event.NIBPEvent;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;
import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SimuBikeDevice extends UnsupportedBikeDevice implements INibpDevice, ISpo2Device {

	// constants ///////////////////////////////////////////////////////////////

	private static final Logger LOG = LoggerFactory.getLogger(SimuBikeDevice.class);

	/**
	 * Length of one feeder step; at the 2 Hz sampling rate of both channels, one step holds
	 * exactly one sample.
	 */
	private static final long CHUNK_MILLISECONDS = 500;

	// fields //////////////////////////////////////////////////////////////////

	private final SignalMetaData2D rpmMetaData = new SignalMetaData2D(SignalBandwidthFactory.UNDEFINED, EPowerlineFilter.OFF, Resolution.ONE,
			SamplingFrequency._2HZ,
			Arrays.asList(ENumericSignal.ERGO_BIKESPEED));
	private final ChannelMetaData rpmChannelMeta = new ChannelMetaData("bike_trend", EDataType.TREND, rpmMetaData,
			1);
	private final IChannelBuffer rpmChannel = new BoundedChannelBuffer(rpmChannelMeta, 20);

	private final SignalMetaData2D spo2MetaData = new SignalMetaData2D(SignalBandwidthFactory.UNDEFINED, EPowerlineFilter.OFF, Resolution.ONE,
			SamplingFrequency._2HZ,
			Arrays.asList(ENumericSignal.SPO2_1));
	private final ChannelMetaData spo2ChannelMeta = new ChannelMetaData("spo2_trend", EDataType.TREND, spo2MetaData, 1);
	/**
	 * Written only while enableSpO2 is true, so it stays idle until SpO2 is switched on.
	 */
	private final IChannelBuffer spo2Channel = new BoundedChannelBuffer(spo2ChannelMeta, 20);

	private final DataDeviceProfile profile = new DataDeviceProfile("Simu-Bike-Profile", Arrays.asList(rpmChannelMeta, spo2ChannelMeta),
			ELeadConfiguration.UNDEFINED);
	private final Random random = new Random();
	/**
	 * Set by callers and read by the feeder thread on each step; a change only affects chunks
	 * written afterwards.
	 */
	private boolean enableSpO2 = false;

	private NIBPSimulator nibpSimulator;
	private Thread dataFeederThread;
	private Thread nibpSimulatorThread;

	// constructors ////////////////////////////////////////////////////////////

	public SimuBikeDevice() {
	}

	// methods /////////////////////////////////////////////////////////////////

	@Override
	public synchronized void connect() {
		// Checked before any thread is created, so a repeated connect throws without starting
		// extra feeder or simulator threads.
		if (!isConnected()) {
			super.connect();

			dataFeederThread = new Thread(new DataFeeder(), "SimuBikeTrend");
			dataFeederThread.start();

			// A fresh simulator is created on every connect; measureNIBP forwards callbacks to
			// whichever one this field holds.
			nibpSimulator = new NIBPSimulator();
			nibpSimulatorThread = new Thread(nibpSimulator, "Device-NIBP-Simulator");
			nibpSimulatorThread.start();
		} else {
			throw new IllegalStateException("Bike already connected");
		}
	}

	@Override
	public synchronized void disconnect() {
		if (isConnected()) {
			try {
				// Clears the connected flag first, then stops the threads; each join waits until
				// that thread's run loop has seen the interrupt and returned.
				super.disconnect();
				dataFeederThread.interrupt();
				dataFeederThread.join();
				dataFeederThread = null;
				nibpSimulatorThread.interrupt();
				nibpSimulatorThread.join();
				nibpSimulatorThread = null;
			} catch (final InterruptedException ex) {
				// Restores the interrupt status that InterruptedException clears, then rethrows as
				// DataProcessorException.
				Thread.currentThread().interrupt();
				throw new DataProcessorException("Error while disconnecting bike simulation device", ex);
			}
		}
	}

	// from IDataDevice:

	@Override
	public Set<DataDeviceProfile> getProfiles() {
		return Collections.singleton(profile);
	}

	@Override
	public void activateProfile(final DataDeviceProfile profile) {
		// Identity comparison: only the exact instance returned by getProfiles is accepted.
		if (this.profile != profile) {
			throw new IllegalArgumentException("Only the one profile is allowed for bike device");
		}
	}

	@Override
	public Set<IChannelBuffer> getDataSources() {
		// A new mutable set on each call, holding both buffers even while SpO2 is disabled.
		final HashSet<IChannelBuffer> sources = new HashSet<>();
		sources.add(rpmChannel);
		sources.add(spo2Channel);
		return sources;
	}

	// from INibpDevice:

	@Override
	public void measureNIBP(final Consumer<NIBPEvent> onNIBPFinished) {
		// Before the first connect there is no simulator, and the callback is dropped.
		if (nibpSimulator != null) {
			nibpSimulator.setOnNibpFinished(onNIBPFinished);
		}
	}

	// from ISpo2Device

	@Override
	public void enableSpO2(final boolean enable) {
		enableSpO2 = enable;
	}

	// inner classes ///////////////////////////////////////////////////////////

	private final class DataFeeder implements Runnable {

		@Override
		public void run() {
			LOG.info("Starting bike trend data feeder");

			// Wall-clock start of the schedule; processedMillis counts time already turned into
			// samples, so elapsed time minus it is the backlog.
			long startMillis = System.currentTimeMillis();
			long processedMillis = 0;
			long millisToProcess = 0;

			while (!Thread.currentThread().isInterrupted()) {
				try {
					// Sleeps only the rest of the current step; with 30 ms left over from the last
					// wake-up it sleeps 470 ms.
					Thread.sleep(CHUNK_MILLISECONDS - millisToProcess); // FIXME: measure sleep error!

					// read all the time: it may drift!
					final long currentMillis = System.currentTimeMillis();
					millisToProcess = (currentMillis - startMillis) - processedMillis;

					// Emits one chunk per full 500 ms of backlog, so a late wake-up catches up:
					// 1030 ms elapsed with 500 processed gives 530, one chunk is written, 30 ms
					// carry over and processedMillis becomes 1000.
					while (millisToProcess >= CHUNK_MILLISECONDS) {
						rpmChannel.writeSamples(createSimuRpmSampleList());
						if (enableSpO2) {
							spo2Channel.writeSamples(createSimuSpO2SampleList());
						}
						millisToProcess -= CHUNK_MILLISECONDS;
						processedMillis += CHUNK_MILLISECONDS;
					}
				} catch (final InterruptedException ex) {
					LOG.info("Bike trend interrupted, exiting...");
					// Re-sets the flag cleared by the exception so the outer loop condition ends
					// the thread.
					Thread.currentThread().interrupt();
				}
			}

			LOG.info("Bike trend stopped");
		}

		private IImmutableSampleList2D createSimuRpmSampleList() {
			final IMutableSampleList2D list = MutableSampleArray2D.createFilledArray(rpmMetaData, 1);
			final int bikespeedIdx = rpmMetaData.getSignalIdx(ENumericSignal.ERGO_BIKESPEED);
			// nextInt(11) yields 0 to 10, so the speed lies between 60 and 70 inclusive.
			final int bikespeed = 60 + random.nextInt(11);
			list.setValue(0, bikespeedIdx, bikespeed);
			list.setState(0, bikespeedIdx, (byte) 0);
			return ImmutableSampleList2D.createWithoutClone(list);
		}

		private IImmutableSampleList2D createSimuSpO2SampleList() {
			final IMutableSampleList2D list = MutableSampleArray2D.createFilledArray(spo2MetaData, 1);
			final int spo2Idx = spo2MetaData.getSignalIdx(ENumericSignal.SPO2_1);
			// nextInt(5) yields 0 to 4, giving SpO2 values from 96 to 100 inclusive.
			final int spo2 = 96 + random.nextInt(5);
			list.setValue(0, spo2Idx, spo2);
			list.setState(0, spo2Idx, (byte) 0);
			return ImmutableSampleList2D.createWithoutClone(list);
		}
	}
}
