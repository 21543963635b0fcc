/*
 * Holds everything gathered while reading a card binary file: a list of recordings, per-signal
 * data holders (events, save data, ECG wave, sound and two delta-Z waves), device identity fields,
 * and a directory of zone offsets. The holders and the directory are created once and never
 * replaced, so callers fill them in place through the getters. The origin name, device code,
 * serial number and version stay null until their setters run. Zone lengths are not stored but
 * derived from the offsets in the nested directory.
 */
package ch.schiller.ecg.fileformat.cardbin.data;

import ch.schiller.ecg.fileformat.cardbin.zone.EZoneType;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.OptionalInt;

public final class CardBinContext {

	/**
	 * The getter hands out this live list, so additions through it and through addCardBinRecording
	 * land in the same place.
	 */
	private final List<CardBinRecording> cardBinRecordings;
	private final EventData eventData;
	private final SaveData saveData;
	private final WaveData ecgData;
	private final SoundData soundData;
	private final WaveData deltaZData;
	private final WaveData deltaZ2Data;

	/**
	 * Starts empty; any zone not registered here reads back as offset 0 and length 0.
	 */
	private final ZoneLocationDirectory zoneDirectory = new ZoneLocationDirectory();
	private String originName;
	private EDeviceCode deviceCode;
	private String deviceSerialNr;
	private String version;

	public CardBinContext() {
		this.cardBinRecordings = new ArrayList<>();
		this.eventData = new EventData();
		this.saveData = new SaveData();
		this.ecgData = new WaveData();
		this.soundData = new SoundData();
		this.deltaZData = new WaveData();
		this.deltaZ2Data = new WaveData();
	}

	public ZoneLocationDirectory getZoneDirectory() {
		return zoneDirectory;
	}

	/**
	 * A result of 0 can mean either a zone at offset 0 or an unknown zone; use hasZoneInfo on the
	 * directory to tell them apart.
	 */
	public int getZoneOffset(final EZoneType zone) {
		return zoneDirectory.getZoneOffset(zone);
	}

	public int getZoneLength(EZoneType zone) {
		return zoneDirectory.getZoneLength(zone);
	}

	public List<CardBinRecording> getCardBinRecordings() {
		return cardBinRecordings;
	}

	public void addCardBinRecording(CardBinRecording cardBinRecording) {
		this.cardBinRecordings.add(cardBinRecording);
	}

	public EventData getEventData() {
		return eventData;
	}

	public SaveData getSaveData() {
		return saveData;
	}

	public WaveData getEcgData() {
		return ecgData;
	}

	public SoundData getSoundData() {
		return soundData;
	}

	public WaveData getDeltaZData() {
		return deltaZData;
	}

	public WaveData getDeltaZ2Data() {
		return deltaZ2Data;
	}

	public String getOriginName() {
		return originName;
	}

	public void setOriginName(final String originName) {
		this.originName = originName;
	}

	public void setDeviceCode(EDeviceCode deviceCode) {
		this.deviceCode = deviceCode;
	}

	public EDeviceCode getDeviceCode() {
		return deviceCode;
	}

	public void setDeviceSerialNr(String deviceSerialNr) {
		this.deviceSerialNr = deviceSerialNr;
	}

	public String getDeviceSerialNr() {
		return deviceSerialNr;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getVersion() {
		return version;
	}

	@Override
	public String toString() {
		// The origin name and the recordings are left out of this text.
		return "CardBinContext{" +
			   "zoneDirectory=" + zoneDirectory +
			   ", deviceCode=" + deviceCode +
			   ", deviceSerialNr=" + deviceSerialNr +
			   ", version=" + version +
			   ", " + eventData +
			   ", " + saveData +
			   ", " + ecgData +
			   ", " + soundData +
			   ", " + deltaZData +
			   ", " + deltaZ2Data +
			   '}';
	}

	/**
	 * Maps each zone type to its start offset; setting a zone again replaces its earlier offset.
	 */
	public static final class ZoneLocationDirectory {

		private final Map<EZoneType, Integer> zoneDirectory = new EnumMap<>(EZoneType.class);

		public void setZoneOffset(final EZoneType zone, int offset) {
			zoneDirectory.put(zone, offset);
		}

		public int getZoneOffset(final EZoneType zone) {
			return zoneDirectory.containsKey(zone) ? zoneDirectory.get(zone) : 0;
		}

		/**
		 * For example, with offsets A=0x100, B=0x300 and C=0x200, the length of A is
		 * 0x200-0x100=0x100, while B, having no higher offset, gets 0. Zones that share A's offset
		 * are skipped by the strict greater-than filter. An offset of -1 counts as absent.
		 */
		public int getZoneLength(final EZoneType zone) {
			int startOffset = getZoneOffset(zone);
			if (!hasZoneInfo(zone) || startOffset == -1) {
				return 0;
			}

			if (zone == EZoneType.ExtendedSpecification) {
				// ExtendedSpecification has a fixed length
				return 0x400;
			} else {
				// Length is the distance to the next higher zone offset
				OptionalInt endOffset = zoneDirectory.values().stream().mapToInt(Integer::intValue)
													 .filter(offset -> offset > startOffset).min();
				return endOffset.isPresent() ? endOffset.getAsInt() - startOffset : 0;
			}
		}

		public boolean hasZoneInfo(final EZoneType zone) {
			return zoneDirectory.containsKey(zone);
		}
	}
}
