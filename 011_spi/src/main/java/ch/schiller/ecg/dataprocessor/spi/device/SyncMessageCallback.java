/*
 * Passes one message from a callback thread to a waiting caller; the message is stored before the
 * single-count latch is released, and getMessage returns null if the timeout elapses first.
 */
package ch.schiller.ecg.dataprocessor.spi.device;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Use only once.
 */
public final class SyncMessageCallback implements IMessageCallback {

	private final CountDownLatch latch = new CountDownLatch(1);
	private IMessage message;

	@Override
	public void messageReceived(final IMessage message) {
		this.message = message;
		latch.countDown();
	}

	public IMessage getMessage(final int timoutInMillis) throws InterruptedException {
		if (latch.await(timoutInMillis, TimeUnit.MILLISECONDS)) {
			return message;
		}
		return null;
	}
}
