/*
 * Checks serial connections over a pair of pseudo terminals joined by socat. Bytes written at one
 * end arrive at the other, a read larger than the port buffer returns what has arrived, and an
 * unsupported baud rate is rejected when a stream is opened. The socat process is always destroyed
 * in finally.
 */
package ch.schiller.ecg.dataprocessor.spi.device;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

/**
 * No serial device exists here: socat joins two pseudo terminals, and each end stands in for one
 * side of a serial line.
 */
class SerialConnectionTest {

    @Test
    void bytesWrittenAtOneEndArriveAtTheOther(@TempDir Path dir) throws Exception {
        final Path portA = dir.resolve("ttyA");
        final Path portB = dir.resolve("ttyB");
        // raw and echo=0 make each pseudo terminal pass bytes through unchanged. link creates a
        // path under the temporary directory for each end, and inheritIO shows socat's output with
        // the test's own output.
        final Process socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + portA, "pty,raw,echo=0,link=" + portB)
                .inheritIO().start();
        try {
            final long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(10);
            // socat creates the links asynchronously, so the test polls every 20 ms for up to 10
            // seconds until both exist.
            while (!(Files.exists(portA) && Files.exists(portB))) {
                assertTrue(System.nanoTime() < end, "socat made no pseudo terminals");
                Thread.sleep(20);
            }
            final IDeviceConnection a = SerialConnectionUtils.createConnection(portA.toString(), 115200);
            final IDeviceConnection b = SerialConnectionUtils.createConnection(portB.toString(), 115200);
            // On this platform createConnection returns LinuxSerialConnection.
            assertInstanceOf(LinuxSerialConnection.class, a);
            final InputStream in = b.openInputStream();
            final OutputStream out = a.openOutputStream();
            out.write(new byte[] {0x55, 0x01, (byte) 0xfe});
            out.flush();
            final byte[] received = new byte[3];
            int count = 0;
            while (count < 3) {
                // A read can return fewer bytes than requested, so the loop adds up the counts
                // until all three bytes have arrived, checking the shared deadline on each pass.
                count += in.read(received, count, 3 - count);
                assertTrue(System.nanoTime() < end, "nothing arrived");
            }
            assertArrayEquals(new byte[] {0x55, 0x01, (byte) 0xfe}, received);
            // a read asking for more than the port's 1024-byte buffer returns what has arrived
            out.write(new byte[] {0x01, 0x02});
            out.flush();
            // assertTimeoutPreemptively runs the read loop in another thread and aborts it after 5
            // s if a read blocks waiting to fill all 2000 bytes.
            final int arrived = assertTimeoutPreemptively(Duration.ofSeconds(5), () -> {
                int n = 0;
                while (n == 0) {
                    n = in.read(new byte[2000], 0, 2000);
                }
                return n;
            });
            // The two bytes may arrive in separate pieces, so the first nonzero read may return
            // either 1 or 2.
            assertTrue(arrived >= 1 && arrived <= 2, "read " + arrived);
            a.close();
            b.close();

            // Creating the connection at 12345 baud succeeds; IllegalArgumentException is raised
            // only when a stream is opened.
            final IDeviceConnection unsupported = SerialConnectionUtils.createConnection(portA.toString(), 12345);
            assertThrows(IllegalArgumentException.class, unsupported::openInputStream);
        } finally {
            socat.destroy();
            socat.waitFor(5, TimeUnit.SECONDS);
        }
    }
}
