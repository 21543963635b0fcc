/*
 * Exercises the device connection types (file, null, piped with dump files, TCP client and server)
 * together with the threaded message reader and writer, the synchronous message callback and a
 * throughput master and slave pair. Each test opens streams on a connection, pushes bytes or
 * messages in at one end and checks what comes out at the other. Tests that start threads or open
 * sockets interrupt and close them in finally, so a failed assertion does not leave them running.
 */
package ch.schiller.ecg.dataprocessor.spi.device;

import ch.schiller.ecg.dataprocessor.spi.device.messages.AckMessage;
import ch.schiller.ecg.dataprocessor.spi.device.throughput.ThroughputTestMasterDevice;
import ch.schiller.ecg.dataprocessor.spi.device.throughput.ThroughputTestSlaveDevice;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

class ConnectionsAndMessagesTest {

    /**
     * readFully blocks until exactly count bytes have been read, and throws EOFException if the
     * stream ends first, so a short stream fails the test instead of returning a partly filled
     * array.
     */
    private static byte[] read(InputStream in, int count) throws Exception {
        final byte[] bytes = new byte[count];
        new DataInputStream(in).readFully(bytes);
        return bytes;
    }

    @Test
    void fileConnectionReopensAfterClose(@TempDir Path dir) throws Exception {
        final FileDeviceConnection connection = new FileDeviceConnection(dir.resolve("device.bin").toString());
        connection.openOutputStream().write(new byte[] {1, 2, 3});
        connection.openOutputStream().flush();
        // Only two of the three written bytes are read here, which leaves the input stream part
        // way through the file.
        assertArrayEquals(new byte[] {1, 2}, read(connection.openInputStream(), 2));
        connection.close();
        // After close, the next openInputStream starts again at the file's first byte, so all
        // three bytes are read, including the two already consumed before close.
        assertArrayEquals(new byte[] {1, 2, 3}, read(connection.openInputStream(), 3));
        connection.close();
    }

    @Test
    void nullConnectionDiscardsAndReopensAfterClose() throws Exception {
        final NullDeviceConnection connection = new NullDeviceConnection();
        connection.openOutputStream().write(42);
        // The written byte is dropped: nothing is available to read, either before close or after
        // the connection is reopened.
        assertEquals(0, connection.openInputStream().available());
        connection.close();
        assertEquals(0, connection.openInputStream().available());
    }

    @Test
    void pipedConnectionWithDumpFilesHoldsTrafficBothWays(@TempDir Path dir) throws Exception {
        final PipedDeviceConnection piped = new PipedDeviceConnection("pipe", true);
        // The other device connection is the opposite end of the same pipe, so bytes written on
        // one side are read on the other.
        final IDeviceConnection device = piped.getOtherDeviceConnection();
        // The dump wraps the pipe and copies outgoing bytes to out.bin and incoming bytes to
        // in.bin while passing them through.
        final DumpToFileDeviceConnection dump = new DumpToFileDeviceConnection(piped, dir.resolve("out.bin"), dir.resolve("in.bin"));

        final OutputStream out = dump.openOutputStream();
        out.write(new byte[] {10, 11});
        out.flush();
        assertArrayEquals(new byte[] {10, 11}, read(device.openInputStream(), 2));
        final OutputStream deviceOut = device.openOutputStream();
        deviceOut.write(new byte[] {20, 21, 22});
        deviceOut.flush();
        assertArrayEquals(new byte[] {20, 21, 22}, read(dump.openInputStream(), 3));
        dump.close();

        // The dump files are checked only after the dump is closed, and each one holds the traffic
        // of one direction only.
        assertArrayEquals(new byte[] {10, 11}, Files.readAllBytes(dir.resolve("out.bin")));
        assertArrayEquals(new byte[] {20, 21, 22}, Files.readAllBytes(dir.resolve("in.bin")));
        // The dump's name is built from the name of the connection it wraps.
        assertTrue(dump.getConnectionName().contains("pipe"));
    }

