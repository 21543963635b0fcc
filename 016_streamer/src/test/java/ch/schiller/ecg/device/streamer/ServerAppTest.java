/*
 * Starts ServerApp in a separate JVM against a socat pseudo terminal linked at /dev/ttyGS0. From
 * the other terminal it checks that each newline written is answered with 64 'Z' bytes. The test
 * is skipped where /dev/ttyGS0 already exists or its directory is not writable.
 */
package ch.schiller.ecg.device.streamer;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

/**
 * ServerApp serves the USB gadget's serial device /dev/ttyGS0; here socat links a pseudo terminal
 * there and the test talks on the other end.
 */
class ServerAppTest {

    @Test
    void answersEachNewlineWith64Z(@TempDir Path dir) throws Exception {
        final Path gadget = Paths.get("/dev/ttyGS0");
        // An existing /dev/ttyGS0 is never replaced; in that case the test is skipped rather than
        // failed.
        assumeTrue(!Files.exists(gadget) && Files.isWritable(gadget.getParent()), "/dev/ttyGS0 cannot be linked here");
        final Path host = dir.resolve("ttyHost");
        final Process socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + gadget, "pty,raw,echo=0,link=" + host).inheritIO().start();
        Process server = null;
        try {
            // A single ten-second deadline covers both the wait for the terminals and every read
            // below.
            final long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(10);
            while (!(Files.exists(gadget) && Files.exists(host))) {
                assertTrue(System.nanoTime() < end, "socat made no pseudo terminals");
                Thread.sleep(20);
            }
            // The child JVM uses the same java executable and class path as the test.
            server = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                    "-cp", System.getProperty("java.class.path"), ServerApp.class.getName()).inheritIO().start();
            try (OutputStream out = Files.newOutputStream(host); InputStream in = Files.newInputStream(host)) {
                final byte[] answer = new byte[128];
                int count = 0;
                for (int line = 0; line < 2; line++) {
                    out.write("ping\n".getBytes());
                    out.flush();
                    // count is cumulative, so 64 bytes are needed after the first ping and 128
                    // after the second; for example, reads of 40 and 24 bytes together complete
                    // the first answer.
                    while (count < 64 * (line + 1)) {
                        assertTrue(System.nanoTime() < end, "no answer");
                        final int read = in.read(answer, count, answer.length - count);
                        // A read returning end of stream fails the test at once instead of looping
                        // until the deadline.
                        assertTrue(read > 0);
                        count += read;
                    }
                }
                final byte[] expected = new byte[128];
                // Both answers together must be 128 'Z' bytes, with no separator between them.
                Arrays.fill(expected, (byte) 'Z');
                assertArrayEquals(expected, answer);
            }
        } finally {
            // server stays null if the terminals never appeared, so only a started server is
            // destroyed.
            if (server != null) {
                server.destroy();
                server.waitFor(5, TimeUnit.SECONDS);
            }
            socat.destroy();
            socat.waitFor(5, TimeUnit.SECONDS);
        }
    }
}
