package ch.schiller.ecg.dataprocessor.spi.device;

import ch.schiller.commons.io.IOUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;

/**
 * A device connection implementation that is based on java.io piped streams.
 */
public final class PipedDeviceConnection implements IDeviceConnection {

	private final String connectionName;
	private final boolean simulationData;

	private PipedInputStream inputStream;
	private PipedOutputStream otherOutputStream;

	private PipedOutputStream outputStream;
	private PipedInputStream otherInputStream;

	private final OtherDeviceConnection otherConnection = new OtherDeviceConnection();

	public PipedDeviceConnection(String connectionName, boolean simulationData) {
		this.connectionName = connectionName;
		this.simulationData = simulationData;
	}

	@Override
	public String getConnectionName() {
		return connectionName;
	}

	@Override
	public boolean isSimulationData() {
		return simulationData;
	}

	/**
	 * Builds two pipes: one from the other side's output into this input, and one from this output
	 * into the other side's input. A pair is rebuilt when either of its ends is null.
	 * Synchronized: the reader and writer threads of both sides open the streams concurrently.
	 */
	private synchronized void ensureStreamsOpen() throws IOException {
		if (inputStream == null || otherOutputStream == null) {
			inputStream = new PipedInputStream();
			otherOutputStream = new PipedOutputStream(inputStream);
		}
		if (outputStream == null || otherInputStream == null) {
			outputStream = new PipedOutputStream();
			otherInputStream = new PipedInputStream(outputStream);
		}
	}

	@Override
	public InputStream openInputStream() throws IOException {
		ensureStreamsOpen();
		return inputStream;
	}

	@Override
	public OutputStream openOutputStream() throws IOException {
		ensureStreamsOpen();
		return outputStream;
	}

	@Override
	public void close() {
		IOUtils.closeQuietly(inputStream);
		// Only this side's ends are cleared; the other ends stay non-null, so the null check in
		// ensureStreamsOpen makes the next open create fresh pipes.
		inputStream = null;
		IOUtils.closeQuietly(outputStream);
		outputStream = null;
	}

	public IDeviceConnection getOtherDeviceConnection() {
		return otherConnection;
	}

	/**
	 * Peer view of the same pipes with the input and output ends swapped; closing it closes the
	 * outer connection.
	 */
	private final class OtherDeviceConnection implements IDeviceConnection {
		@Override
		public String getConnectionName() {
			return "other-" + PipedDeviceConnection.this.connectionName;
		}

		@Override
		public boolean isSimulationData() {
			return PipedDeviceConnection.this.simulationData;
		}

		@Override
		public InputStream openInputStream() throws IOException {
			PipedDeviceConnection.this.ensureStreamsOpen();
			return PipedDeviceConnection.this.otherInputStream;
		}

		@Override
		public OutputStream openOutputStream() throws IOException {
			PipedDeviceConnection.this.ensureStreamsOpen();
			return PipedDeviceConnection.this.otherOutputStream;
		}

		@Override
		public void close() {
			PipedDeviceConnection.this.close();
		}
	}

}
