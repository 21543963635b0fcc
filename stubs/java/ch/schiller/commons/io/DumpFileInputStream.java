/*
 * Stand-in for the maker's commons library (ch.schiller.commons), which no registry serves.
 */
package ch.schiller.commons.io;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Reads from a source and writes every byte read to a dump stream too. */
public class DumpFileInputStream extends FilterInputStream {

    private final OutputStream dump;

    public DumpFileInputStream(InputStream source, OutputStream dump) {
        super(source);
        this.dump = dump;
    }

    @Override
    public int read() throws IOException {
        final int b = super.read();
        if (b >= 0) {
            dump.write(b);
            dump.flush();
        }
        return b;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        final int n = super.read(b, off, len);
        if (n > 0) {
            dump.write(b, off, n);
            dump.flush();
        }
        return n;
    }

    @Override
    public long skip(long n) throws IOException {
        return read(new byte[(int) Math.min(n, 8192)]);
    }

    @Override
    public void close() throws IOException {
        try {
            super.close();
        } finally {
            dump.close();
        }
    }
}
