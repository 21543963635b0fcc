package ch.schiller.ecg.dataprocessor.spi;

import ch.schiller.ecg.data.sample.ISampleList2D;

public interface IDestinationManager
{
    /**
     * Register a channel before storing data for it; containsChannel reports whether that
     * happened.
     */
    void registerChannel(ChannelMetaData metaData);

    /**
     * Checks, whether a channel is registered with this destination manager.
     *
     * @param channelMetaData Channel to check.
     * @return Whether the channel is registered.
     */
    boolean containsChannel(ChannelMetaData channelMetaData);

    void storeData(ChannelMetaData channelMetaData, ISampleList2D samples);

}
