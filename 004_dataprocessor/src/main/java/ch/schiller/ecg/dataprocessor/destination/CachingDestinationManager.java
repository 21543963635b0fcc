/*
 * Keeps one growing sample list in memory per registered channel, appends each stored block to it,
 * then notifies listeners with that block. Channels must be registered before data arrives for
 * them. registerChannel builds each list through the overridable createSampleListForData, which
 * subclasses use to change the kind of storage.
 */
package ch.schiller.ecg.dataprocessor.destination;

import ch.schiller.ecg.data.sample.IMutableSampleList2D;
import ch.schiller.ecg.data.sample.ISampleList2D;
import ch.schiller.ecg.data.sample.MutableSampleStorage2D;
import ch.schiller.ecg.dataprocessor.spi.ChannelMetaData;
import ch.schiller.ecg.dataprocessor.spi.IDestinationManager;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * {@link IDestinationManager} that collects all the data and holds in the ram.
 */
public class CachingDestinationManager implements IDestinationManager {

    private final Map<ChannelMetaData, IMutableSampleList2D> continuousData;
    private final List<ISampleDataListener> listenerList;

    public CachingDestinationManager() {
        continuousData = new HashMap<>();
        listenerList = new LinkedList<>();
    }

    public void addSampleDataListener(ISampleDataListener listener) {
        listenerList.add(listener);
    }

    public void removeSampleDataListener(ISampleDataListener listener) {
        listenerList.remove(listener);
    }

    @Override
    public void storeData(ChannelMetaData channelMetaData, ISampleList2D sampleData) {
        // Unregistered channels are rejected, and after clearData this includes every channel.
        final IMutableSampleList2D targetSampleList = continuousData.get(channelMetaData);
        if (targetSampleList == null) {
            throw new IllegalArgumentException(
                    "Channel was not registered: " + sampleData.getMetaData());
        }
        // The stored list takes the metadata of the latest block, so each block's metadata
        // replaces that of earlier ones.
        targetSampleList.setMetaData(sampleData.getMetaData());
        targetSampleList.add(sampleData);
        fireSampleDataAdded(channelMetaData, sampleData);
    }

    protected void fireSampleDataAdded(ChannelMetaData channel, ISampleList2D sampleData) {
        // Listeners run in registration order on the calling thread and receive the incoming
        // block, not the accumulated list.
        int max = listenerList.size();
        for (int index = 0; index < max; index++) {
            listenerList.get(index).sampleDataAdded(channel, sampleData);
        }
    }

    @Override
    public void registerChannel(ChannelMetaData metaData) {
        // Registering a channel again replaces its list, discarding the data stored so far.
        continuousData.put(metaData, createSampleListForData(metaData));
    }

    public boolean containsChannel(ChannelMetaData metaData) {
        return continuousData.containsKey(metaData);
    }

    protected IMutableSampleList2D createSampleListForData(ChannelMetaData channel) {
        IMutableSampleList2D sampleList = null;

        // Only numeric and wave data can be stored; any other type throws before the channel is
        // put in the map.
        switch (channel.getDataType()) {
        case NUMERIC:
        case WAVEDATA:
            sampleList = MutableSampleStorage2D.createEmptyArray(channel.getSampleDataInfo());
            break;
        default:
            throw new UnsupportedOperationException(
                    "Cannot store data of type " + channel.getDataType());
        }

        return sampleList;
    }

    public Set<ChannelMetaData> getChannelInfos() {
        return Collections.unmodifiableSet(continuousData.keySet());
    }

    public ISampleList2D getData(ChannelMetaData metaData) {
        // Returns the live stored list, or null for an unregistered channel.
        return continuousData.get(metaData);
    }

    public void clearData() {
        // Removes the channel registrations as well as the data.
        continuousData.clear();
    }

}
