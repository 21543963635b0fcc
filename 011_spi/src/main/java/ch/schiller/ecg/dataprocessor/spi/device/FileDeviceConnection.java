/*
 * Uses one local file as both ends of a simulated device connection. The constructor deletes any
 * existing file and creates it empty, throwing IllegalStateException when the delete fails and
 * IllegalArgumentException when creation fails. Input and output streams are opened lazily on the
 * same path and cached until close, which releases both and allows them to be reopened.
 */
package ch.schiller.ecg.dataprocessor.spi.device;

import ch.schiller.commons.io.IOUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class FileDeviceConnection implements IDeviceConnection 
{
    private final String filepath;
    private InputStream inputStream;
    private OutputStream outputStream;
    
    public FileDeviceConnection(final String filepath)
    {
        this.filepath = filepath;
        
        final File file = new File(filepath);
        if (file.exists())
        {
            if (!file.delete())
            {
                throw new IllegalStateException("Error deleting file");
            }
        }
        
        try 
        {
            file.createNewFile();
        }
        catch (final IOException ex)
        {
            throw new IllegalArgumentException(ex);
        }
    }
    
    @Override
    public String getConnectionName() 
    {
        return "Filebased: " + this.filepath;
    }

    @Override
    public boolean isSimulationData() 
    {
        return true;
    }

    @Override
    public InputStream openInputStream() throws IOException 
    {
        if (this.inputStream == null)
        {
            // The first call opens the stream, and later calls return that same cached stream
            // until close.
            this.inputStream = new FileInputStream(this.filepath);
        }
        return this.inputStream;
    }

    @Override
    public OutputStream openOutputStream() 
    {
        if (this.outputStream == null)
        {
            try
            {
                // FileOutputStream without append truncates the file, so reopening output after
                // close discards everything written before.
                this.outputStream = new FileOutputStream(this.filepath);
            }
            catch (final FileNotFoundException ex)
            {
                throw new IllegalArgumentException(ex);
            }
        }
        return this.outputStream;
    }

    @Override
    public void close() 
    {
        IOUtils.closeQuietly(this.outputStream);
        // Nulling the fields makes the next open call create a fresh stream instead of returning a
        // closed one.
        this.outputStream = null;
        IOUtils.closeQuietly(this.inputStream);
        this.inputStream = null;
    }
    
}
