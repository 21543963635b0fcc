/*
 * Wraps a device connection so that each stream it opens is paired with a dump file, one for data
 * read from the device and one for data written to it. Opening a stream first creates or truncates
 * its dump file, then wraps the wrapped connection's stream together with that file stream. close
 * shuts both file streams quietly before closing the wrapped connection.
 */
package ch.schiller.ecg.dataprocessor.spi.device;

import ch.schiller.commons.io.DumpFileInputStream;
import ch.schiller.commons.io.IOUtils;
import ch.schiller.commons.io.TeeOutputStream;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

/**
 * Connection wrapper which wraps the input and output streams
 * to dump the binary data exchanged with a device to a file.
 */
public final class DumpToFileDeviceConnection implements IDeviceConnection
{
    private final IDeviceConnection wrappedConnection;
    private final Path outputDataFile;
    private final Path inputDataFile;

    private final String connectionName;

    private OutputStream outputDataFileStream;
    private OutputStream inputDataFileStream;

    public DumpToFileDeviceConnection(final IDeviceConnection wrappedConnection,
            final Path outputDataFile, final Path inputDataFile)
    {
        this.wrappedConnection = wrappedConnection;
        this.outputDataFile = outputDataFile;
        this.inputDataFile = inputDataFile;

        // The name is computed once, so a later name change in the wrapped connection is not
        // reflected; "COM3" becomes "DumpToFile{COM3}".
        this.connectionName = String.format("DumpToFile{%s}", wrappedConnection.getConnectionName());
    }

    @Override
    public String getConnectionName()
    {
        return this.connectionName;
    }

    @Override
    public boolean isSimulationData()
    {
        return wrappedConnection.isSimulationData();
    }

    @Override
    public InputStream openInputStream() throws IOException
    {
        // CREATE with TRUNCATE_EXISTING makes the dump start empty each time a stream is opened,
        // discarding earlier contents.
        this.inputDataFileStream = Files.newOutputStream(this.inputDataFile,
                StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING);

        return new DumpFileInputStream(wrappedConnection.openInputStream(), this.inputDataFileStream);
    }

    @Override
    public OutputStream openOutputStream() throws IOException
    {
        this.outputDataFileStream = Files.newOutputStream(this.outputDataFile,
                StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING);

        return new TeeOutputStream(wrappedConnection.openOutputStream(), this.outputDataFileStream);
    }

    @Override
    public void close() throws IOException
    {
        // The dump streams are closed before the wrapped connection, and quietly, so a failing
        // dump file does not stop the device connection from closing.
        IOUtils.closeQuietly(this.inputDataFileStream);
        IOUtils.closeQuietly(this.outputDataFileStream);

        this.wrappedConnection.close();
    }

}
