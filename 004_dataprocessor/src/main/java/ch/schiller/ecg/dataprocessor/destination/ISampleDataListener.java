/*
 * Callback that receives each block of samples a destination manager accepts, together with its
 * channel.
 */
package ch.schiller.ecg.dataprocessor.destination;

import ch.schiller.ecg.data.sample.ISampleList2D;
import ch.schiller.ecg.dataprocessor.spi.ChannelMetaData;

@FunctionalInterface
public interface ISampleDataListener {

    void sampleDataAdded(ChannelMetaData channel, ISampleList2D sampleData);

}
