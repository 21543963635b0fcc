/*
 * Stand-in for the maker's commons library (ch.schiller.commons), which no registry serves.
 */
package ch.schiller.commons.io;

import java.io.IOException;
import java.io.OutputStream;

/** Writes, flushes and closes two streams together. */
public class TeeOutputStream extends OutputStream {

    private final OutputStream primary;
    private final OutputStream copy;

    public TeeOutputStream(OutputStream primary, OutputStream copy) {
        this.primary = primary;
        this.copy = copy;
    }

    @Override
    public void write(int b) throws IOException {
        primary.write(b);
        copy.write(b);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        primary.write(b, off, len);
        copy.write(b, off, len);
    }

    @Override
    public void flush() throws IOException {
        primary.flush();
        copy.flush();
    }

    @Override
    public void close() throws IOException {
        try {
            primary.close();
        } finally {
            copy.close();
        }
    }
}
