package ch.schiller.ecg.dataprocessor.factory;

import ch.schiller.ecg.data.sample.IImmutableSampleList2D;
import ch.schiller.ecg.dataprocessor.spi.ChannelMetaData;
import ch.schiller.ecg.dataprocessor.spi.DataProcessorBase;
import ch.schiller.ecg.dataprocessor.spi.EDestination;
import ch.schiller.ecg.dataprocessor.spi.IDestinationManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/***********************************************************************************************************************
 * The DestinationProcessor stores the received samples in a permanent data destination.
 * <p>
 **********************************************************************************************************************/
public final class DestinationProcessor extends DataProcessorBase {

//=====================================================[ Attributes ]===================================================

    private final EDestination destinationType;
    private final List<IDestinationManager> destinationMgrs;
    private ChannelMetaData inputMetaData;

//=====================================================[ Constructor / Finalizer ]======================================

    /***
     * Constructs a new DestinationProcessor with the specified destination type.
     *
     * @param destination the EDestination type that represents the destination to be opened by the destination-managers
     *                    of this processor.
     */
    public DestinationProcessor(final EDestination destination) {
        super();
        // The list is guarded by explicit synchronized blocks on itself for compound actions;
        // iteration over a synchronizedList needs this lock.
        this.destinationMgrs = Collections.synchronizedList(new ArrayList<>());
        this.destinationType = destination;
    }

//=====================================================[ Getters / Setters ]============================================

    public EDestination getType() {
        return this.destinationType;
    }

    public void addDestinationManager(final IDestinationManager destinationMgr) {
        synchronized (this.destinationMgrs) {
            this.destinationMgrs.add(destinationMgr);
            // A manager added after meta-data arrived is registered immediately, matching what
            // reregisterChannel did for earlier managers; before meta-data it waits for that call.
            if (this.inputMetaData != null) {
                destinationMgr.registerChannel(this.inputMetaData);
            }
        }
    }

//=====================================================[ IDataProcessor Implementation ]================================

    @Override
    public void processData(final IImmutableSampleList2D data) {
        // store contained samples into the destination for each registered destination manager
        synchronized (this.destinationMgrs) {
            for (int idx = 0; idx < this.destinationMgrs.size(); idx++) {
                // inputMetaData may still be null if data arrives before setInputChannelMetaData;
                // it is passed through as is.
                this.destinationMgrs.get(idx).storeData(this.inputMetaData, data);
            }
        }
    }

    @Override
    public void setInputChannelMetaData(final ChannelMetaData inputMetaData) {
        // store the input meta-data and re-register the channel for each registered destination manager.
        this.inputMetaData = inputMetaData;
        // Assigned outside the lock, then all current managers get the new meta-data under the
        // lock.
        this.reregisterChannel();
    }

//=====================================================[ Private ]======================================================

    /***
     * (Re-)registers the channel
     */
    private void reregisterChannel() {
        synchronized (this.destinationMgrs) {
            this.destinationMgrs.forEach(d -> d.registerChannel(this.inputMetaData));
        }
    }
}
