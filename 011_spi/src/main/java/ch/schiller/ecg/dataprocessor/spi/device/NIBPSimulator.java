/*
 * Simulates a blood pressure measurement that runs once per request. The thread wakes every 500 ms
 * and, if a callback is pending, waits 5 s, passes a random reading to that callback and then
 * clears it. It runs until interrupted.
 */
package ch.schiller.ecg.dataprocessor.spi.device;

import ch.schiller.ecg.data.event.EEventType;
import ch.schiller.ecg.pdms.model.event.NIBPEvent;

import java.util.Random;
import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Simulates the NIBP data acquisition device.
 */
public final class NIBPSimulator implements Runnable {

	private static final Logger LOG = LoggerFactory.getLogger(NIBPSimulator.class);


	private final Random random = new Random();

	/**
	 * Null means no measurement is pending; setOnNibpFinished is called from other threads.
	 */
	private Consumer<NIBPEvent> onNibpFinished;

	public void setOnNibpFinished(Consumer<NIBPEvent> onNibpFinished) {
		this.onNibpFinished = onNibpFinished;
	}

	@Override
	public void run() {
		LOG.info("Starting NIBP simulator");
		final long chunkTime = 500L;
		while (!Thread.currentThread().isInterrupted()) {
			try {
				Thread.sleep(chunkTime);
				if(onNibpFinished!=null) {
					// NIBP measure takes 5 seconds
					Thread.sleep(5000L);
					// nextInt(20) returns 0 to 19, so systolic is 120 to 139 and diastolic is 90
					// to 119.
					int systolic = 120 + random.nextInt(20);
					int diastolic = 90 + random.nextInt(30);
					onNibpFinished.accept(new NIBPEvent(EEventType.DEVICE_NIBP,0,systolic,-1,diastolic,-1,null));
					// Clearing the callback makes each request produce one reading.
					onNibpFinished = null;
				}
			} catch (InterruptedException ex) {
				LOG.info("NIBP Simulator interrupted, exiting...");
				// restore interrupt state after being captured by catch clause
				Thread.currentThread().interrupt();
			}
		}
		LOG.info("NIBP Simulator stopped");
	}

}
