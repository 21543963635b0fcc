/*
 * Creates a data pipe that reads the given input buffer under the given acquisition context.
 */
package ch.schiller.ecg.dataprocessor.pipe;

import ch.schiller.ecg.dataprocessor.spi.IAcquisitionContext;
import ch.schiller.ecg.dataprocessor.spi.IChannelBuffer;
import ch.schiller.ecg.dataprocessor.spi.IDataPipe;

@FunctionalInterface
public interface IDataPipeFactory {
    IDataPipe buildDataPipe(IChannelBuffer inputBuffer, IAcquisitionContext acquisitionContext);

}
