/*
 * Device connection for simulation that leads nowhere: everything written is discarded, and the
 * input is a pipe whose writing end is not kept, so no data ever arrives. Each stream is created
 * on first open and the same instance is returned until close.
 */
package ch.schiller.ecg.dataprocessor.spi.device;

import ch.schiller.commons.io.IOUtils;
import ch.schiller.commons.io.NullOutputStream;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;

public final class NullDeviceConnection implements IDeviceConnection {
	private InputStream inputStream;
	private OutputStream outputStream;
	@Override
	public String getConnectionName() {
		return "NULL device";
	}

	@Override
	public boolean isSimulationData() {
		return true;
	}

	@Override
	public InputStream openInputStream() throws IOException {
		if (inputStream == null) {
			// The connected PipedOutputStream is dropped at once, so reads find no data and wait
			// until the stream is closed or the thread is interrupted.
			inputStream = new PipedInputStream(new PipedOutputStream());
		}
		return inputStream;
	}

	@Override
	public OutputStream openOutputStream() {
		if (outputStream == null) {
			outputStream = new NullOutputStream();
		}
		return outputStream;
	}

	@Override
	public void close() {
		IOUtils.closeQuietly(outputStream);
		// Clearing the fields lets the next open create fresh streams.
		outputStream = null;
		IOUtils.closeQuietly(inputStream);
		inputStream = null;
	}

}
