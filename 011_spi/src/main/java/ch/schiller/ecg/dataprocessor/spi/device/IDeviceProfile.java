/*
 * Profile that receives a device's parsed messages, reports errors to a handler and exposes its
 * data sources.
 */
package ch.schiller.ecg.dataprocessor.spi.device;

import ch.schiller.ecg.dataprocessor.spi.IChannelBuffer;
import ch.schiller.ecg.dataprocessor.spi.IErrorHandler;

import java.util.Set;

public interface IDeviceProfile<MessageType> 
{
    void setErrorHandler(IErrorHandler errorHandler);
    
    Set<IChannelBuffer> getDataSources();
    
    boolean processDataMessage(MessageType message);
}
