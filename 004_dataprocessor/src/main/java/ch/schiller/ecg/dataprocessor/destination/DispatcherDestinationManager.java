/*
 * Forwards each stored block straight to the listeners without keeping any samples, and records
 * registered channel metadata only so callers can query it. storeData accepts blocks for any
 * channel, registered or not.
 */
package ch.schiller.ecg.dataprocessor.destination;

import ch.schiller.ecg.data.sample.ISampleList2D;
import ch.schiller.ecg.dataprocessor.spi.ChannelMetaData;
import ch.schiller.ecg.dataprocessor.spi.EDataType;
import ch.schiller.ecg.dataprocessor.spi.IDestinationManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * The {@link DispatcherDestinationManager} dispatches all incoming data to the registered listeners. No data is stored.
 */
public class DispatcherDestinationManager implements IDestinationManager {

    private final List<ISampleDataListener> listenerList;
    /**
     * Holds at most one channel per data type; registering another channel of the same type
     * replaces the earlier one.
     */
    private final Map<EDataType, ChannelMetaData> registeredChannels;

    public DispatcherDestinationManager() {
        listenerList = Collections.synchronizedList(new LinkedList<>());
        registeredChannels = new EnumMap<>(EDataType.class);
    }

    public void addSampleDataListener(ISampleDataListener l) {
        // A listener already present is not added a second time.
        if (!listenerList.contains(l)) {
            listenerList.add(l);
        }
    }

    public void removeSampleDataListener(ISampleDataListener l) {
        listenerList.remove(l);
    }

    @Override
    public void registerChannel(ChannelMetaData metaData) {
        registeredChannels.put(metaData.getDataType(), metaData);
    }

    @Override
    public void storeData(ChannelMetaData channelMetaData, ISampleList2D sampleData) {
        fireSampleDataAdded(channelMetaData, sampleData);
    }

    protected void fireSampleDataAdded(ChannelMetaData channel, ISampleList2D sampleData) {
        // Locking the synchronized list's own monitor makes add and remove calls from other
        // threads wait until the dispatch loop ends.
        synchronized (listenerList) {
            for (int index = 0; index < listenerList.size(); index++) {
                listenerList.get(index).sampleDataAdded(channel, sampleData);
            }
        }
    }

    public boolean containsChannel(ChannelMetaData metaData) {
        // Matches by equality against the single stored channel of each type.
        return registeredChannels.containsValue(metaData);
    }

    public List<ChannelMetaData> getRegisteredChannels() {
        // Returns a snapshot copy, so later registrations do not change it.
        return new ArrayList<>(registeredChannels.values());
    }

}
