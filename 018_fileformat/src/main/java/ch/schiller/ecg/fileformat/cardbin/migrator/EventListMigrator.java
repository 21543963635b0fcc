/*
 * Rewrites an event list so that deprecated electrode connector, chest compression and ECG
 * electrode switch events become their current event types, and copies every other event unchanged
 * and in order. migrateEventList walks the input once and dispatches on the event type to one
 * private helper per deprecated kind. Each helper appends zero, one or two new events to the
 * mutable list built for that call. That list is returned as an immutable clone.
 */
package ch.schiller.ecg.fileformat.cardbin.migrator;

import ch.schiller.ecg.data.event.EEventType;
import ch.schiller.ecg.data.event.Event;
import ch.schiller.ecg.data.event.IEventList;
import ch.schiller.ecg.data.event.IMutableEventList;
import ch.schiller.ecg.data.event.MutableEventList;
import ch.schiller.ecg.pdms.model.event.rescue.CCDeprecatedEvent;
import ch.schiller.ecg.pdms.model.event.rescue.CCEvent;
import ch.schiller.ecg.pdms.model.event.rescue.DefiElectrodeConnectedEvent;
import ch.schiller.ecg.pdms.model.event.rescue.EcgElectrodeSwitchDeprecatedEvent;
import ch.schiller.ecg.pdms.model.event.rescue.ElectrodesConnectorDeprecatedEvent;
import ch.schiller.ecg.pdms.model.event.rescue.MarkerEvent;
import ch.schiller.ecg.pdms.model.event.rescue.enums.ECCAdvice;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Migrate the deprecated CC- and electrodeEvents to new ones.
 *
 */
public final class EventListMigrator {

    /**
     * Used only to report electrode states that cannot be migrated.
     */
    private static final Logger LOG = LoggerFactory.getLogger(EventListMigrator.class);

    /**
     * The output can differ in length from the input: connector events with an unknown state are
     * dropped, and each electrode switch event expands to two events. An input with no events
     * gives an empty list.
     */
    public IEventList migrateEventList(IEventList eventList){
        IMutableEventList migratedEventList = new MutableEventList();

        for(Event event : eventList.getAllEvents()) {
            // Each cast below depends on the event type matching the event's class; a mismatch
            // raises ClassCastException and aborts the whole migration.
            switch(event.getEventType()) {
                case ELECTRODES_CONNECTOR_DEPRECATED:
                    migrateElectrodeConnector(migratedEventList, (ElectrodesConnectorDeprecatedEvent) event);
                    break;
                case CC_DEPRECATED:
                    migrateCC(migratedEventList, (CCDeprecatedEvent) event);
                    break;
                case ECG_ELECTRODE_SWITCH_DEPRECATED:
                	migrateElectrodeSwitch(migratedEventList, (EcgElectrodeSwitchDeprecatedEvent) event);
                	break;
                default:
                    // Events of any other type pass through as the same instances.
                    migratedEventList.add(event);
            }
        }
        // The list is made immutable only after every input event has been handled.
        return migratedEventList.cloneImmutable();
    }

    private void migrateElectrodeConnector(
            IMutableEventList migratedEventList,
            ElectrodesConnectorDeprecatedEvent event
    ){
        // Only the states 0 and 1 produce an event. For example, state 2 adds nothing and only
        // logs an error.
        final short electrodeState = event.getElectrodeState();
        switch(electrodeState) {
            case 0: // electrodes not connected
                migratedEventList.add(new MarkerEvent(
                        EEventType.DEFI_ELECTRODE_DISCONNECTED,
                        event.getTimestamp()
                ));
                break;
            case 1: // electrodes connected
                // The electrode type is carried over from the deprecated event unchanged.
                migratedEventList.add(new DefiElectrodeConnectedEvent(
                        event.getTimestamp(),
                        event.getElectrodeType()
                ));
                break;
            default:
                // Nothing is added here, so this event disappears from the migrated list.
                LOG.error("Unknown electrode state({}) while migrating ElectrodesConnectorDeprecatedEvent", electrodeState);
        }
    }

    /**
     * Rate, depth and recoil are copied one to one. No advice is read from the deprecated event,
     * so the advice is set to Undefined.
     */
    private void migrateCC(IMutableEventList migratedEventList, CCDeprecatedEvent cprEvent){
        migratedEventList.add(new CCEvent(
                cprEvent.getTimestamp(),
                cprEvent.getCompressionRate(),
                cprEvent.getCompressionDepth(),
                cprEvent.getRecoil(),
                ECCAdvice.Undefined
        ));
    }
    
    /**
     * Each switch becomes a connect event followed by a disconnect marker, both at the same
     * timestamp, in that order.
     */
    private void migrateElectrodeSwitch(IMutableEventList migratedEventList, EcgElectrodeSwitchDeprecatedEvent electrodeSwitchDeprecatedEvent) {
    	migratedEventList.add(new DefiElectrodeConnectedEvent(
    			electrodeSwitchDeprecatedEvent.getTimestamp(),
    			electrodeSwitchDeprecatedEvent.getElectrodeType()
    	));
    	
    	migratedEventList.add(new MarkerEvent(
    	        EEventType.DEFI_ELECTRODE_DISCONNECTED,
    	        electrodeSwitchDeprecatedEvent.getTimestamp()
    	));
    }
}