    @Test
    void tcpServerWithReaderAndWriterThreadsAnswersClient() throws Exception {
        final int port;
        // Binding to port 0 lets the operating system choose a free port; the probe socket is
        // closed at once so the server can bind that port.
        try (ServerSocket probe = new ServerSocket(0)) {
            port = probe.getLocalPort();
        }
        // as on a device, the server's reader and writer open their streams each in its own thread
        final TcpServerDeviceConnection server = new TcpServerDeviceConnection(port, false);
        final BlockingQueue<Integer> toSend = new ArrayBlockingQueue<>(10);
        final BlockingQueue<Integer> received = new ArrayBlockingQueue<>(10);
        // The writer serializes each Integer taken from toSend as four big-endian bytes with
        // writeInt. The reader parses the same four-byte form and puts each value into received.
        final Thread writer = new Thread(new MessageWriter<Integer>(server, (message, stream) -> stream.writeInt(message), toSend));
        final Thread reader = new Thread(new MessageReader<Integer>(server, DataInputStream::readInt, received));
        // As daemon threads, the reader and writer cannot keep the JVM alive if interrupting them
        // does not end them.
        writer.setDaemon(true);
        reader.setDaemon(true);
        writer.start();
        reader.start();
        final TcpClientDeviceConnection client = new TcpClientDeviceConnection("localhost", port, false);
        try {
            final long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(5);
            OutputStream out = null;
            // The server opens its socket in the reader or writer thread, so the client can get
            // ConnectException until that socket is listening. It retries every 20 ms and fails
            // once the 5-second deadline has passed.
            while (out == null) {
                try {
                    out = client.openOutputStream();
                } catch (java.net.ConnectException notYetListening) {
                    assertTrue(System.nanoTime() < end);
                    Thread.sleep(20);
                }
            }
            new DataOutputStream(out).writeInt(1234);
            out.flush();
            // poll returns null on timeout, so the assertion fails after 5 s instead of waiting
            // forever for the server's reader.
            assertEquals(1234, received.poll(5, TimeUnit.SECONDS));
            toSend.add(4321);
            // The blocking readInt runs in another thread so that get can put a 5-second bound on
            // waiting for the reply.
            final CompletableFuture<Integer> reply = CompletableFuture.supplyAsync(() -> {
                try {
                    return new DataInputStream(client.openInputStream()).readInt();
                } catch (Exception ex) {
                    throw new IllegalStateException(ex);
                }
            });
            assertEquals(4321, reply.get(5, TimeUnit.SECONDS));
        } finally {
            writer.interrupt();
            reader.interrupt();
            client.close();
            server.close();
        }
    }

    @Test
    void messageReaderAndWriterWithParserSerializerAndSyncCallback() throws Exception {
        // Messages travel from the writer on one end of the pipe to the reader on the other end.
        final PipedDeviceConnection piped = new PipedDeviceConnection("pipe", true);
        final BlockingQueue<Integer> toSend = new ArrayBlockingQueue<>(10);
        final BlockingQueue<Integer> received = new ArrayBlockingQueue<>(10);
        final IMessageSerializer<Integer> serializer = (message, stream) -> stream.writeInt(message);
        final IMessageParser<Integer> parser = DataInputStream::readInt;
        final Thread writer = new Thread(new MessageWriter<>(piped, serializer, toSend));
        final Thread reader = new Thread(new MessageReader<>(piped.getOtherDeviceConnection(), parser, received));
        writer.start();
        reader.start();
        try {
            toSend.add(7);
            // A negative value that needs more than two bytes checks that the sign and every byte
            // survive the round trip.
            toSend.add(-300000);
            assertEquals(7, received.poll(5, TimeUnit.SECONDS));
            assertEquals(-300000, received.poll(5, TimeUnit.SECONDS));
        } finally {
            writer.interrupt();
            reader.interrupt();
            // Both threads are joined after the interrupt, and the assertions below require each
            // of them to have ended, so the reader and the writer must stop when interrupted.
            writer.join(5000);
            reader.join(5000);
        }
        assertFalse(writer.isAlive());
        assertFalse(reader.isAlive());

        final SyncMessageCallback callback = new SyncMessageCallback();
        // With nothing received, getMessage returns null once its short wait ends.
        assertNull(callback.getMessage(10));
        final IMessage ack = new AckMessage();
        // The message arrives from another thread. getMessage waits for it and returns the same
        // instance.
        new Thread(() -> callback.messageReceived(ack)).start();
        assertSame(ack, callback.getMessage(5000));
    }

    @Test
    void throughputOverAPipedConnection() throws Exception {
        final PipedDeviceConnection piped = new PipedDeviceConnection("throughput", true);
        final ThroughputTestMasterDevice master = new ThroughputTestMasterDevice(
                new DeviceIdentification("master", "master", "m-1"), piped);
        final ThroughputTestSlaveDevice slave = new ThroughputTestSlaveDevice(
                new DeviceIdentification("slave", "slave", "s-1"), piped.getOtherDeviceConnection());
        slave.connect();
        master.connect();
        try {
            master.start();
            final long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(10);
            // Polls every 50 ms until the master reports a nonzero throughput or 10 seconds pass;
            // the assertion below then requires more than 256 bytes.
            while (master.getThroughputInBytes() == 0 && System.nanoTime() < end) {
                Thread.sleep(50);
            }
            assertTrue(master.getThroughputInBytes() > 256, "throughput " + master.getThroughputInBytes());
            master.stop();
        } finally {
            master.disconnect();
            slave.disconnect();
        }
        // After disconnect the master reports itself as not connected.
        assertFalse(master.isConnected());
    }
}
