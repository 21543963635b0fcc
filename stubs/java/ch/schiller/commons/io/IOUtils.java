/*
 * Stand-in for the maker's commons library (ch.schiller.commons), which no registry serves.
 */
package ch.schiller.commons.io;

import java.io.Closeable;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;

/** Stream and file-name helpers. */
public final class IOUtils {

    private IOUtils() {
    }

    /** Closes c, ignoring null and any IOException. */
    public static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                // ignored on purpose
            }
        }
    }

    /** Closes c with the interrupt flag cleared, so an interruptible close still happens, then restores the flag. */
    public static void closeQuietlyPreserveInterruptFlag(Closeable c) {
        final boolean interrupted = Thread.interrupted();
        try {
            closeQuietly(c);
        } finally {
            if (interrupted) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** The text after the last dot of the file name, or "" when it has none. */
    public static String getExtension(Path path) {
        final String name = path.getFileName().toString();
        final int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1);
    }

    /** Skips exactly n bytes. */
    public static void skipFully(InputStream in, long n) throws IOException {
        long remaining = n;
        while (remaining > 0) {
            final long skipped = in.skip(remaining);
            if (skipped > 0) {
                remaining -= skipped;
            } else if (in.read() < 0) {
                throw new EOFException("end of stream with " + remaining + " bytes left to skip");
            } else {
                remaining--;
            }
        }
    }
}
