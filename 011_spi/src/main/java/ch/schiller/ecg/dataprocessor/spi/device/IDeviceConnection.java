/*
 * Byte-stream link to a device: named, flagged when its data is simulated, opened per direction
 * and closed as a whole.
 */
package ch.schiller.ecg.dataprocessor.spi.device;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface IDeviceConnection extends Closeable 
{
    String getConnectionName();
    
    boolean isSimulationData();

    InputStream openInputStream() throws IOException;

    OutputStream openOutputStream() throws IOException;

    @Override
    void close() throws IOException;
}
