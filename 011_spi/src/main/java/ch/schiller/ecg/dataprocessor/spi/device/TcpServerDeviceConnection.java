/*
 * Serves one device connection by listening on a port. The first stream request binds the server
 * socket and blocks until a client connects; after that, both stream requests return that client's
 * streams. Closing releases them, and the next request listens and waits again.
 */
package ch.schiller.ecg.dataprocessor.spi.device;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;

public final class TcpServerDeviceConnection implements IDeviceConnection {

	// fields //////////////////////////////////////////////////////////////////

	private final int port;
	private final boolean isSimulationData;
	private ServerSocket serverSocket;
	private InputStream input;
	private OutputStream output;

	// constructors ////////////////////////////////////////////////////////////

	public TcpServerDeviceConnection(final int port, final boolean isSimulationData) {
		this.port = port;
		this.isSimulationData = isSimulationData;
	}

	// methods /////////////////////////////////////////////////////////////////

	private synchronized void ensureServerSocketOpen() throws IOException {
		if (serverSocket == null) {
			serverSocket = new ServerSocket(port);
			// Only this first accepted client is used; the Socket object itself is not kept, so it
			// is closed through its streams.
			final Socket connection = serverSocket.accept();
			input = connection.getInputStream();
			output = connection.getOutputStream();
		}
	}

	@Override
	public String getConnectionName() {
		return String.format("TCPServerConnection(%d)", port);
	}

	@Override
	public boolean isSimulationData() {
		return isSimulationData;
	}

	@Override
	public InputStream openInputStream() throws IOException {
		ensureServerSocketOpen();
		return input;
	}

	@Override
	public OutputStream openOutputStream() throws IOException {
		ensureServerSocketOpen();
		return output;
	}

	@Override
	public void close() throws IOException {
		// Does nothing when no server socket is open; otherwise closes both streams and the
		// listener, and clears the fields for the next open.
		if (serverSocket != null) {
			input.close();
			input = null;
			output.close();
			output = null;
			serverSocket.close();
			serverSocket = null;
		}
	}
}
