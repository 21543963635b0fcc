/*
 * Opens a TCP client socket to a fixed host and port on first use and hands out its streams; after
 * close, or once the socket is closed, the next stream request connects again.
 */
package ch.schiller.ecg.dataprocessor.spi.device;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public final class TcpClientDeviceConnection implements IDeviceConnection {

	// fields //////////////////////////////////////////////////////////////////

	private final String host;
	private final int port;
	private final boolean isSimulationData;
	/**
	 * Guarded by this object's lock in the open check and in close.
	 */
	private Socket socket;

	// constructors ////////////////////////////////////////////////////////////

	public TcpClientDeviceConnection(final String host, final int port, final boolean isSimulationData) {
		this.host = host;
		this.port = port;
		this.isSimulationData = isSimulationData;
	}

	// methods /////////////////////////////////////////////////////////////////

	private synchronized void ensureConnectionOpen() throws IOException {
		if ((socket == null) || socket.isClosed()) {
			socket = new Socket(host, port);
		}
	}

	@Override
	public String getConnectionName() {
		return String.format("TCPConnection(%s:%d)", host, port);
	}

	@Override
	public boolean isSimulationData() {
		return isSimulationData;
	}

	@Override
	public InputStream openInputStream() throws IOException {
		ensureConnectionOpen();
		// Every call wraps the socket's stream in a new BufferedInputStream, so bytes buffered by
		// one wrapper are not seen by another.
		return new BufferedInputStream(socket.getInputStream());
	}

	@Override
	public OutputStream openOutputStream() throws IOException {
		ensureConnectionOpen();
		return socket.getOutputStream();
	}

	@Override
	public synchronized void close() throws IOException {
		if (socket != null) {
			socket.close();
			// Nulling the field makes the next open create a new connection.
			socket = null;
		}
	}
}
