package ch.schiller.ecg.fileformat.sema.recordingtype.migrator;

import ch.schiller.ecg.data.event.EEventType;
import ch.schiller.ecg.data.event.Event;
import ch.schiller.ecg.data.event.IEventList;
import ch.schiller.ecg.data.event.IMutableEventList;
import ch.schiller.ecg.data.event.MutableEventList;
import ch.schiller.ecg.fileformat.spi.model.RescueData;
import ch.schiller.ecg.pdms.model.ERecordingType;
import ch.schiller.ecg.pdms.model.event.rescue.CCDeprecatedEvent;
import ch.schiller.ecg.pdms.model.event.rescue.CCEvent;
import ch.schiller.ecg.pdms.model.event.rescue.DefiElectrodeConnectedEvent;
import ch.schiller.ecg.pdms.model.event.rescue.EcgElectrodeSwitchDeprecatedEvent;
import ch.schiller.ecg.pdms.model.event.rescue.ElectrodesConnectorDeprecatedEvent;
import ch.schiller.ecg.pdms.model.event.rescue.MarkerEvent;
import ch.schiller.ecg.pdms.model.event.rescue.enums.ECCAdvice;

import java.time.ZonedDateTime;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Migrator for upgrading {@link RescueData} model from version 2 to version 3.
 * <p>
 * This migrator is responsible for migrating the deprecated events to their current counterparts.
 * Mainly events related to Defi electrode connections are migrated.
 * </p>
 */
public class RescueMigratorV2 extends AbstractMigrator<RescueData> {

	private static final Logger LOG = LoggerFactory.getLogger(RescueMigratorV2.class);

	@Override
	public ERecordingType getRecordingType() {
		return ERecordingType.Rescue;
	}

	@Override
	public int getRecordingTypeVersionBeforeMigration() {
		return 2;
	}

	@Override
	public int getRecordingTypeVersionAfterMigration() {
		return 3;
	}

	@Override
	protected void executeMigration(final RescueData recordingData) {
		// Migrate all deprecated events from main event list
		recordingData.setOriginEventList(recordingData.getEventList());
		// The unmigrated list is kept as the origin event list before the migrated copy replaces
		// it, so the original events stay available.
		recordingData.setEventList(migrateEventList(recordingData.getEventList()));

		// migrate reinterpretation event lists into a new map
		if (!recordingData.getReinterpretationMap().isEmpty()) {

			// A TreeMap keeps reinterpretations ordered by their date-time key, matching the
			// SortedMap type.
			final SortedMap<ZonedDateTime, RescueData.RescueReinterpretation> newMap = new TreeMap<>();
			for (final Map.Entry<ZonedDateTime, RescueData.RescueReinterpretation> entry : recordingData.getReinterpretationMap().entrySet()) {
				// Each reinterpretation is rebuilt from only its migrated event list; nothing else
				// from the old entry is copied over.
				newMap.put(entry.getKey(), new RescueData.RescueReinterpretation(migrateEventList(entry.getValue().getEventList())));
			}
			recordingData.setReinterpretationMap(newMap);
		}
	}

	/**
	 * Migrates all deprecated events of the given event list and returns a new migrated one.
	 * 
	 * @param old The old event list.
	 * @return The migrated event list.
	 */
	private IEventList migrateEventList(final IEventList old) {
		final IMutableEventList migrated = new MutableEventList();

		// Events are added in the order of getAllEvents, and a deprecated event may become zero,
		// one or two new events.
		for (final Event event : old.getAllEvents()) {
			switch (event.getEventType()) {
			case ELECTRODES_CONNECTOR_DEPRECATED:
				migrateElectrodeConnector(migrated, (ElectrodesConnectorDeprecatedEvent) event);
				break;
			case CC_DEPRECATED:
				migrateCC(migrated, (CCDeprecatedEvent) event);
				break;
			case ECG_ELECTRODE_SWITCH_DEPRECATED:
				migrateElectrodeSwitch(migrated, (EcgElectrodeSwitchDeprecatedEvent) event);
				break;
			default:
				// Event types that are not deprecated are carried over unchanged, as the same
				// objects.
				migrated.add(event);
			}
		}

		return migrated.cloneImmutable();
	}

	/**
	 * Migrates a {@link ElectrodesConnectorDeprecatedEvent}.
	 * <p>
	 * If the state is 0, a marker event for disconnection is added. If the state is 1, a defi electrode connected
	 * event is added.
	 * </p>
	 * 
	 * @param migrated The migrated event list
	 * @param deprecatedEvent The deprecated connector event.
	 */
	private void migrateElectrodeConnector(final IMutableEventList migrated,
			final ElectrodesConnectorDeprecatedEvent deprecatedEvent) {
		switch (deprecatedEvent.getElectrodeState()) {
		case 0:
			migrated.add(new MarkerEvent(EEventType.DEFI_ELECTRODE_DISCONNECTED, deprecatedEvent.getTimestamp()));
			break;
		case 1:
			migrated.add(new DefiElectrodeConnectedEvent(deprecatedEvent.getTimestamp(), deprecatedEvent.getElectrodeType()));
			break;
		default:
			// Unknown states are logged and dropped, so the migrated list has no event for them;
			// the message labels the state value as an id.
			LOG.warn("Invalid electrodes connector event detected with id {}", deprecatedEvent.getElectrodeState());
		}
	}

	/**
	 * Migrates a {@link CCDeprecatedEvent}.
	 * 
	 * @param migrated The migrated event list
	 * @param deprecatedEvent The deprecated CC event.
	 */
	private void migrateCC(final IMutableEventList migrated, final CCDeprecatedEvent deprecatedEvent) {
		// The deprecated event has no advice, so Undefined is used.
		migrated.add(new CCEvent(deprecatedEvent.getTimestamp(), deprecatedEvent.getCompressionRate(),
				deprecatedEvent.getCompressionDepth(), deprecatedEvent.getRecoil(), ECCAdvice.Undefined));
	}

	/**
	 * Migrates a {@link EcgElectrodeSwitchDeprecatedEvent}.
	 * <p>
	 * Adds a disconnection marker event and a defi electrode connected event
	 * </p>
	 * 
	 * @param migrated The migrated event list
	 * @param deprecatedEvent The deprecated switch event.
	 */
	private void migrateElectrodeSwitch(final IMutableEventList migrated,
			final EcgElectrodeSwitchDeprecatedEvent deprecatedEvent) {
		// Both events share the deprecated event's timestamp; the disconnection marker is added
		// first.
		migrated.add(new MarkerEvent(EEventType.DEFI_ELECTRODE_DISCONNECTED, deprecatedEvent.getTimestamp()));
		migrated.add(new DefiElectrodeConnectedEvent(deprecatedEvent.getTimestamp(), deprecatedEvent.getElectrodeType()));
	}

}
