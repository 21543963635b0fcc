/*
 * Polls the device's active profile every 100 ms on its own thread so it can check for samples
 * that stopped arriving, and runs until that thread is interrupted.
 */
package ch.schiller.ecg.device.ms12.internal;

import ch.schiller.ecg.device.ms12.MS12Device;

import java.time.Duration;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MS12blueConnectionCheckTimer implements Runnable {
    private static final Logger LOG = LoggerFactory.getLogger(MS12blueConnectionCheckTimer.class);
    /**
     * Poll period. The profile is fetched again on each pass, so a change of active profile takes
     * effect on the next poll.
     */
    public static final Duration BLUETOOTH_DISCON_BARRIER = Duration.ofMillis(100L);
    private final MS12Device ms12Device;


    public MS12blueConnectionCheckTimer(MS12Device ms12Device) {
        this.ms12Device = ms12Device;
    }

    @Override
    public void run() {
        LOG.debug("Starting {}", Thread.currentThread().getName());
        try {
            while (!Thread.currentThread().isInterrupted()) {
                Thread.sleep(BLUETOOTH_DISCON_BARRIER.toMillis());
                ms12Device.getActiveProfile().checkForMissingSamples();
            }
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
            LOG.debug("{} interrupted, exiting...", Thread.currentThread().getName());
        }
        LOG.debug("Stopped {}", Thread.currentThread().getName());
    }
}
