/*
 * Lambda-friendly factory that builds an online signal filter from one channel's metadata.
 */
package ch.schiller.ecg.dataprocessor;

import ch.schiller.ecg.dataprocessor.spi.ChannelMetaData;
import ch.schiller.ecg.dataprocessor.spi.filter.IOnlineSignalFilter;

@FunctionalInterface
public interface ISignalFilterFactory {
    IOnlineSignalFilter createFilter(ChannelMetaData channelMetaData);
}
